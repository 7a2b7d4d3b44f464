/*
 * Lists virtual terminal sessions in a grid and lets the user disconnect or kill the selected one
 * after a yes/no confirmation. The block table is captured while objects load. loadInitObject then
 * wraps it in a sessions data source and binds it as the grid, and selected lines map back to
 * sessions through that source. While this window holds focus, a button event is registered with
 * the sessions manager as the refresh handler for the current terminal. It is removed when focus
 * leaves or the session disconnects, and added again on reconnect.
 */
package taltalix.win.windows;

import taltalix.events.CTermEvent;
import taltalix.events.CTermEventWin;
import taltalix.sessions.CTermSessTerminal;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinGridVTSessions;

/**
 * Expert Virtual sessions list (kill/disconnect).<br>
 */
public class CTermWindowLocExpSessList extends CTermWindowLocal {
	public static final String WINDOW_ID = "EXPSESSLIST";

	/**
	 * If the definition contains several block tables, the last one loaded is kept.
	 */
	private CTermWinBlockTab pBlocSessions = null;
	private CTermWinGridVTSessions pDataSrcSessions = null;

	/**
	 * Constructor.<br>
	 * 
	 * @param aMgr
	 *            Windows manager
	 * @param aDom
	 *            Window Dom
	 * @throws Exception
	 */
	public CTermWindowLocExpSessList(CTermWinManager aMgr, CTermWinDom aDom) throws Exception {
		super(aMgr, aDom);
	}

	@Override
	public void loadNewWinObject(CTermWinObject aObj) throws Exception {
		super.loadNewWinObject(aObj);
		if (aObj.isBlockTable())
			pBlocSessions = (CTermWinBlockTab) aObj;
	}

	@Override
	public void loadInitObject() throws Exception {
		super.loadInitObject();
		traceBeginStep("Load solution grid");
		if (pBlocSessions != null) {
			pDataSrcSessions = new CTermWinGridVTSessions(pBlocSessions);
			// This depends on loadNewWinObject having already captured the table. Without one, an
			// error is posted and the data source stays null.
			pBlocSessions.gridSet(pDataSrcSessions, true);
		} else {
			errPostMsg("No grid objet found");
		}
		traceEndStep();
	}

	@Override
	protected void load() throws Exception {
		super.load();
		getButtonGroup().focusBtnClear();
	}

	public CTermSessTerminal getSelectedSession() {
		// The grid's selected line is passed to the data source, which resolves it to a session.
		// Callers handle a null result.
		return pDataSrcSessions.getSelectedVTSession(pBlocSessions.getSelectedLine());
	}

	private void refreshHandlerAdd() {
		// The button-group event looked up by NAC 11 is registered against the current session
		// terminal.
		getCtx().getSessionsManager()
				.sessionEvtHandlerRefreshAdd(getCtx().getSessTerminal(), getButtonGroup().btnGetEventByNAC(11));
	}

	private void refreshHandlerRemove() {
		getCtx().getSessionsManager().sessionEvtHandlerRefreshRemove(getCtx().getSessTerminal());
	}

	@Override
	public void onFocusInPush() throws Exception {
		super.onFocusInPush();
		// On push, focus goes to the grid and the current session's line is selected at column 1.
		// On pop, only focus is restored, and the grid keeps its selection.
		setFocusObject(pBlocSessions);
		int wLine = pDataSrcSessions.getVTSessionLine(getCtx().getSessTerminal());
		pBlocSessions.select(wLine, 1);
		refreshHandlerAdd();
	}

	@Override
	public void onFocusInPop() throws Exception {
		super.onFocusInPop();
		setFocusObject(pBlocSessions);
		refreshHandlerAdd();
	}

	@Override
	public void onFocusOutPush() throws Exception {
		super.onFocusOutPush();
		refreshHandlerRemove();
	}

	@Override
	public void onFocusOutPop() throws Exception {
		super.onFocusOutPop();
		refreshHandlerRemove();
	}

	@Override
	public void onSessionReconnect() throws Exception {
		super.onSessionReconnect();
		refreshHandlerAdd();
	}

	@Override
	public void onSessionDisconnect() throws Exception {
		super.onSessionDisconnect();
		refreshHandlerRemove();
	}

	@Override
	protected boolean onActionVTSessDisconnect(CTermEventWin aEvent) throws Exception {
		CTermSessTerminal wSess = getSelectedSession();
		if (wSess != null) {
			// The handler runs twice. On the first call there is no reply yet, so it opens a
			// yes/no box that carries this same event. When the event returns with a reply, only a
			// yes disconnects.
			if (aEvent.hasYesNoReply()) {
				if (aEvent.isYesReply()) {
					traceBeginStep("onActionVTSessDisconnect - ID[" + wSess.getSessionId() + "]");
					String wMsg = null;
					// The message key depends on whether marking the session as pending for
					// reconnection succeeds: "sess.pendingadmin" if so, "sess.closeadmin"
					// otherwise.
					if (wSess.reconnectSetPendingEnabled())
						wMsg = getResources().getUserMsg("sess.pendingadmin");
					else
						wMsg = getResources().getUserMsg("sess.closeadmin");
					wSess.getEventsMgr().pushSessionDisconnectEvent(wMsg);
					sessListPostRefresh();
					traceEndStep();
				}
			} else {
				questionYesNo(aEvent, "Disconnect", wSess);
			}
		}
		return true;
	}

	@Override
	protected boolean onActionVTSessRefresh(CTermEventWin aEvent) throws Exception {
		refreshGrid();
		return true;
	}

	private void refreshGrid() throws Exception {
		// The grid context is saved before the data reload and rebind, then restored, so rebinding
		// does not discard it.
		CTermWinBlockTab.CTermWinGridCtx wCtx = pBlocSessions.gridGetCtx();
		pDataSrcSessions.refresh();
		pBlocSessions.gridSet(pDataSrcSessions, true);
		pBlocSessions.gridSetCtx(wCtx);
	}

	@Override
	protected boolean onActionVTSessKill(CTermEventWin aEvent) throws Exception {
		CTermSessTerminal wSess = getSelectedSession();
		if (wSess != null) {
			if (aEvent.hasYesNoReply()) {
				if (aEvent.isYesReply()) {
					traceBeginStep("onActionVTSessKill - ID[" + wSess.getSessionId() + "]");
					// Unlike disconnect, kill pushes a stop event with the close message and does
					// not try pending reconnection.
					wSess.getEventsMgr().pushSessionStopEvent(getResources().getUserMsg("sess.closeadmin"));
					sessListPostRefresh();
					traceEndStep();
				}
			} else {
				questionYesNo(aEvent, "Kill", wSess);
			}
		}
		return true;
	}

	/**
	 * Empty hook called after a confirmed disconnect or kill; a subclass can override it.
	 */
	protected void sessListPostRefresh() throws Exception {
	}

	private void questionYesNo(CTermEvent aYesEvent, String aAction, CTermSessTerminal aSess) throws Exception {
		String wMsg = null;
		// The wording changes when the target is the user's own session. Only the other-session
		// message includes the session id.
		if (aSess.equals(getCtx().getSessTerminal()))
			wMsg = getResources().getUserMsg("win.sesslist.current", aAction);
		else
			wMsg = getResources().getUserMsg("win.sesslist.confirm", aAction, aSess.getSessionId());
		openModalWindow(new CTermWindowMsgBoxYesNoLocal(this, aYesEvent), wMsg);
	}

}
