/*
 * Shows details of the current session whenever the window gains focus: the session id, reconnect
 * mode, connection IP address, and the reconnect user and terminal labels from the session
 * terminal. Field references are captured by case-insensitive name while the window loads. Fields
 * missing from the window definition stay null and are skipped. Two actions open a format test
 * window and the virtual sessions list.
 */
package taltalix.win.windows;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinField;

/**
 * Expert session info window.<br>
 */
public class CTermWindowLocExpSessInfo extends CTermWindowLocal {
	public static final String WINDOW_ID = "EXPSESSINFO";
	public static final String FLD_IP = "IP";
	public static final String FLD_X3USER = "X3USER";
	public static final String FLD_TERMID = "TERMID";
	public static final String FLD_RECNX = "RECNX";
	public static final String FLD_SESSID = "SESSID";

	private CTermWinField pFldIp = null;
	private CTermWinField pFldX3User = null;
	private CTermWinField pFldTermID = null;
	private CTermWinField pFldReconnexion = null;
	private CTermWinField pFldSessId = null;

	/**
	 * Constructor.<br>
	 * 
	 * @param aMgr
	 *            Windows manager
	 * @param aDom
	 *            Window Dom
	 * @throws Exception
	 */
	public CTermWindowLocExpSessInfo(CTermWinManager aMgr, CTermWinDom aDom) throws Exception {
		super(aMgr, aDom);
	}

	@Override
	protected void load() throws Exception {
		super.load();
		// Button focus is cleared after the base load, so no button starts out focused.
		getButtonGroup().focusBtnClear();
	}

	@Override
	public void loadNewWinObject(CTermWinObject aObj) throws Exception {
		super.loadNewWinObject(aObj);
		if (aObj.isField()) {
			CTermWinField wFld = (CTermWinField) aObj;
			// Names that match no constant are ignored, and a duplicate name keeps the last field
			// loaded.
			if (wFld.getNAM().equalsIgnoreCase(FLD_IP))
				pFldIp = wFld;
			else if (wFld.getNAM().equalsIgnoreCase(FLD_X3USER))
				pFldX3User = wFld;
			else if (wFld.getNAM().equalsIgnoreCase(FLD_TERMID))
				pFldTermID = wFld;
			else if (wFld.getNAM().equalsIgnoreCase(FLD_RECNX))
				pFldReconnexion = wFld;
			else if (wFld.getNAM().equalsIgnoreCase(FLD_SESSID))
				pFldSessId = wFld;
		}
	}

	@Override
	public void onFocusIn() throws Exception {
		if (pFldSessId != null)
			pFldSessId.setValue(getCtx().getSessTerminal().getSessionId());
		if (pFldReconnexion != null)
			pFldReconnexion.setValue(getCtx().hasSessReconnectMode() ? getCtx().getSessReconnectMode() : "NONE");
		if (pFldIp != null)
			pFldIp.setValue(getCtx().getConnectionMgr().getIPAddress());
		if (pFldX3User != null)
			pFldX3User.setValue(getCtx().getSessTerminal().reconnectX3UserGetKeyLib());
		if (pFldTermID != null)
			pFldTermID.setValue(getCtx().getSessTerminal().reconnectTermIDGetLib());
	}

	@Override
	protected boolean onActionTestFormats(CTermEventWin aEvent) throws Exception {
		// This window is opened by a literal id rather than by a class constant.
		open("EXPFORMAT1");
		return true;
	}

	@Override
	protected boolean onActionVTSessions(CTermEventWin aEvent) throws Exception {
		open(CTermWindowLocExpSessList.WINDOW_ID);
		return true;
	}
}
