/*
 * Manages a window's button group by keeping every button in an ordered list and in a map keyed by
 * NAC number, and by laying out the enabled ones in a fixed-slot CTermWinBtnList that sets their
 * positions and function keys. loadCalculPositions rebuilds that slot list from scratch, and it
 * must run again after buttons or their enabled states change; the contextual add and remove
 * methods do this. Tab and arrow keys move focus across the displayed slots, skipping empty and
 * disabled ones. The Enter key and NAC lookups turn a button into the function key of its slot,
 * and a static factory picks the local or default class.
 */
package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButtonsGroup;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import taltalix.common.CTermResources;
import taltalix.events.CTermEvent;
import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinObject;
import taltalix.x3.CTermX3Action;

public class CTermWinBtnGroup extends CTermWinObject
{
	/**
	 * Every button known to the group, enabled or not; an "OK" button is kept first, so it is
	 * offered the first free slot whenever the slots are refilled.
	 */
	private ArrayList<CTermWinButton> pBtnsAll = null;
	/**
	 * The same buttons keyed by NAC number; a later button with an equal number replaces the
	 * earlier map entry.
	 */
	private Hashtable<Integer,CTermWinButton> pBtnsAllByNac = null;
	/**
	 * The fixed slots actually displayed; a button's slot index plus one is its function key.
	 */
	private CTermWinBtnList pBtnsDisplay = null;
	/**
	 * Button currently holding focus, or null; it can still point to a button that no longer
	 * occupies any slot.
	 */
	private CTermWinButton pFocusBtn = null;

	public CTermWinBtnGroup(CTermWindow aWindow,Element aElmt) throws Exception
	{
		super(aWindow,aElmt);
		initGrpBtn();
	}
	private void initGrpBtn() throws Exception
	{
		pBtnsAll = new ArrayList<CTermWinButton>();
		pBtnsAllByNac = new Hashtable<Integer,CTermWinButton>();
		pBtnsDisplay = new CTermWinBtnList(this);
	}
	@Override
	public void loadInitObject() throws Exception
	{
		super.loadInitObject();
	}
	public void loadAddButton(CTermWinButton aButton) throws Exception
	{
		// Unlike addButton, no existing entry is searched for, so each call inserts or appends.
		if(aButton.getBTX().equals("OK"))
			pBtnsAll.add(0,aButton);
		else
			pBtnsAll.add(aButton);
		pBtnsAllByNac.put(new Integer(aButton.getNACNum()),aButton);
	}
	@Override
	public void loadCalculPositions(CTermWinObject aPositionReference) throws Exception
	{
		// Clears every slot, then offers only enabled buttons in pBtnsAll order; a button the slot
		// list refuses is just traced. The slot list then pads empty slots and appends all slots
		// as children before the base class runs.
		if(traceOn())
			traceBeginStep("loadCalculPositions - Buttons group");

		fkeyGetBtnsList().removeAll();
		Iterator<CTermWinButton> wIt = pBtnsAll.iterator();
		while(wIt.hasNext())
		{
			CTermWinButton wBtn = wIt.next();
			// Disabled buttons are detached too, and no slot is given back to them.
			wBtn.detach();
			if(wBtn.isEnabled())
			{
				if(!fkeyGetBtnsList().add(wBtn))
				{
					if(traceOn())
						traceWrite("Can't add button " + wBtn.getCAP() + " - No more room available");
				}
			}
		}
		fkeyGetBtnsList().loadCalculPositions();

		// Runs only after the slot list has appended its buttons as children.
		super.loadCalculPositions(aPositionReference);

		// An existing focus is kept as is; if that button lost its slot, focusBtnSetNext finds
		// index -1 and restarts its search from slot 0.
		if(pFocusBtn == null)
			focusBtnSetFirst();
		if(traceOn())
			traceEndStep();
	}
	protected void addButton(CTermWinButton aButton) throws Exception
	{
		int wIdx = pBtnsAll.indexOf(aButton);
		// An "OK" button always ends up at index 0. It is inserted there when new, otherwise it
		// is moved there. Other known buttons are replaced in place, so re-adding one keeps its
		// order.
		if(aButton.getBTX().equals("OK"))
		{
			if(wIdx != -1)
				pBtnsAll.remove(wIdx);
			pBtnsAll.add(0,aButton);
		}
		else
		{
			if(wIdx == -1)
				pBtnsAll.add(aButton);
			else
				pBtnsAll.set(wIdx,aButton);
		}
		pBtnsAllByNac.put(new Integer(aButton.getNACNum()),aButton);

	}
	@Override
	public boolean processEvent(CTermEventWin aEvent) throws Exception 
	{
		// Only key events are handled; any other key or event returns false.
		if(traceOn())
			traceBeginStep("Process event - Buttons group");
		boolean wProcessed = false;
		if(aEvent.isKey())
		{
			int wFirstParam = aEvent.getFirstParamInt();
			switch(wFirstParam)
			{
			case CTermEventWin.KEY_ARROW_RIGHT :
			case CTermEventWin.KEY_TAB_RIGHT :
				wProcessed = onTabRight(aEvent);
				break;
			case CTermEventWin.KEY_ARROW_LEFT :
			case CTermEventWin.KEY_TAB_LEFT :
			case CTermEventWin.KEY_BACKSPACE :
				wProcessed = onTabLeft(aEvent);
				break;					
			} // switch(wFirstParam)			
		}
		if(traceOn())
		{
			traceWrite("Processed=" + wProcessed);
			traceEndStep();
		}
		return wProcessed;
	}	
	protected boolean onTabRight(CTermEventWin aEvent) throws Exception
	{
		// True only if an enabled slot exists after the current one; otherwise focusBtnSet(null)
		// clears the focus.
		return focusBtnSetNext() != null;
	}
	protected boolean onTabLeft(CTermEventWin aEvent) throws Exception
	{
		return focusBtnSetPrev() != null;
	}
	/**
	 * Does nothing here; CTermWinBtnGroupX3 overrides it.
	 */
	public void x3ReplyProcessButtons(CAdapiButtonsGroup aGroupButton) throws Exception
	{
	
	}
	public CTermWinObject x3ReplyProcessFocus(CStructIst aIst,CAdapiEntity aAdapiEnt) throws Exception
	{
		// Returns null here; CTermWinBtnGroupX3 overrides it.
		return null;
	}
	public CTermWinBtnList fkeyGetBtnsList()
	{
		return pBtnsDisplay;
	}
	public CTermWinButton fKeyGetButton(int aIdx)
	{
		return pBtnsDisplay.get(aIdx);
	}
	public int enterGetFKey()
	{
		// With no focused button, functionKey(null) returns the number of the first empty slot, or
		// -1 if there is none.
		if(acceptFocus())
			return fkeyGetBtnsList().functionKey(focusBtnGet());
		else
			return enterGetFkeyDefault();
	}
	public int enterGetFkeyDefault()
	{
		// This configured key is used whenever the group does not accept focus.
		int wEnterDefaultFKey = getVTConfig().getGrpBtnDefKey();
		if(traceOn())
			traceWrite("Default ENTER key=" + wEnterDefaultFKey);
		return wEnterDefaultFKey;
	}
	protected CTermWinButton btnGetByNAC(int aActionId)
	{
		return pBtnsAllByNac.get(new Integer(aActionId));
	}
	public CTermEvent btnGetEventByNAC(int aActionId)
	{
		CTermWinButton wBtn = btnGetByNAC(aActionId);
		int wFKey = -1;
		if(wBtn != null && wBtn.isEnabled())
			wFKey = fkeyGetBtnsList().functionKey(wBtn);
		if(traceOn())
			traceWrite("Post button event - NAC=" + aActionId + " - Result=" + (wFKey  != -1));
		if(wFKey != -1)
			return CTermEventWin.getWinEvtFuncInputKey(wFKey);
		return null;		
	}
	public boolean btnPostEventByNAC(int aActionId)
	{
		// Hands the event to the events manager; the return value tells whether an event existed.
		CTermEvent wActionEvt = btnGetEventByNAC(aActionId);
		if(traceOn())
			traceWrite("Post button event - NAC=" + aActionId + " - Result=" + (wActionEvt  != null));
		if(wActionEvt != null)
			getCtx().getEventsMgr().pushEvent(wActionEvt);
		return wActionEvt != null;
	}
	@Override
	protected boolean acceptFocus()
	{
		return getVTConfig().getGrpBtnAcceptFocus();
	}
	protected CTermWinButton focusBtnGet()
	{
		return pFocusBtn;
	}
	protected void focusBtnClear()
	{
		pFocusBtn = null;
	}
	protected boolean focusBtnHas()
	{
		return pFocusBtn != null;
	}
	protected boolean hasFocus(CTermWinButton aBtn)
	{
		// True only when the configuration accepts focus, the group itself has focus, and aBtn is
		// the focused button and enabled.
		if(acceptFocus() && hasFocus() && aBtn != null && pFocusBtn != null)
			return aBtn.equals(pFocusBtn) && pFocusBtn.isEnabled();
		else
			return false;
	}
	protected CTermWinButton focusBtnSet(CTermWinButton aBtn)
	{
		// A null value is stored as well and clears focus; a redraw follows on every call.
		pFocusBtn = aBtn;
		if(traceOn())
		{
			if(pFocusBtn == null)
				traceWrite("New focus button is null");
			else
				traceWrite("New focus button " +  pFocusBtn.getCAP());
		}
		redraw();
		return pFocusBtn;
	}
	protected CTermWinButton focusBtnSet(int aFirstIdx,int aStep)
	{
		// Walks the slots from aFirstIdx in the direction of aStep and stops at the first enabled
		// button; dummies count if enabled. Given slots [disabled A, B], a start of 0 with step +1
		// focuses B. Running off either end gives null and clears the focus.
		int wMaxButtons = pBtnsDisplay.getMaxButtons();
		CTermWinButton wBtn = null;
		for(int wIdx=aFirstIdx; wIdx >= 0 && wIdx < wMaxButtons && wBtn == null; wIdx+=aStep)
		{
			wBtn = pBtnsDisplay.get(wIdx);
			if((wBtn != null) && !wBtn.isEnabled())
				wBtn = null;
		}
		return focusBtnSet(wBtn);
	}
	protected CTermWinButton focusBtnSetLast()
	{
		// Searches backwards from the last slot.
		return focusBtnSet(fkeyGetBtnsList().getMaxIdx(),-1);
	}
	protected CTermWinButton focusBtnSetFirst()
	{
		return focusBtnSet(0,+1);
	}
	protected CTermWinButton focusBtnSetByNac(int aActionId)
	{
		return focusBtnSet(btnGetByNAC(aActionId));
	}
	protected CTermWinButton focusBtnSetNext()
	{
		// With focus in slot 2 the search starts at slot 3; with no focus it starts at slot 0.
		int wIdx = 0;
		if(pFocusBtn != null)
		{
			if(traceOn())
				traceWrite("Old focus button " +  pFocusBtn.getCAP());
			wIdx = pBtnsDisplay.indexOf(pFocusBtn) + 1;
		}
		return focusBtnSet(wIdx,+1);
	}
	protected CTermWinButton focusBtnSetPrev()
	{
		// With focus in slot 0 the start is -1, so no slot is checked and focus is cleared; with
		// no focus only slot 0 is checked.
		int wIdx = 0;
		if(pFocusBtn != null)
		{
			if(traceOn())
				traceWrite("Old focus button " +  pFocusBtn.getCAP());
			wIdx = pBtnsDisplay.indexOf(pFocusBtn) - 1;
		}				
		return focusBtnSet(wIdx,-1);
	}
	/**
	 * Add contextual button.
	 * @param aBtnCtx button to add (contextual only)
	 * @return button added
	 * @throws Exception
	 */
	public CTermWinButton ctxButtonAdd(CTermWinButton aBtnCtx) throws Exception
	{
		if(traceOn())
			traceBeginStep("Ctx button add");			
		// A button that is not contextual is returned unchanged and is not added.
		if(aBtnCtx != null && aBtnCtx.isContextual())
		{
			int wAct = aBtnCtx.getNACNum();
			try
			{
				if(traceOn())
					traceWrite("Add contextual button - Id[" + wAct + "] - Caption[" + aBtnCtx.getCAP() + "]");
				addButton(aBtnCtx);
				((CTermWinButtonCtx)aBtnCtx).setDisplay(true);
				loadCalculPositions(this);
			}
			catch(Exception e)
			{
				// Failures are posted as an error and not rethrown, and the button is still
				// returned.
				errPostMsg(e,"Can't add contextual button - ActionId=" + wAct + " - [" + e.getMessage() + "]");
			}
		}
		else
		{
			if(traceOn())
				traceWrite("NULL or not context button");			
		}
		if(traceOn())
			traceEndStep();			
		return aBtnCtx;
	}
	/**
	 * Create or search a contextual button and add it to the button group.
	 * @param aActionId button action when clicked
	 * @param aCaption button caption
	 * @param aBtnId button id
	 * @return button added or found  
	 * @throws Exception
	 */
	public CTermWinButton ctxButtonAdd(int aActionId,String aCaption,String aBtnId) throws Exception
	{
		// An existing button with this NAC is reused, so aCaption and aBtnId are then ignored; if
		// that button is not contextual, nothing is added.
		CTermWinButton wBtn = btnGetByNAC(aActionId);
		if(wBtn == null)
			wBtn = new CTermWinButtonCtx(getWindow(),aActionId,aCaption,aBtnId);
		return ctxButtonAdd(wBtn);
	}
	/**
	 * Remove contextual button.
	 * @param aActionId button action when clicked
	 * @return button removed
	 * @throws Exception
	 */
	public CTermWinButton ctxButtonRemove(int aActionId) throws Exception
	{
		if(traceOn())
			traceBeginStep("Ctx button remove - Action=" + aActionId);
		CTermWinButton wBtn = btnGetByNAC(aActionId);
		// The button is only hidden with setDisplay(false); it stays in pBtnsAll and in the NAC
		// map for a later add.
		if(wBtn != null && wBtn.isContextual())
		{
			if(traceOn())
				traceWrite("Remove contextual button - Id[" + aActionId + " - Caption[" + wBtn.getCAP() + "]");
			((CTermWinButtonCtx)wBtn).setDisplay(false);
			loadCalculPositions(this);
		}
		else
		{
			if(traceOn())
				traceWrite("Can't remove contextual button - Id=" + aActionId + " - Button not found");			
		}
		if(traceOn())
			traceEndStep();	
		return wBtn;
	}
	public CTermWinButton  ctxButtonAddSelection() throws Exception
	{
		String wCaption = getCtx().getResources().getLabel(CTermResources.RSRC_BTN_SELECTION);
		return ctxButtonAdd(CTermX3Action.X3ACT_SELECT_F12,wCaption,"SEL");
	}
	public CTermWinButton ctxButtonRemoveSelection() throws Exception
	{
		return ctxButtonRemove(CTermX3Action.X3ACT_SELECT_F12);
	}	
	public CTermWinButton ctxBtnAddQuickSelect() throws Exception
	{
		String wCaption = getCtx().getResources().getLabel(CTermResources.RSRC_BTN_QUICKSELECT);
		return ctxButtonAdd(CTermX3Action.X3ACT_SELECT_QUICK,wCaption,"QUICK");
	}
	public CTermWinButton ctxBtnRemoveQuickSelect() throws Exception
	{
		return ctxButtonRemove(CTermX3Action.X3ACT_SELECT_QUICK);
	}
	public CTermWinButton ctxBtnAddX3BlockPage(CTermWinButton aBtn) throws Exception
	{
		// A null button is passed through without any call.
		return aBtn == null?null:ctxButtonAdd(aBtn);
	}
	public CTermWinButton ctxBtnRemoveX3BlockPage(CTermWinButton aBtn) throws Exception
	{
		return aBtn == null?null:ctxButtonRemove(aBtn.getNACNum());
	}
	public static CTermWinBtnGroup newButtonGroup(CTermWindow aCreator,Document aDom) throws Exception
	{
		// Creates a "GBOU" element in the given DOM; a local window gets CTermWinBtnGroupLocal,
		// and any other window gets this class.
		Element wElmt = aDom.createElement("GBOU");
		if(aCreator.isLocal())
			return new CTermWinBtnGroupLocal(aCreator,wElmt);
		else
			return new CTermWinBtnGroup(aCreator,wElmt);
	}
}
