/*
 * Shows a logon window that fills the user, language and password fields from the X3 client
 * context on every focus-in. On OK it either reconnects to an existing session or starts a new X3
 * connection. onActionOk validates the input, stores the credentials via setLogon, and then asks
 * tryReconnect whether a fresh connection is still needed. Only when it answers true are the
 * connect splash and the X3 connect event pushed. The getters look their field up by name through
 * getField on each call.
 */
package taltalix.win.windows;

import taltalix.events.CTermEventWin;
import taltalix.sessions.CTermSessTerminal;
import taltalix.win.CTermWinManager;
import taltalix.win.fields.CTermWinField;
import taltalix.x3.CTermX3ClientCtx;

public class CTermWindowLocalLogon extends CTermWindowLocal {

	public static final String WINDOW_ID="LOGON";
	private static final String FLD_USER			="USER";
	private static final String FLD_PWD				="PWD";
	private static final String FLD_LANG			="LANG";	

	public CTermWindowLocalLogon(CTermWinManager aMgr,CTermWinDom aDom) throws Exception {
		super(aMgr, aDom);
	}
	/**
	 * Push and pop both route here, so every return to the window reloads user and language and
	 * empties the password.
	 */
	@Override public void onFocusIn() throws Exception{
		super.onFocusIn();
		// Load current from ADX component
		getUser().setValue(getAdxContext().getUserId());
		getLang().setValue(getAdxContext().getLanguage());
		getPwd().clearValue();
	}
	@Override public void onFocusInPush() throws Exception {
		onFocusIn();
	}
	@Override public void onFocusInPop() throws Exception {
		onFocusIn();
	}
	@Override protected boolean onActionOk(CTermEventWin aEvent) throws Exception {
		// Load from actual form
		if(getUserLang().length()==0 || getUserCode().length()==0){
			// Not OK
			msgBoxOpenOK("win.logon.badinput");
		}else {
			getX3Mgr().setLogon(getUserCode(),getUserPwd(), getUserLang());
			boolean wContinue=tryReconnect();
			if(wContinue) {
				sendSplash(CTermWindowSplash.getSplashConnect(this, getAdxContext()));
				getEventsMgr().pushX3ConnectEvent();
			}
		}
		return true;
	}
	/**
	 * Returns false when a matching session was found, whether or not its password check passed,
	 * so no new connection starts in either case. Returns true when the reconnect mode is off or
	 * no session matches.
	 */
	protected boolean tryReconnect() throws Exception {
		boolean wConnectX3=true;
		if(getCtx().isSessReconnectModeX3USER()) {
			// Try a reconnection one
			if(traceOn()) traceBeginStep("Try reconnext by X3User");
			sendSplash(CTermWindowSplash.getSplashX3Reconnect(this, getUserCode(), getUserLang()));
			CTermSessTerminal wSessToReconnect=getCtx().getSessionsManager().sessionGetByX3User(getCtx().getSessTerminal(),getUserCode(), getUserLang());
			if(wSessToReconnect!=null){
				wConnectX3=false;
				if(wSessToReconnect.reconnectX3UserCheckPwd(getUserPwd())){
					getEventsMgr().pushSessionReconnectEvent(wSessToReconnect);
				}else{
					msgBoxOpenOK("win.logon.badreconnectpwd");
				}
			}
			if(traceOn()) traceEndStep();
		}
		return wConnectX3;
	}
	@Override protected boolean onActionEnd(CTermEventWin aEvent) throws Exception {
		// When solutions are displayed, the window simply closes; otherwise the user is asked
		// about closing the session.
		if(getCtx().displaySolutions()){
			super.onActionEnd(aEvent);
		}else{
			questionCloseSession();
		}
		return true;
	}
	
	// --------------------------------------------------------
	// Getters
	// --------------------------------------------------------
	private CTermX3ClientCtx getAdxContext() {
		return getX3Mgr().getIxvodexContext();
	}

	public CTermWinField getUser() throws Exception{
		return getField(FLD_USER);
	}
	public CTermWinField getPwd() throws Exception{
		return getField(FLD_PWD);
	}
	public CTermWinField getLang() throws Exception{
		return getField(FLD_LANG);
	}
	public String getUserCode() throws Exception{
		// User code and password are read through getValueFullTrim, while the language is read
		// untrimmed.
		return getUser().getValueFullTrim();
	}
	public String getUserPwd() throws Exception{
		return getPwd().getValueFullTrim();
	}
	public String getUserLang() throws Exception{
		return getLang().getValue();
	}
}
