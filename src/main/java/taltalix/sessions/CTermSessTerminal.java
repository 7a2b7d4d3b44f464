/*
 * Runs one terminal session on its own thread. The static factory builds the session, creates the
 * event, window and X3 managers, wires a connection manager over the server connection, and then
 * starts the thread. Each loop pass pops one event and sends it to the current window, to the
 * session handlers or to the X3 manager. A stop flag in the event's reply ends the loop, and close
 * then shuts every manager and removes the session from the sessions manager. A session can be set
 * pending and later take over another connection, found by IP, terminal id or X3 user and
 * language, and all reconnection checks read the shared status object.
 */
package taltalix.sessions;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDateTime;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.protocol.CConnServer;
import com.ixvodex.x3.comm.protocol.CSegmentFlow;

import java.nio.charset.Charset;

import taltalix.common.CTermConfigSelectX3App;
import taltalix.common.CTermContext;
import taltalix.common.CTermResources;
import taltalix.connection.CTermConnManager;
import taltalix.events.CTermEvent;
import taltalix.events.CTermEventSess;
import taltalix.events.CTermEventWin;
import taltalix.events.CTermEventX3;
import taltalix.events.CTermEvtManager;
import taltalix.events.CTermEvtReply;
import taltalix.utils.CMiscUtils;
import taltalix.vt.CTermVTLoadCfgAbstract;
import taltalix.win.CTermWinManager;
import taltalix.win.windows.CTermWindow;
import taltalix.win.windows.CTermWindowSplash;
import taltalix.x3.CTermX3Application;
import taltalix.x3.CTermX3Manager;

/**
 * The constructor is private, so instances come only from newInstance, which runs the constructor,
 * then init, then threadStart in that order.
 */
public class CTermSessTerminal extends CTermSessThread {
	/**
	 * Format strings for CStringFacilities.sprintf; LABEL_CREATED takes the session description,
	 * and LABEL_DETROYED takes a duration and then a description.
	 */
	final static String LABEL_CREATED = "TERM SESSION CREATED\u00ef\u00bf\u00bd\n%s";
	final static String LABEL_DETROYED = "TERM SESSION DESTROYED\u00ef\u00bf\u00bdduration=[%s]\n%s";

	final static String LABEL_SESSIONNUM = "SessionNum";
	final static String LABEL_CREATION_DATE = "CreationDate";
	final static String LABEL_CREATION_HOUR = "CreationHour";
	final static String LABEL_ELAPSEDTIME = "Elapsed time";

	/**
	 * Element and attribute names written by addDescrInDom.
	 */
	final static String TAG_SESSION = "session";
	final static String TAG_SESSIONNUM = "num";
	final static String TAG_CREATION_DATE = "date";
	final static String TAG_CREATION_HOUR = "hour";
	final static String TAG_DURATION_SINCE = "since";

	final static String TAG_INETADDRESS = "ip";
	final static String TAG_TERMID = "termId";
	final static String TAG_X3KEY = "x3Key";
	final static String TAG_RECONNECT = "reconnect";

	/**
	 * The four managers stay null until init and connect run, and clearReferences sets them back
	 * to null, so the accessors below return null after close.
	 */
	private CTermEvtManager pEvtMgr;
	private CTermWinManager pWinMgr;
	private CTermX3Manager pX3Mgr;
	/**
	 * A new connection manager is created on every connect, and disconnect sets this field back to
	 * null.
	 */
	private CTermConnManager pConnMgr;

	private CTermSessMonitor pSessMonitor;
	/**
	 * The address is taken once from the first connection in init; reconnect does not update it,
	 * so later logs and checks still use the first address.
	 */
	private String pReconnectIPAddress;
	private String pReconnectTerminalID;

	/**
	 * Creation time in epoch milliseconds; it is the basis for the creation date, the hour and the
	 * elapsed duration.
	 */
	private long pTimeCreating;
	private boolean pDisplaySolutions;
	/**
	 * Only this zero or non-zero value is tested by reconnectTermIDWait, so resetting it to zero
	 * ends the wait.
	 */
	private long pPendingStartWaitTERMID;// Millis à partir duquel on est en attente de TERMID, 0 sinon

	/**
	 * Set from a stop reply in threadLoop and appended to the goodbye text in close.
	 */
	private String pCloseSessionUserMsg;
	private CTermSessStatus pStatusObject;
	/**
	 * Set by destroy; in the shown code it is only read in close's trace.
	 */
	private boolean pDestroy;
	/**
	 * Activity log key built in the constructor, for example "Sess12" for session id 12.
	 */
	private String pActLogId;

	// =====================================================================================================================
	// Constructeur - Initialisations
	// =====================================================================================================================

	private CTermSessTerminal(CTermContext aContext) throws Exception {
		super("Session", aContext);
		pEvtMgr = null;
		pWinMgr = null;
		pX3Mgr = null;
		pConnMgr = null;
		pSessMonitor = null;

		pCloseSessionUserMsg = null;
		pStatusObject = null;
		pDestroy = false;
		pTimeCreating = System.currentTimeMillis();
		pReconnectIPAddress = null;
		pReconnectTerminalID = null;
		pDisplaySolutions = true;
		pPendingStartWaitTERMID = 0;

		// The session is registered on the context before init builds any manager.
		aContext.setSessTerminal(this);
		pActLogId = new StringBuilder("Sess").append(aContext.getSessionId()).toString();
	}

	private void init(CConnServer aConnServer) throws Exception {
		// The status object must exist before reconnectTermIDWaitInit, because that method calls
		// statusCanWaitTermId on it.
		pStatusObject = new CTermSessStatus(this);
		pReconnectIPAddress = aConnServer.getInetAddress().getHostAddress();

		if (traceOn()) {
			final String wMsg = new StringBuilder("New session terminal[")
					.append(getSessionId())
					.append("] - Ip[")
					.append(pReconnectIPAddress)
					.append("] - ReconnectMode[")
					.append(getCtx().getSessReconnectMode())
					.append("]")
					.toString();
			toConsole(wMsg);
			traceWriteTitle(wMsg);
			traceBeginStep("New terminal");
		}

		// The event manager must be built before connect, because connect wires the event
		// manager's listener to the new connection manager.
		pEvtMgr = new CTermEvtManager(this);
		pWinMgr = new CTermWinManager(this);
		pX3Mgr = new CTermX3Manager(this);

		// connect builds the connection manager, and only afterwards does startConnServer begin
		// reading on the socket, so incoming data already has a listener.
		connect(aConnServer);
		startConnServer(aConnServer);

		// The welcome text is sent as soon as the connection is running, before any window is
		// drawn.
		pConnMgr.sendSessionUserMessage(getResources().getUserMsg("sess.welcome", webAppGetVersNum(), webAppGetVersPatch()));
		getLog().logLine(this, CStringFacilities.sprintf(LABEL_CREATED, toStringDescr()));

		// Attente TERMID à la connection
		reconnectTermIDWaitInit();
		// Asking the terminal for its VT report leads to a VT report session event, which
		// processEventVtReport checks.
		if (getConfig().getSessCheckTermMode()) {
			getConnectionMgr().sendAskForVtReport();
		}
		if (traceOn())
			traceEndStep();
	}

	@Override
	public void clearReferences() {
		// The context is read before the superclass call, so this same context can still be
		// cleared after super.clearReferences has run.
		final CTermContext wCtx = getCtx();
		super.clearReferences();

		pEvtMgr = null;
		pWinMgr = null;
		pX3Mgr = null;
		pConnMgr = null;
		pSessMonitor = null;
		if (wCtx != null)
			wCtx.clearReferences();
	}

	/**
	 * A null connection is ignored; the connection takes this session's tracer before it is
	 * started.
	 */
	private void startConnServer(CConnServer aConnServer) {
		if (aConnServer != null) {
			if (aConnServer.getTracer() != getITracer())
				aConnServer.setTracer(getITracer());
			aConnServer.startConn();
		}
	}

	private void connect(CConnServer aConnServer) throws Exception {
		if (traceOn())
			traceBeginStep("Connect session");
		// Each call replaces the connection manager and the session monitor with new instances.
		pConnMgr = new CTermConnManager(this, aConnServer);
		pSessMonitor = new CTermSessMonitor(this);

		// Connecter Open Window Monitor et listener EvtManager
		pEvtMgr.setEvtCnxListener(pConnMgr.getConnSender());
		pConnMgr.setConnListener(pEvtMgr.getEvtCnxListener());
		if (traceOn())
			traceEndStep();
	}

	/**
	 * Stops the monitor first, then optionally sends a last user message, then closes the
	 * connection manager and notifies the current window. The returned server connection is passed
	 * to pConnMgr.close with the flag, and the reconnect path uses false to keep it for another
	 * session. The method returns null when there was no connection manager.
	 */
	private CConnServer disconnect(boolean aCloseConnServer, String aUserMessage) throws Exception {
		CConnServer wConnServer = null;
		if (traceOn())
			traceBeginStep("Disconnect session");

		if (pSessMonitor != null) {
			if (traceOn())
				traceWrite("Close session monitor");
			pSessMonitor.threadEnd();
			pSessMonitor = null;
		}
		if (pConnMgr != null) {
			if (traceOn())
				traceWrite("Close connection manager");
			// Fermer connection et arrêter le thread d'écoute
			if (aUserMessage != null)
				pConnMgr.sendSessionUserMessage(aUserMessage);
			wConnServer = pConnMgr.close(aCloseConnServer);
			pConnMgr = null;
		}
		// The window manager is not cleared here, so the window on top keeps its state and is told
		// that the terminal went away.
		final CTermWindow wCurWin = getWindowsMgr().windowPeek();
		if (wCurWin != null)
			wCurWin.onSessionDisconnect();
		if (traceOn())
			traceEndStep();
		return wConnServer;
	}

	// =====================================================================================================================
	// Reconnection
	// =====================================================================================================================
	public void reconnect(CConnServer aConnServer, String aDisconnectMessage) throws Exception {
		assertNotNull(aConnServer);

		if (traceOn()) {
			final String wMsg = new StringBuilder("Reconnect from CConnServer - sessionNum [")
					.append(getSessionId())
					.append("]")
					.toString();
			toConsole(wMsg);
			traceBeginStep(wMsg);
		}

		StringBuilder sb = new StringBuilder()
				.append(getCtx().getSessReconnectMode()).append(';')
				.append(statusGetLabel());
		if (aDisconnectMessage != null)
			sb.append(';').append(aDisconnectMessage);
		logActInfo("Reconnect", sb.toString());

		// Deconnecter Open Window Monitor de l'ancienne connection
		disconnect(true, aDisconnectMessage);

		// Connecter Open Window Monitor et listener EvtManager
		connect(aConnServer);

		// Ouvrir une fenêtre de reconnection
		pWinMgr.pushMsgBoxReconnected();

		final CTermWindow wCurWin = getWindowsMgr().windowPeek();
		if (wCurWin != null)
			wCurWin.onSessionReconnect();

		// A full redraw is needed because the new terminal has none of the old screen content.
		getWindowsMgr().sendScreen();
		if (getConfig().getSessCheckTermMode())
			getConnectionMgr().sendAskForVtReport();
		if (traceOn())
			traceEndStep();
	}

	// =====================================================================================================================
	// Méthodes essentielles
	// =====================================================================================================================
	@Override
	protected boolean threadLoop() throws Exception {
		// Thread loop: Attente d'événements
		boolean wStopSession = false;

		// popEvent may return null; a null event is skipped, but the terminal-id timeout is still
		// checked on every pass.
		final CTermEvent wEvt = getEventsMgr().popEvent(); // Pop an event

		// While a terminal id is awaited and the timeout has not passed, only session events are
		// handled, and other events are only traced. Once the timeout passes, the wait is cleared
		// and the first window is opened.
		if (reconnectTermIDWait()) {
			// Attente TERMID à la connection
			if (reconnectTermIDWaitCheck()) {
				if (wEvt != null) {
					if (wEvt.isSessionEvent())
						processEvent((CTermEventSess)wEvt);
					else {
						if (traceOn())
							traceWrite("Session waiting for TERMID - Event not processed [" + wEvt.getIdLabel() + "]");
					}
				}
			} else
				reconnectTermIDWaitStop(true);

		} else {
			if (wEvt != null) {
				if (traceOn())
					traceBeginStep("Session - Process new event");

				// Each event type has one handler; an event that matches no type is reported
				// through errPost.
				if (wEvt.isWindowEvent())
					// Distribute the event to the current window that is in charge to process it
					getWindowsMgr().processEvent((CTermEventWin)wEvt);
				else if (wEvt.isSessionEvent())
					processEvent((CTermEventSess)wEvt);
				else if (wEvt.isX3Event())
					getX3Mgr().processEvent((CTermEventX3)wEvt);
				else
					errPost("Unknown event type");

				// The reply is read after the handler has run. A stop request wins over an X3
				// action, and its message is kept for the goodbye text built in close.
				final CTermEvtReply wEvtReply = wEvt.getReply();
				if (wEvtReply != null) {
					wStopSession = wEvtReply.hasStopSession();
					if (wStopSession)
						pCloseSessionUserMsg = wEvtReply.getStopSessionMsg();
					else if (wEvtReply.hasX3Action())
						getX3Mgr().processEventReply(wEvtReply);
				}

				// The screen is sent only when the window manager reports a change.
				if (getWindowsMgr().needsRedraw())
					getWindowsMgr().sendScreen();

				if (traceOn())
					traceEndStep();
			}
		}
		// True tells the thread loop to stop, which then leads to threadRunEnd and close.
		return wStopSession;
	}

	// =====================================================================================================================
	// Traitement des événements session
	// =====================================================================================================================
	public boolean processEvent(CTermEventSess aEvent) throws Exception {
		// Routes a session event by kind. Unknown kinds are only traced, and the result is true
		// for every kind.
		if (traceOn())
			traceBeginStep(new StringBuilder("Process session event [").append(aEvent.getIdLabel()).append("]").toString());

		if (aEvent.isReconnectEvent()) { // Reconnection
			processEventReconnectSession(aEvent);

		} else if (aEvent.isStopEvent()) { // Arrêt de la session
			processEventStopSession(aEvent);

		} else if (aEvent.isSetPendingEvent()) { // Mise en attente de la session
			processEventPendingSession(aEvent);

		} else if (aEvent.isLoadParamsEvent()) {
			processEventLoadParams(aEvent);

		} else if (aEvent.isVTReport()) { // Client VT Report
			processEventVtReport(aEvent);

		} else if (aEvent.isVoiceMsg()) { // Message vocal
			processEventVoiceMsg(aEvent);

		} else {
			if (traceOn())
				traceWrite("Unprocessed event");
		}
		if (traceOn())
			traceEndStep();
		return true;
	}

	protected void processEventStopSession(CTermEventSess aEvent) throws Exception {
		// For a stop event, the first parameter is the user message to show.
		processEventStopSession(aEvent, aEvent.isStopEvent() ? aEvent.getFirstParamStr() : null);
	}

	/**
	 * Does not stop anything directly. It sets a stop flag on the event's reply, which threadLoop
	 * reads after the handler returns. A null message is stored as an empty string, so close still
	 * appends a line break after the goodbye text.
	 */
	protected void processEventStopSession(CTermEventSess aEvent, String aUserMsg) throws Exception {
		if (traceOn()) {
			traceBeginStep("Process stop session event");
			traceWrite(aUserMsg);
		}
		logActInfo("AskStop", CMiscUtils.str2LogMsg(aUserMsg));
		aEvent.createReply().setStopSession(true, aUserMsg == null ? "" : aUserMsg);
		if (traceOn())
			traceEndStep();
	}

	protected void processEventPendingSession(CTermEventSess aEvent) throws Exception {
		if (traceOn()) {
			traceBeginStep("Process set pending session event");
			toConsole(new StringBuilder("processEventPendingSession [").append(getSessionId()).append("]").toString());
		}
		// With a null message, disconnect sends nothing and the activity log gets a fixed text
		// instead.
		final String wUserMsg = aEvent.isSetPendingEvent() ? aEvent.getFirstParamStr() : null;
		// The connection is closed, but the session thread and its windows remain. The status
		// becomes pending rather than closed, so the session is not removed from the sessions
		// manager and can be reconnected later.
		disconnect(true, wUserMsg);
		logActInfo("Disconnect", wUserMsg == null ? "Set pending session" : CMiscUtils.str2LogMsg(wUserMsg));
		statusSetPending();
		if (traceOn())
			traceEndStep();
	}

	// ---------------------------------------------------------------------------
	// Traitement de la valeur du terminal VT de l'application
	// ---------------------------------------------------------------------------
	protected void processEventVtReport(CTermEventSess aEvent) throws Exception {
		if (traceOn())
			traceBeginStep("Process client VT Report");

		// The first parameter is the protocol number reported by the terminal; null means that no
		// report arrived.
		final Integer wTermProtocol = aEvent.getFirstParamInteger();
		logActInfo("VtReport", wTermProtocol == null ? "No report" : wTermProtocol.toString());

		if (wTermProtocol != null) {
			if (traceOn())
				traceWrite(new StringBuilder("TerminalProtocol=").append(wTermProtocol.toString()).toString());
			// The reported mode is stored on the context whether or not it matches the session
			// mode.
			getCtx().vtSetReportTerminalMode(CTermVTLoadCfgAbstract.numToProtocol(wTermProtocol));

			final Integer wSessionProtocol = CTermVTLoadCfgAbstract.protocolToNum(getCtx().vtGetMode());
			if ((wSessionProtocol != null)) {
				if (traceOn())
					traceWrite(new StringBuilder("SessionProtocol=").append(wSessionProtocol.toString()).toString());
				// The check runs only when terminal mode checking is configured. A mismatch queues
				// the VTSELECT local window so the user can choose a mode.
				if (getConfig().getSessCheckTermMode()
						&& !CTermVTLoadCfgAbstract.checkProtocol(wSessionProtocol, wTermProtocol)) {
					if (traceOn())
						traceWrite("Terminal and session protocol do not match.");
					pEvtMgr.pushOpenLocalWindowEvent("VTSELECT", false, true);
				}
			}
		} else {
			if (traceOn())
				traceWrite("No report received by server");
		}
		if (traceOn())
			traceEndStep();
	}

	// ---------------------------------------------------------------------------
	// Envoie d'un message vocal
	// ---------------------------------------------------------------------------
	protected void processEventVoiceMsg(CTermEventSess aEvent) {
		// The first parameter is sent unchanged over the connection and also written to the
		// activity log.
		final String wMsg = aEvent.getFirstParamStr();
		if (traceOn()) {
			traceBeginStep("Process voice message");
			traceWrite(new StringBuilder("Msg[").append(wMsg.toString()).append("]").toString());
		}
		logActInfo("VtVoiceMsg", CMiscUtils.str2LogMsg(wMsg.toString()));
		pConnMgr.sendString(wMsg);

		if (traceOn())
			traceEndStep();
	}

	// ---------------------------------------------------------------------------
	// Demande de reconnection: Changement de connection socket pour celui de la session cible (paramètre)
	// ---------------------------------------------------------------------------
	protected void processEventReconnectSession(CTermEventSess aEvent) throws Exception {
		try {
			// Param (CTermEventSess) = CTermSessTerminal - Session qui doit être reconnectée
			// this = CTermSessTerminal - Connection socket à déconnecter et à renvoyer
			if (traceOn())
				traceBeginStep("Process reconnect session event");

			final Object wParam = aEvent.getFirstParam();
			if (wParam != null) {
				CConnServer wConnServer = null;
				CTermSessTerminal wSessToReconnect = null;

				if (wParam instanceof CTermSessTerminal) {
					// ====================================================
					// Cas d'un événement CTermSessTerminal
					// ====================================================
					statusSetWaitClose();
					wSessToReconnect = (CTermSessTerminal)wParam;
					if (traceOn())
						traceWrite(new StringBuilder("SessionToReconnect[")
								.append(wSessToReconnect.getSessionId())
								.append("]-Status[")
								.append(wSessToReconnect.statusGetLabel())
								.append("]-IP[")
								.append(wSessToReconnect.reconnectIPGet())
								.append("]")
								.toString());

					// Vérifier que la session à reconnecter a la main sur son socket
					if (!wSessToReconnect.reconnectHasSocketOpen()) {
						if (traceOn())
							traceWrite("Session to reconnect - Socket not open - Reconnection proceeds");
						// False detaches the server connection without closing it, so it can be
						// given to the other session.
						wConnServer = disconnect(false, null);
						assertNotNull(wConnServer);
						wSessToReconnect.reconnect(wConnServer, null);
						// The target starts the connection, so the connection takes the target's
						// tracer.
						wSessToReconnect.startConnServer(wConnServer);
						processEventStopSession(aEvent, "Connection has been used to reconnect a pending session");

					} else { // Rien à faire, la session à reconnecter utilise et conserve son socket
						if (traceOn())
							traceWrite("Session to reconnect - Socket open - Reconnection canceled");

						// Builds the label for the busy message, for example mode M with terminal
						// id T7 gives "M/T7". In a mode other than TERMID or X3USER the label is
						// only "M/".
						final StringBuilder wID = new StringBuilder(getCtx().getSessReconnectMode()).append("/");
						if (getCtx().isSessReconnectModeTERMID())
							wID.append(wSessToReconnect.reconnectTermIDGetLib());
						else if (getCtx().isSessReconnectModeX3USER())
							wID.append(wSessToReconnect.reconnectX3UserGetKeyLib());

						processEventStopSession(aEvent,
								getResources().getUserMsg("sess.closebusy",
										wID.toString(),
										wSessToReconnect.statusGetLabel(),
										wSessToReconnect.reconnectIPGet()));
					}
				} else if (wParam instanceof CConnServer) {
					// ====================================================
					// Cas d'un événement CConnServer
					// ====================================================
					wSessToReconnect = this;
					if (traceOn())
						traceWrite(new StringBuilder("SessionToReconnect[")
								.append(wSessToReconnect.getSessionId())
								.append("]-Status[")
								.append(this.statusGetLabel())
								.append("]").toString());

					wConnServer = (CConnServer)wParam;
					// The message tells the old terminal which address took its session.
					final String wUserMsg = getResources().getUserMsg("sess.disconnectip", this.reconnectIPGet());
					this.reconnect(wConnServer, wUserMsg);
					startConnServer(wConnServer);

				} else {
					errPostMsg(new StringBuilder("Unprocessed parameter class [")
							.append(wParam.getClass().getName())
							.append("]")
							.toString());
				}
				// The target is set active in both branches; this also resets the activity count
				// of its new connection manager.
				wSessToReconnect.statusSetActive();
			}
		} catch (Exception e) {
			logActErr("Reconnect", "Error", e);
			throw e;
		}
		if (traceOn())
			traceEndStep();
	}

	// ---------------------------------------------------------------------------
	// Traitement d'un événement de chargement de paramètres de connexion
	// ---------------------------------------------------------------------------
	protected void processEventLoadParams(CTermEventSess aEvent) throws Exception {
		if (traceOn())
			traceBeginStep("Process load parameters session event");
		// During the terminal-id wait, the parameters are first used to look for a session to
		// reconnect. Otherwise they are applied directly to this session.
		final CTermSessParamLoad wParam = (CTermSessParamLoad)aEvent.getFirstParam();
		if (wParam != null) { // Recevoir un paramètre
			if (reconnectTermIDWait()) { // Reconnection possible
				reconnectByTermID(wParam);

			} else {
				processLoadParams(wParam);
			}
		} else {
			if (traceOn())
				traceWrite("Null CTermSessParamLoad");
		}
		if (traceOn())
			traceEndStep();
	}

	/**
	 * Applies the VT mode and the X3 trace settings whenever they are present. The result is true
	 * only when an X3 application is given; in that case open windows and the X3 client are
	 * closed, the application and optional logon are set, and SOLUTIONS then LOGON are queued.
	 * Exceptions are logged and give false.
	 */
	protected boolean processLoadParams(CTermSessParamLoad aParams) {
		boolean wOk = false;
		if (traceOn())
			traceBeginStep("Load session parameters");

		try {
			// Mode VT
			if (aParams.hasTermVT())
				getCtx().vtSetMode(aParams.getTermVT());

			// Trace X3
			if (aParams.checkX3TraceInfo()) {
				if (aParams.getTraceOn())
					getCtx().traceCliModify(aParams.getTraceHost(), aParams.getTracePort(), aParams.getTraceLevel());
				else
					getCtx().traceCliClose();
			}
			final CTermX3Application wX3App = aParams.getX3Application();
			if (wX3App != null) {
				pWinMgr.windowCloseAll();
				pX3Mgr.adxCliClose();

				pX3Mgr.setX3Application(wX3App);
				if (aParams.checkX3LogonInfo())
					pX3Mgr.setLogon(aParams.getX3User(), aParams.getX3Pwd(), aParams.getX3Lang());
				// Queued events are dropped first, so the two local windows queued below are the
				// next events the loop handles.
				pEvtMgr.clearEvents();
				pEvtMgr.pushOpenLocalWindowEvent("SOLUTIONS", false, false);
				pEvtMgr.pushOpenLocalWindowEvent("LOGON", false, true);
				// The flag from the parameters replaces the true value that gotoFirstWindow set
				// before calling this method.
				pDisplaySolutions = aParams.getDisplaySolutions();
				wOk = true;
			}

		} catch (Exception e) {
			final String wMsg = "Error processing user parameters";
			if (traceOn())
				traceWrite(wMsg, e);
			getLog().logErr(this, wMsg, e);
		}

		if (traceOn())
			traceEndStep();
		return wOk;
	}

	// =====================================================================================================================
	// Ouverture et fermeture de la session
	// =====================================================================================================================
	@Override
	public void threadRunBegin() throws Exception {
		// Runs on the session thread before the first loop pass. During the terminal-id wait it
		// only sends the waiting splash screen; otherwise it opens the first window.
		super.threadRunBegin();
		statusSetActive();
		if (reconnectTermIDWait()) // Splash attente TERMID
			getWindowsMgr().sendScreen(CTermWindowSplash.getSplashTERMIDReconnect(this));
		else // Va aller sur solutions ou Auto-logon
			gotoFirstWindow();
	}

	/**
	 * If the configured X3 application is valid, it is loaded as parameters and auto-connection is
	 * tried. Otherwise, or on failure, the SOLUTIONS window is queued, for example when the
	 * configuration has no valid application or loading throws.
	 */
	private void gotoFirstWindow() {
		if (traceOn())
			traceBeginStep("gotoFirstWindow");
		// Reset to true on every entry; processLoadParams may then replace it with the value from
		// its parameters.
		pDisplaySolutions = true;

		boolean wCnxAuto = false;
		try {
			final CTermConfigSelectX3App wX3App = getCtx().getSelectX3Appli();
			if (wX3App.isValid()) {
				if (traceOn()) {
					traceBeginStep("X3-Application found into configuration");
					traceWrite(wX3App.toStringDescr());
				}
				wCnxAuto = processLoadParams(new CTermSessParamLoad(this, wX3App, false));
				traceEndStep();

			} else if (traceOn())
				traceBeginStep("No X3-Application found into configuration");

		} catch (Exception e) {
			if (traceOn())
				traceWrite("Error loading X3 application from config", e);
			getLog().logErr(this, "Error loading X3 application from config", e);
		}

		// The solutions window is the fallback whenever auto-connection from the configuration did
		// not succeed, including after an error.
		// Pending events are kept: a VTSELECT asked by an early VT report opens over it.
		if (!wCnxAuto)
			getEventsMgr().pushOpenLocalWindowEvent("SOLUTIONS", false, true);
		if (traceOn())
			traceEndStep();
	}

	@Override
	public void threadRunEnd(boolean aOk) {
		// The superclass runs first; close then sends the goodbye or error text to the terminal
		// and releases every manager.
		super.threadRunEnd(aOk);
		close(aOk, true); // la session peut envoyer l'exception qui l'a bloqué.
	}

	@Override
	protected synchronized void threadStop(Exception aExcep) {
		super.threadStop(aExcep);
	}

	@Override
	public void threadStart() throws Exception {
		// Once the thread has started, it logs for example "OK;Reconnection;NONE" when the
		// reconnect mode is null or empty.
		super.threadStart();
		final StringBuilder wSB = new StringBuilder();
		wSB.append("OK").append(';').append("Reconnection").append(';');
		final String mode = getCtx().getSessReconnectMode();
		wSB.append(mode == null || mode.isEmpty() ? "NONE" : mode);
		logActInfo("Open", wSB.toString());
	}

	/**
	 * Setting the close status removes the session from the sessions manager before teardown, so
	 * no reconnection can find it. A goodbye text is sent only when aSendMsg is true and a
	 * connection manager exists. Then the monitor, connection, event, window and X3 managers are
	 * closed in that order, and references are cleared last.
	 */
	private void close(boolean aOk, boolean aSendMsg) {
		logActInfo("Close", aOk ? "" : "Close on error");
		if (traceOn()) {
			toConsole(new StringBuilder("Begin close session [").append(getSessionId()).append("]").toString());
			traceBeginStep(new StringBuilder("Close terminal - Id[")
					.append(getSessionId())
					.append("]  - Destroy[")
					.append(pDestroy)
					.append("]")
					.toString());
			traceWrite(new StringBuilder("Status[").append(statusGetLabel()).append("]").toString());
		}
		statusSetClose();
		if (pConnMgr != null && aSendMsg) {
			String wErr;
			final StringBuilder wMsg = new StringBuilder();
			// For a stop exception with a null or empty message, the simple class name is shown
			// instead, for example "IllegalStateException".
			if (getStopException() != null) {
				wErr = getStopException().getMessage();
				if (wErr == null || wErr.length() == 0)
					wErr = getStopException().getClass().getSimpleName();
				wMsg.append(getResources().getUserMsg("win.splash.quitko", wErr));

			} else {
				wMsg.append(getResources().getUserMsg("win.splash.quitok"));
				if (pCloseSessionUserMsg != null)
					wMsg.append("\r\n").append(pCloseSessionUserMsg);
			}
			pConnMgr.sendSessionUserMessage(wMsg.toString());
		}
		if (pSessMonitor != null) {
			if (traceOn())
				traceWrite("Close session monitor");
			pSessMonitor.threadEnd();
		}
		// True also closes the underlying server connection.
		if (pConnMgr != null)
			pConnMgr.close(true);
		if (pEvtMgr != null)
			pEvtMgr.close();
		if (pWinMgr != null)
			pWinMgr.close();
		if (pX3Mgr != null)
			pX3Mgr.close();

		getLog().logLine(this, "CLOSE TERMINAL");
		if (traceOn()) {
			traceEndStep();
			toConsole(new StringBuilder("End close session [").append(getSessionId()).append("]").toString());
		}
		getCtx().traceCliDestroy();
		// After this call, the manager accessors return null.
		clearReferences();
	}

	// =====================================================================================================================
	// Destruction de la session
	// =====================================================================================================================
	public synchronized void destroy(String why) {
		if (traceOn()) {
			traceBeginStep("Destroy terminal");
			traceWrite(why);
		}
		logActInfo("Destroy", why);

		pDestroy = true;
		if (!threadContinue()) {
			if (traceOn())
				traceWrite("Terminal is being closed");

		} else {
			threadEnd();
		}
		if (traceOn())
			traceEndStep();
	}

	// =====================================================================================================================
	// Accesseurs
	// =====================================================================================================================
	public CTermEvtManager getEventsMgr() {
		return pEvtMgr;
	}

	public CTermWinManager getWindowsMgr() {
		return pWinMgr;
	}

	public CTermX3Manager getX3Mgr() {
		return pX3Mgr;
	}

	public CTermConnManager getConnectionMgr() {
		return pConnMgr;
	}

	public boolean displaySolutions() {
		return pDisplaySolutions;
	}

	/**
	 * Safe to call after close, when the X3 manager is null; it then returns false.
	 */
	public boolean isAdxCliOpen() {
		return pX3Mgr != null && pX3Mgr.adxCliIsOpen();
	}

	// =====================================================================================================================
	// Infos
	// =====================================================================================================================
	public CLDomElement addDescrInDom(CLDomElement aNodeParent) {
		CLDomElement wElmtSession;
		CLDomDocument wDoc;

		wDoc = aNodeParent.getOwnerDocument();
		wElmtSession = wDoc.createElement(TAG_SESSION);
		aNodeParent.appendChild(wElmtSession);
		wElmtSession.setAttribute(TAG_SESSIONNUM, this.getSessionId());
		wElmtSession.setAttribute(TAG_CREATION_DATE, getCreationDate());
		wElmtSession.setAttribute(TAG_CREATION_HOUR, this.getCreationHour());
		wElmtSession.setAttribute(TAG_DURATION_SINCE, this.getDurationStr());

		wElmtSession.setAttribute(TAG_RECONNECT, this.getCtx().getSessReconnectMode());
		wElmtSession.setAttribute(TAG_INETADDRESS, pReconnectIPAddress);
		wElmtSession.setAttribute(TAG_TERMID, reconnectTermIDGetLib());
		wElmtSession.setAttribute(TAG_X3KEY, reconnectX3UserGetKeyLib());

		return wElmtSession;
	}

	public String getCreationDateX3Fmt() {
		// Uses the X3 date format, while getCreationDate below uses CStringFacilities' format.
		return CXDateTime.time2StrAAAAMMJJ(pTimeCreating);
	}

	public String getCreationDate() {
		return CStringFacilities.time2StringAAAAMMJJ(pTimeCreating);
	}

	public String getCreationHour() {
		return CStringFacilities.time2StringHHMMSS(pTimeCreating);
	}

	public String getDurationStr() {
		// Recomputed on each call from the current clock, so two calls give different values.
		return CStringFacilities.time2StringMMSSmmm(System.currentTimeMillis() - pTimeCreating);
	}

	// =====================================================================================================================
	// Reconnection de session: Méthodes de gestion
	// =====================================================================================================================
	public boolean reconnectSetPendingEnabled() {
		if (getCtx().hasSessReconnectMode()) {
			if (getCtx().isSessReconnectModeIP())
				return true;
			else if (getCtx().isSessReconnectModeTERMID())
				return reconnectTermIDHas();
			else if (getCtx().isSessReconnectModeX3USER())
				return isAdxCliOpen();
			else
				return false;
		}
		return false;
	}

	// Méthode de gestion IP
	public String reconnectIPGet() {
		return pReconnectIPAddress;
	}

	public boolean reconnectIPCheck(String aIncommingIP) {
		// Exact, case-sensitive match against the address of the first connection.
		return pReconnectIPAddress.equals(aIncommingIP);
	}

	// Méthode de gestion TERMID
	private void reconnectTermIDWaitInit() {
		// Example: in TERMID mode with a fresh status, the wait starts at the current time. A
		// pending or wait-pending session, or any other mode, stores zero, which means no wait.
		if (statusCanWaitTermId() == false && getCtx().isSessReconnectModeTERMID())
			pPendingStartWaitTERMID = System.currentTimeMillis();
		else
			pPendingStartWaitTERMID = 0;
	}

	private void reconnectTermIDWaitStop(boolean aGotoFirstWindow) {
		if (traceOn())
			traceWrite(new StringBuilder("reconnectTermIDWaitStop - GotoFirstWindow[").append(aGotoFirstWindow).append("]").toString());
		// Clearing the start time ends the wait at once, so threadLoop resumes normal dispatch on
		// its next pass.
		pPendingStartWaitTERMID = 0;
		if (aGotoFirstWindow)
			gotoFirstWindow();
	}

	private boolean reconnectTermIDWait() {
		return pPendingStartWaitTERMID != 0;
	}

	private boolean reconnectTermIDWaitCheck() {
		// Example: with a timeout of 30000 ms and a wait started at time T, the result is true up
		// to T+29999 and false from T+30000.
		return System.currentTimeMillis() - pPendingStartWaitTERMID < getConfig().getSessionTermIDTimeout();
	}

	public String reconnectTermIDGet() {
		return pReconnectTerminalID;
	}

	public String reconnectTermIDGetLib() {
		// "NONE" stands in for a missing id in descriptions and messages.
		return pReconnectTerminalID == null ? new String("NONE") : pReconnectTerminalID;
	}

	public boolean reconnectTermIDHas() {
		// An empty id counts as no id, the same as null.
		return pReconnectTerminalID != null && pReconnectTerminalID.length() != 0;
	}

	public void reconnectTermIDSet(String aTermID) {
		pReconnectTerminalID = aTermID;
		if (traceOn()) {
			traceWrite(new StringBuilder("Set TERMID=").append(pReconnectTerminalID).toString());
			toConsole(new StringBuilder("Set session TERMID - SessionNum[")
					.append(getSessionId())
					.append("] - TermID[")
					.append(pReconnectTerminalID)
					.append("]")
					.toString());
		}
	}

	public boolean reconnectTermIDCheck(String aTermID) {
		// Case-insensitive, so "t01" matches a stored "T01". The result is false when no id is
		// stored or the argument is null.
		if (reconnectTermIDHas() && aTermID != null) {
			return pReconnectTerminalID.equalsIgnoreCase(aTermID);
		} else
			return false;
	}

	// Méthode de gestion X3USER
	public String reconnectX3UserGetKey() {
		// Key of the form user/language, for example "ADMIN/ENG", or an empty string when the X3
		// client is closed.
		if (isAdxCliOpen())
			return new StringBuilder(pX3Mgr.getIxvodexContext().getX3UserId())
					.append('/').append(pX3Mgr.getIxvodexContext().getX3Language())
					.toString();
		else
			return new String();
	}

	public String reconnectX3UserGetKeyLib() {
		if (isAdxCliOpen())
			return reconnectX3UserGetKey();
		else
			return new String("NONE");
	}

	public boolean reconnectX3UserCheck(String aX3User, String aX3Lang) {
		// Both user and language are compared without case; the result is false when the X3 client
		// is closed.
		if (isAdxCliOpen()) {
			return pX3Mgr.getIxvodexContext().getX3UserId().equalsIgnoreCase(aX3User)
					&& pX3Mgr.getIxvodexContext().getX3Language().equalsIgnoreCase(aX3Lang);
		} else
			return false;
	}

	public boolean reconnectX3UserCheckPwd(String aPwd) {
		if (isAdxCliOpen() && aPwd != null) {
			// Exact comparison with the stored password; the result is false when the client is
			// closed or the argument is null.
			return pX3Mgr.getIxvodexContext().getX3Password(false).equals(aPwd);
		} else
			return false;
	}

	/**
	 * If the parameters carry a terminal id, the sessions manager is asked for a session with that
	 * id. When none is found, the parameters load into this session, the id is stored, and the
	 * wait ends. The first window opens only when no X3 application is given, since
	 * processLoadParams has already queued windows otherwise. When a session is found, a reconnect
	 * event for it is queued and later handled here by processEventReconnectSession.
	 */
	protected void reconnectByTermID(CTermSessParamLoad aParam) throws Exception {
		if (traceOn())
			traceBeginStep("reconnectByTermID");

		if (aParam != null) {
			CTermSessTerminal wSess = null;
			String wTermID;

			if (aParam.hasTermID()) {
				wTermID = aParam.getTermID();
				wSess = getCtx().getSessionsManager().sessionGetByTermId(this, wTermID);
			} else if (traceOn())
				traceWrite("No TERMID received");

			if (wSess == null) {
				// Aucune session à reconnecter: chargement des paramètres
				processLoadParams(aParam);
				// The id is stored even if the parameters had none, in which case it becomes null
				// and reconnectTermIDHas stays false.
				reconnectTermIDSet(aParam.getTermID());
				// Aller sur la première fenêtre si aucune application X3 n'est fournie
				reconnectTermIDWaitStop(aParam.getX3Application() == null);

			} else { // Session trouvée: reconnection
				reconnectTermIDWaitStop(false);
				getEventsMgr().pushSessionReconnectEvent(wSess);
			}
		}
		if (traceOn())
			traceEndStep();
	}

	// Vérification de l'ouverture du socket
	private boolean reconnectHasSocketOpen() {
		// Only active or wait-active sessions can hold an open socket; any exception from the
		// check counts as closed.
		try {
			if (!(statusIsActive() || statusIsWaitActive()))
				return false;
			else
				return getConnectionMgr() != null && getConnectionMgr().checkSocket();
		} catch (Exception e) {
			return false;
		}
	}

	// =====================================================================================================================
	// Statut de la session
	// =====================================================================================================================
	public boolean statusCanWaitTermId() {
		// Used with negation in reconnectTermIDWaitInit, so pending sessions never start a
		// terminal-id wait.
		return pStatusObject.isStatusPending() || pStatusObject.isStatusWaitPending();
	}

	public String statusGetLabel() {
		return pStatusObject.getStatusLabel();
	}

	public boolean statusIsWaitActive() {
		return pStatusObject.isStatusWaitActive();
	}

	public boolean statusIsActive() {
		return pStatusObject.isStatusActive();
	}

	public boolean statusIsWaitPending() {
		return pStatusObject.isStatusWaitPending();
	}

	public boolean statusIsPending() {
		return pStatusObject.isStatusPending();
	}

	public boolean statusIsWaitClose() {
		return pStatusObject.isStatusWaitClose();
	}

	public boolean statusIsClose() {
		return pStatusObject.isStatusClose();
	}

	public void statusSetClose() {
		// Removal from the sessions manager is tied to the close status only; the other status
		// setters leave the session registered.
		pStatusObject.setStatus(CTermSessStatus.STATUS_CLOSE);
		getCtx().getSessionsManager().removeSession(this);
	}

	public void statusSetActive() {
		// Resets the connection's activity count before the status changes, so the session is not
		// counted as idle at once.
		if (pConnMgr != null)
			pConnMgr.resetActivity();
		pStatusObject.setStatus(CTermSessStatus.STATUS_ACTIVE);
	}

	public void statusSetPending() {
		pStatusObject.setStatus(CTermSessStatus.STATUS_PENDING);
	}

	public void statusSetWaitPending() {
		pStatusObject.setStatus(CTermSessStatus.STATUS_WAIT_PENDING);
	}

	public void statusSetWaitClose() {
		pStatusObject.setStatus(CTermSessStatus.STATUS_WAIT_CLOSE);
	}

	public void statusSetWaitActive() {
		pStatusObject.setStatus(CTermSessStatus.STATUS_WAIT_ACTIVE);
	}

	public long statusGetTime() {
		return pStatusObject.getTime();
	}

	public int statusGetIndex() {
		return pStatusObject.getIndex();
	}

	// =====================================================================================================================
	// Log
	// =====================================================================================================================
	public void logActErr(String method, String line, Throwable e) {
		// Nothing is logged when the context is gone, as after clearReferences, or when no
		// activity log is configured.
		if (getCtx() != null && getCtx().hasActivityLog()) {
			if (e == null)
				getCtx().getActivityLog().logError(this, pActLogId, logActLine(method, line));
			else
				getCtx().getActivityLog().logError(this, pActLogId, logActLine(method, line), e);
		}
	}

	public void logActInfo(String method, String line) {
		if (getCtx() != null && getCtx().hasActivityLog()) {
			getCtx().getActivityLog().logInfo(this, pActLogId, logActLine(method, line));
		}
	}

	// =====================================================================================================================
	// Log - Méthodes privées
	// =====================================================================================================================
	private String logActLine(String method, String line) {
		final StringBuilder wSB = new StringBuilder();
		wSB.append(pReconnectIPAddress).append(';').append(method);
		return CMiscUtils.str2Log(line, wSB);
	}

	// =====================================================================================================================
	// Constructeur et méthode de chargement pour l'instanciation
	// =====================================================================================================================
	public static CTermSessTerminal newInstance(CTermContext aContext, CConnServer aConnServer) throws Exception {
		CTermSessTerminal sess = null;
		try {
			sess = new CTermSessTerminal(aContext);
			sess.init(aConnServer);
			sess.threadStart();
			return sess;

		} catch (Exception e) {
			if (sess != null) {
				try {
					sess.logActErr("Open", "Error initalizing session", e);
					if (sess.traceOn())
						sess.traceWrite(e);
					// A running thread is only stopped here, and no close or error write follows
					// on this path.
					if (sess.threadIsAlive())
						sess.threadStop();
					else {
						sess.close(false, false);
						if (aConnServer != null) {
							final String msg = sess.getResources().getMsgErr(CTermResources.ERR_SESS_FAILED);
							if (msg != null)
								aConnServer.writeSegment(new CSegmentFlow(aContext.getITracer(), msg.getBytes(Charset.defaultCharset())));
						}
					}
				} catch (Throwable t) {
					sess.logActErr("SesOpen", "Error closing session", t);
				}
			}
			throw e;
		}
	}

}
