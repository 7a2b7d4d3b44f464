/*
 * Builds an X3 window from its DOM description and keeps it in step with the X3 replies. Each FRM
 * node becomes a table or list block. Data replies apply GUI modifications and flag a redraw, the
 * data-end reply reaches every table block, and a focus reply changes the current screen and the
 * focus object. Keys go the other way: function keys, TAB, back-TAB and ENTER on a field become
 * CTermX3Action replies that carry the focus value built by x3GetFocusResu. A contextual page
 * button is created once and reused; it lets a focused table page down or go back to its first
 * page.
 */
package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStackedWindow;
import com.ixvodex.x3.comm.protocol.CStructIst;

import org.w3c.dom.Element;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinField;
import taltalix.x3.CTermX3Action;

/**
 * X3 window: built from an X3 description, filled by the X3 replies (data, focus, buttons).
 * Function keys, TAB, back-TAB and ENTER on a field go back to X3 as actions (event replies).
 */
public class CTermWindowX3 extends CTermWindow {

	/** Action of the block page button (next page of the focused table) */
	public static final int X3_BLOCK_PAGE_NAC = CTermX3Action.X3ACT_LIST_PAGE_DOWN;

	/** Contextual page button of the table blocks, created on first use */
	private CTermWinButtonCtx pPageBtn = null;

	public CTermWindowX3(CTermWinManager aMgr, CTermWinDom aDom) throws Exception {
		super(aMgr, aDom, false);
	}

	// ****************************************************************************************************
	// Load

	@Override
	public CTermWinObject loadNewWinObject(Element aElmt, String aNodeName) throws Exception {
		// Only FRM nodes are built here; any other node name returns null.
		if (aNodeName.equals("FRM"))
			return loadNewX3Block(aElmt, CTermWinObject.isBlockTable(aElmt));
		return null;
	}

	/**
	 * The table flag picks the class: CTermWinBlockX3Tab (with false passed on) for a table,
	 * CTermWinBlockX3List otherwise.
	 */
	public CTermWinBlock loadNewX3Block(Element aElmt, boolean aIsTable) throws Exception {
		if (aIsTable)
			return new CTermWinBlockX3Tab(this, aElmt, false);
		return new CTermWinBlockX3List(this, aElmt);
	}

	@Override
	public CTermWinBtnGroup loadNewButtonGroup(Element aElmt) throws Exception {
		// Every X3 window gets the X3 button group, and blockPageBtnAdd and blockPageBtnRemove
		// check for this type before touching the page button.
		return new CTermWinBtnGroupX3(this, aElmt);
	}

	/** A header screen is never drawn as current screen: the first other one is taken */
	@Override
	public void loadInitObject() throws Exception {
		// The base load runs first so the screens exist. The loop then replaces the current screen
		// it set with the first non-header screen, and leaves it unchanged only when every screen
		// is a header.
		super.loadInitObject();
		for (CTermWinScreen xScreen : getScreens()) {
			if (!xScreen.isHeader()) {
				setCurrentScreen(xScreen);
				break;
			}
		}
	}

	// ****************************************************************************************************
	// Screens

	public CTermWinScreen getScreenByNAM(String aNAM) {
		// Linear search by exact NAM, so the first match wins over later screens with the same
		// name; a null or unknown name returns null.
		for (CTermWinScreen xScreen : getScreens()) {
			if (xScreen.getNAM().equals(aNAM))
				return xScreen;
		}
		return null;
	}

	/** Screen of an X3 entity: by its id (screen NAM), else by the screen index of its IST */
	public CTermWinScreen getScreen(CAdapiEntity aEntity) {
		if (aEntity == null)
			return null;
		// A null id skips the name lookup and goes straight to the IST fallback.
		CTermWinScreen wScreen = (aEntity.getId() == null) ? null : getScreenByNAM(aEntity.getId());
		// The index is tried only when the name gave nothing. For example, an entity with an
		// unknown id and an IST on screen 0 gets whatever getScreen(int) returns for 0.
		if (wScreen == null && aEntity.getAdxIst() != null)
			wScreen = getScreen(aEntity.getAdxIst().getScreenZeroBase());
		return wScreen;
	}

	// ****************************************************************************************************
	// X3 replies

	public void x3ReplyProcessData(CAdapiStackedWindow aX3Win) throws Exception {
		if (traceOn())
			traceWrite("Process X3 window's data - ID=" + aX3Win.getId());
		// Modifications are applied only when the reply carries some, but the redraw flag is set
		// in every case.
		if (aX3Win.hasModifications())
			x3ReplyDoGuiMod(aX3Win);
		setRedraw(true);
	}

	/** Title and size sent with a window; nothing to do for a full window */
	public void x3ReplyProcessNdOWinComplement(String aTitle, Integer aWidth, Integer aHeigth) throws Exception {
	}

	/** Tells every table block that the window data ends */
	public void x3ReplyProcessDataEnd() throws Exception {
		for (CTermWinScreen xScreen : getScreens()) {
			for (int i = 0; i < xScreen.getNbBlocks(); i++) {
				CTermWinBlock wBlock = xScreen.getBlock(i);
				// Every screen is walked, header screens included; list blocks are skipped because
				// only table blocks take the end notice.
				if (wBlock instanceof CTermWinBlockX3Tab)
					((CTermWinBlockX3Tab) wBlock).x3ReplyProcessWinDataEnd();
			}
		}
		setRedraw(true);
	}

	/**
	 * Focus sent by X3: the screen of the IST becomes current (unless a header) and the object
	 * found by it gets the focus.
	 */
	public CTermWinObject x3ReplyProcessFocus(CStructIst aIst, CAdapiEntity aAdapiEnt) throws Exception {
		// The IST is stored before the screen lookup, so it is kept even when no screen matches
		// and null is returned.
		x3SetStructIst(aIst);
		CTermWinScreen wScreen = getScreen(aIst.getScreenZeroBase());
		if (wScreen == null) {
			if (traceOn())
				traceWrite("Focus - No screen found - Ist=" + aIst.getAlphanumCodage());
			return null;
		}
		if (!wScreen.isHeader())
			setCurrentScreen(wScreen);
		// The screen resolves the IST to one of its objects. The focus is set only when that
		// object differs from the current one, so the same object is not focused twice.
		CTermWinObject wObj = wScreen.x3ReplyProcessFocus(aIst, aAdapiEnt);
		if (wObj != null && wObj != getFocusObject())
			setFocusObject(wObj, true);
		// The redraw is flagged even when no object was found, because the current screen may have
		// changed above.
		setRedraw(true);
		return wObj;
	}

	// ****************************************************************************************************
	// Keys

	/** Button actions go to X3 with the focused field; the page button pages the focused table */
	@Override
	public boolean processEventFKey(CTermEventWin aEvent, int aActionId) throws Exception {
		if (traceOn())
			traceWrite("X3 window action - NAC=" + aActionId);
		// The page action stays local only when a table block has the focus; with the focus
		// anywhere else it goes to X3 like any other action.
		if (aActionId == X3_BLOCK_PAGE_NAC && getFocusObject() instanceof CTermWinBlockTab) {
			CTermWinBlockTab wTab = (CTermWinBlockTab) getFocusObject();
			boolean wLast = wTab.gridGet() == null || wTab.getSelectedLine() >= wTab.gridGet().getNbDataRows();
			return wTab.processEvent(CTermEventWin.getWinEvtInputKey(wLast ? CTermEventWin.KEY_PG_HOME : CTermEventWin.KEY_PG_DOWN));
		}
		// The reply carries the action id and the focus value; returning true marks the event as
		// handled.
		aEvent.createReply(new CTermX3Action(aActionId, x3GetFocusResu()));
		return true;
	}

	@Override
	protected boolean onTabRight(CTermEventWin aEvent) throws Exception {
		// The action is stored before the reply is built, and the focus is not moved locally here.
		lastTabActionStore(CTermX3Action.X3ACT_FIELD_NEXT);
		aEvent.createReply(CTermX3Action.getActNextField(x3GetFocusResu()));
		return true;
	}

	@Override
	protected boolean onTabLeft(CTermEventWin aEvent) throws Exception {
		// Mirror of onTabRight, using the previous-field action.
		lastTabActionStore(CTermX3Action.X3ACT_FIELD_PREV);
		aEvent.createReply(CTermX3Action.getActPrevField(x3GetFocusResu()));
		return true;
	}

	/** ENTER in a field validates it as TAB does (in a choose list it is OK) */
	@Override
	protected boolean onEnter(CTermEventWin aEvent) throws Exception {
		// The instanceof test on this makes a CTermWindowX3Choose, a non-field focus and no focus
		// all fall to the base ENTER handling.
		if (getFocusObject() != null && getFocusObject().isField() && !(this instanceof CTermWindowX3Choose))
			return onTabRight(aEvent);
		return super.onEnter(aEvent);
	}

	/** Value of the focused field for X3 (unformatted by FMT): "1^value", "0^" without field */
	protected String x3GetFocusResu() {
		CTermWinObject wFocus = getFocusObject();
		if (wFocus != null && wFocus.isField()) {
			// The X3 value is preferred and getValue() is the fallback when it is null. For
			// example, an X3 value of 12 gives "1^12".
			String wValue = ((CTermWinField) wFocus).getX3Value();
			return "1^" + (wValue == null ? ((CTermWinField) wFocus).getValue() : wValue);
		}
		return "0^";
	}

	/**
	 * Back-TAB out of the buttons: X3 is asked for the focus on the last field of the current
	 * screen.
	 * @return false when there is no such field
	 */
	public boolean x3SendFocusLastField() {
		CTermWinScreen wScreen = getCurrentScreen();
		// The candidate must be a field with an IST, because the click action is built from that
		// IST.
		CTermWinObject wObj = (wScreen == null) ? null : wScreen.getLastFocusObject(null, false);
		if (wObj == null || !wObj.isField() || wObj.x3GetStructIst() == null)
			return false;
		// The click is queued through the events manager with the empty "0^" value instead of
		// being a reply to a current event.
		getEventsMgr().pushX3SendActionEvent(CTermX3Action.getActClickField("0^", wObj.x3GetStructIst()));
		return true;
	}

	/** Last tab action sent (1025 next, 1055 previous): traced only */
	public void lastTabActionStore(int aActionId) {
		if (traceOn())
			traceWrite("Last tab action=" + aActionId);
	}

	// ****************************************************************************************************
	// Page button of the table blocks

	/** Only X3 button bars get it (the choose lists page through their own keys) */
	public void blockPageBtnAdd() throws Exception {
		// A window with another kind of button group gets no page button.
		if (getButtonGroup() instanceof CTermWinBtnGroupX3) {
			// The button is built once and the same instance is passed on every add. Its label
			// comes from the win.button.page resource, with ">>" as the default.
			if (pPageBtn == null)
				pPageBtn = new CTermWinButtonCtx(this, X3_BLOCK_PAGE_NAC, getResources().getString("win.button.page", ">>"), "X3PG");
			getButtonGroup().ctxBtnAddX3BlockPage(pPageBtn);
		}
	}

	public void blockPageBtnRemove() throws Exception {
		// pPageBtn is still null here when no add came first, and it is passed on as it is.
		if (getButtonGroup() instanceof CTermWinBtnGroupX3)
			getButtonGroup().ctxBtnRemoveX3BlockPage(pPageBtn);
	}
}
