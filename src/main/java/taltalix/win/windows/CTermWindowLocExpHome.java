/*
 * Shows diagnostics about the window just below this one on the window stack: its window id, its
 * screen name or caption, and the name and format of its focused field, along with the web app
 * version number and patch. Field references are captured by case-insensitive name while the
 * window's objects load. onFocusIn fills them each time this window gains focus. Three action
 * handlers open the VT config, trace and session info windows.
 */
package taltalix.win.windows;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinField;

/**
 * Expert home window.<br>
 */
public class CTermWindowLocExpHome extends CTermWindowLocal {
	public static final String WINDOW_ID = "EXPHOME";
	/**
	 * These names are compared case-insensitively with each loaded field's NAM in
	 * loadNewWinObject.
	 */
	public static final String FLD_WINDOW = "WIN";
	public static final String FLD_SCREEN = "SCR";
	public static final String FLD_FLD = "FLD";
	public static final String FLD_FMT = "FMT";
	public static final String FLD_VERSNUM = "VERSNUM";
	public static final String FLD_VERSPATCH = "VERSPATCH";

	/**
	 * These stay null when the window definition has no field with the matching name, so onFocusIn
	 * checks each one before writing to it.
	 */
	private CTermWinField pFldWin = null;
	private CTermWinField pFldScrn = null;
	private CTermWinField pFldFLd = null;
	private CTermWinField pFldFmt = null;
	private CTermWinField pFldVersNum = null;
	private CTermWinField pFldVersPatch = null;

	/**
	 * Constructor.<br>
	 * 
	 * @param aMgr
	 *            Windows manager
	 * @param aDom
	 *            Window Dom
	 * @throws Exception
	 */
	public CTermWindowLocExpHome(CTermWinManager aMgr, CTermWinDom aDom) throws Exception {
		super(aMgr, aDom);
	}

	@Override
	protected void load() throws Exception {
		super.load();
		// Button focus is cleared after the base load, so no button starts out focused.
		getButtonGroup().focusBtnClear();
		// Outside expert mode, the current screen caption is replaced by the title resource
		// "win.infosession".
		if (!getCtx().isExpertMode())
			getCurrentScreen().setCAP(getResources().getTitle("win.infosession"));
	}

	@Override
	public void loadNewWinObject(CTermWinObject aObj) throws Exception {
		super.loadNewWinObject(aObj);
		if (aObj.isField()) {
			CTermWinField wFld = (CTermWinField) aObj;
			// A field whose name matches none of the six is ignored. A later field with the same
			// name replaces the earlier reference.
			if (wFld.getNAM().equalsIgnoreCase(FLD_WINDOW))
				pFldWin = wFld;
			else if (wFld.getNAM().equalsIgnoreCase(FLD_SCREEN))
				pFldScrn = wFld;
			else if (wFld.getNAM().equalsIgnoreCase(FLD_FLD))
				pFldFLd = wFld;
			else if (wFld.getNAM().equalsIgnoreCase(FLD_FMT))
				pFldFmt = wFld;
			else if (wFld.getNAM().equalsIgnoreCase(FLD_VERSNUM))
				pFldVersNum = wFld;
			else if (wFld.getNAM().equalsIgnoreCase(FLD_VERSPATCH))
				pFldVersPatch = wFld;
		}
	}

	@Override
	public void onFocusIn() throws Exception {
		if (pFldVersNum != null)
			pFldVersNum.setValue(webAppGetVersNum());
		if (pFldVersPatch != null)
			pFldVersPatch.setValue(webAppGetVersPatch());
		// This assumes this window is on top, so the one beneath it is at stack size minus 2. For
		// example, a stack of 3 gives index 1. With fewer than two windows, no previous-window
		// data is written.
		int wPrevWinIdx = getWindowsMgr().windowStackSize() - 2;
		if (wPrevWinIdx >= 0) {
			CTermWindow wPrevWin = getWindowsMgr().windowGet(wPrevWinIdx);
			if (wPrevWin != null) {
				if (pFldWin != null)
					pFldWin.setValue(wPrevWin.getWindowId());
				if (pFldScrn != null && wPrevWin.getCurrentScreen() != null) {
					String wLib = wPrevWin.getCurrentScreen().getNAM();
					// The screen caption is used when the screen name is null or empty.
					if (wLib == null || wLib.length() == 0)
						wLib = wPrevWin.getCurrentScreen().getCAP().toString();
					pFldScrn.setValue(wLib);
				}
				if (pFldFLd != null && pFldFmt != null) {
					CTermWinObject wFocus = wPrevWin.getFocusObject();
					// Both entries are passed the same flag, which is true only when the previous
					// window's focus object is a field. Their values are rewritten only in that
					// case.
					boolean wIsFld = wFocus != null && wFocus.isField();
					hideShow(pFldFLd, wIsFld);
					hideShow(pFldFmt, wIsFld);
					if (wIsFld) {
						CTermWinField wFld = (CTermWinField) wFocus;
						pFldFLd.setValue(wFld.getNAM());
						pFldFmt.setValue(wFld.getFMT());
					}
				}
			}
		}
	}

	@Override
	protected boolean onActionVT(CTermEventWin aEvent) throws Exception {
		// Each action opens another expert window by its id and returns true to mark the event as
		// handled.
		open(CTermWindowLocExpVTConfig.WINDOW_ID);
		return true;
	}

	@Override
	protected boolean onActionTrace(CTermEventWin aEvent) throws Exception {
		open(CTermWindowLocExpTrace.WINDOW_ID);
		return true;
	}

	@Override
	protected boolean onActionNext(CTermEventWin aEvent) throws Exception {
		open(CTermWindowLocExpSessInfo.WINDOW_ID);
		return true;
	}

}
