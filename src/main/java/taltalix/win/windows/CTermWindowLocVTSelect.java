/*
 * Lets the user choose the VT mode from a menu loaded from properties. The message field receives
 * the context's reported terminal mode as soon as it loads. On focus, the mode menu field takes
 * focus and shows the current mode. OK stores the chosen mode in the context and closes the
 * window.
 */
package taltalix.win.windows;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinField;
import taltalix.win.fields.CTermWinFieldMNU;

/**
 * VT parameters select windows.<br>
 */
public class CTermWindowLocVTSelect extends CTermWindowLocal {
	public static final String WINDOW_ID = "VTSELECT";
	private static final String FLD_MODE = "MODE";
	private static final String FLD_MSG = "MSG";
	private static final String MENU_VTMODES = "1";
	private CTermWinMnuLocal pMenuVTModes = null;
	private CTermWinField pFldMsg = null;
	private CTermWinFieldMNU pFldMnu = null;

	/**
	 * Constructor.<br>
	 * 
	 * @param aMgr
	 *            Windows manager
	 * @param aDom
	 *            Window Dom
	 * @throws Exception
	 */
	public CTermWindowLocVTSelect(CTermWinManager aMgr, CTermWinDom aDom) throws Exception {
		super(aMgr, aDom);
	}

	@Override
	public void loadInitObject() throws Exception {
		super.loadInitObject();
		// Setup menu list
		pMenuVTModes = getMenuLocal(MENU_VTMODES);
		pMenuVTModes.loadFromProperties();
		getButtonGroup().focusBtnClear();
	}

	@Override
	public void loadNewWinObject(CTermWinObject aObj) throws Exception {
		super.loadNewWinObject(aObj);
		if (aObj.isField()) {
			if (aObj.getNAM().equalsIgnoreCase(FLD_MSG)) {
				pFldMsg = (CTermWinField) aObj;
				// The message value is set once, while objects load, so it is not refreshed on
				// later focus events.
				pFldMsg.setValue(getCtx().vtGetReportTerminalMode());
			} else if (aObj.getNAM().equalsIgnoreCase(FLD_MODE)) {
				// The MODE object is cast to the menu field type, so it must be a
				// CTermWinFieldMNU.
				pFldMnu = (CTermWinFieldMNU) aObj;
			}
		}
	}

	@Override

	public void onFocusIn() throws Exception {
		super.onFocusIn();
		// If no MODE field was loaded, this passes null as the focus object.
		setFocusObject(pFldMnu);
		getMode().setValue(getCtx().vtGetMode());

	}

	@Override
	protected boolean onActionOk(CTermEventWin aEvent) throws Exception {
		getCtx().vtSetMode(getMode().getValue());
		close();
		return true;
	}

	public CTermWinField getMode() throws Exception {
		return getField(FLD_MODE);
	}

}
