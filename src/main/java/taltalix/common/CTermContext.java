/*
 * Holds the per-session state of a terminal session: configuration taken from the server manager,
 * a trace client and the tracer built from it, file locations, language resources, regional
 * settings, a value formatter and the video-terminal setup. The constructor copies the config and
 * local mode from the manager, then initialize builds the trace client, tracer, files and trace
 * object, in that order, before setLang and vtSetMode run, because both write to pTrace. Many
 * getters delegate to the session terminal attached later through setSessTerminal, or to the
 * server manager, so they throw NullPointerException before that terminal is set or after
 * clearReferences. traceCliModify reconfigures the trace client at runtime and copies the
 * resulting state into the adapter config.
 */
package taltalix.common;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.x3.formater.CFormaterFactory;
import com.ixvodex.x3.formater.IFormater;
import com.ixvodex.x3web.world.CX3World;

import taltalix.connection.CTermConnManager;
import taltalix.events.CTermEvtManager;
import taltalix.server.CTermSrvManager;
import taltalix.sessions.CTermSessTerminal;
import taltalix.vt.CTermVTConfig;
import taltalix.win.CTermWinManager;
import taltalix.x3.CTermX3Manager;

public class CTermContext {

	public	static	final	String	VT_100	= "VT100"; 
	
	private	static	final	String	A_TRMSESSION_TRACE_NAME	= "X3TERM";
	/**
	 * Channel name for the tracer that initialize obtains through traceCliNewITracer.
	 */
	private	static	final	String	TRACECLI_X3	= "X3TERM";
	/**
	 * Application name passed to the trace client constructor in traceCliCreate.
	 */
	private	static	final	String	TRACECLI_APPLI	= "X3TERM";
	
	
	private	CTermAdapiConfig	pAdapiConfig	= null;
	private	CTermConfig	pConfig	= null;
	
	/**
	 * Read by displaySolutions; changed only through setExpertMode.
	 */
	private	boolean	pExpertMode	= false;
	private	CTermFiles	pFiles			= null;
	private	IFormater	pFormater	= null;

	/**
	 * Chosen once from the manager; in initialize it selects local files with a file-backed trace,
	 * or web-app files with a plain trace.
	 */
	private	boolean	pModeLocal		= false;
	private	CTermRegionalSettings	pRegionalSettings	= null;

	/**
	 * Only stored and returned by the vtSetReportTerminalMode and vtGetReportTerminalMode pair; it
	 * is null until set.
	 */
	private	String	pReportTermProtocol	= null;
	private	CTermResources	pResources	= null;
	private	CTermConfigSelectX3App	pSelectX3App	= null;
	/**
	 * Also forms part of the trace client instance id built in traceCliCreate.
	 */
	private	final	String	pSessionId;
	private	CTermSrvManager	pSessManager	= null;
	/**
	 * Null until setSessTerminal is called; getConnectionMgr, getEventsMgr, getWindowsMgr,
	 * getX3Manager and displaySolutions dereference it.
	 */
	private	CTermSessTerminal	pSessTerminal	= null;
	private	CTermTrace	pTrace	= null;

	private	CTraceCli	pTraceClient	= null;
	private	CTermVTConfig	pVTConfig	= null;
	private	CTermResourcesWin	pWinResources	= null;
	
	
	
	/**
	 * The fields must be assigned before initialize, which reads pConfig, pModeLocal and
	 * pSessionId; any exception from initialize propagates, so no half-built context is returned.
	 */
	public CTermContext(CTermSrvManager aSessManager, String aSessId) throws Exception {
		
		pSessManager	= aSessManager;
		pConfig			= aSessManager.getTermConfig();
		pModeLocal		= aSessManager.isModeLocal();
		pSessionId		= aSessId;
		
		initialize();
		}
	
	/**
	 * Nulls the object references but keeps the session id and flags; afterwards getters that
	 * reach the manager, config, trace or trace client throw NullPointerException, including
	 * getResources and getWinResources, which read pConfig.
	 */
	public void clearReferences() {
		pTrace	= null;	
		pResources	= null;	
		pWinResources	= null;	
		pConfig	= null;	
		pFiles	= null;	
		pVTConfig	= null;	
		pSessTerminal	= null;	
		pSessManager	= null;	
		pFormater	= null;	
		pRegionalSettings	= null;	
		pTraceClient	= null;	
		pAdapiConfig	= null;	
		pSelectX3App	= null;
		}
	
	/**
	 * Requires an attached session terminal; expert mode forces true even when the terminal
	 * refuses.
	 */
	public boolean displaySolutions() {
		return getSessTerminal().displaySolutions() || isExpertMode();
		}
	
	/**
	 * Null-safe counterpart that defaults to true when no terminal is attached and ignores expert
	 * mode.
	 */
	public	boolean	displaySolutionsList() {
		return pSessTerminal == null
		?	true	
		:	pSessTerminal.displaySolutions()	 
		;
		}
	
	public IActivityLogger getActivityLog() {
		return pSessManager.getActivityLogger();
		}
	
	public CTermAdapiConfig getAdapiConfig() {
		return pAdapiConfig;
		}
	
	public CTermConfig getConfig() {
		return pConfig;
		}
	
	public CTermConnManager getConnectionMgr() {
		return getSessTerminal().getConnectionMgr();
		}
	
	public	CTermDomMgr	getDomMgrFENS() {
		return pSessManager.getDomMgrFENS();
		}

	public	CTermDomMgr	getDomMgrFENT() {
		return pSessManager.getDomMgrFENT();
		}

	public	CTermDomMgr	getDomMgrPROF() {
		return pSessManager.getDomMgrPROF();
		}

	public	CTermDomMgr	getDomMgrSTY() {
		return pSessManager.getDomMgrSTY();
		}
	
	public CTermEvtManager getEventsMgr() {
		return getSessTerminal().getEventsMgr();
		}
	
	public CTermFiles getFiles() {
		return pFiles;
		}
	
	/**
	 * Prefers the X3 manager's client formatter and falls back to the session's own formatter from
	 * setLang; the null check covers a terminal without X3 manager, not a missing terminal, since
	 * getX3Manager dereferences the terminal.
	 */
	public IFormater getFormater() {
		IFormater wRes	= null;
		if ( getX3Manager() != null) {
			wRes = getX3Manager().getX3ClientFormater();
			}
		
		return wRes == null
				?	pFormater
				:	wRes
				;
		}
	
	public String getFormaterKind() {
		return getAdapiConfig().getFormaterKind();
		}
	
	/**
	 * Kind of whichever formatter getFormater picks, which can differ from the configured kind
	 * string of getFormaterKind.
	 */
	public int getFormaterType() {
		return getFormater().getKind();
		}
	
	
	public ITracer getITracer() {
		return getTrace().getITracer();
		}
	
	/**
	 * Before setLang has assigned regional settings, the configured default language is returned.
	 */
	public String getLang() {
		return pRegionalSettings == null 
		? 	getConfig().getDefaultLanguage()
		: 	pRegionalSettings.getLang()
		;
		}
	
	public IFormatedLog getLog() {
		return pSessManager.getLogger();
		}
	
	/**
	 * When no resources are loaded, a new default-language instance is built on every call and not
	 * kept.
	 */
	public CTermResources getResources() {
		return pResources == null 
		?	new	CTermResources(pConfig.getDefaultLanguage(), pConfig.getDefaultLanguage())
		:	pResources
		;
		}
	
	
	public	CTermConfigSelectX3App		getSelectX3Appli() {
		return pSelectX3App;
		}

	public String getSessionId() {
		return pSessionId;
		}
	
	public	CTermSrvManager		getSessionsManager() {
		return pSessManager;
		}
	
	public	String	getSessReconnectMode() {
		return pConfig.getSessReconnectMode();
		}
	
	public CTermSessTerminal getSessTerminal() {
		return pSessTerminal;
		}
	
	public CTermTrace getTrace() {
		return pTrace;
		}
	
	
	public	CTermWinManager	getWindowsMgr() {
		return getSessTerminal().getWindowsMgr();
		}
	
	/**
	 * Same fallback as getResources: a fresh default-language instance on each call while
	 * pWinResources is null.
	 */
	public CTermResourcesWin getWinResources() {
		return pWinResources == null	
				? new	CTermResourcesWin(pConfig.getDefaultLanguage(), pConfig.getDefaultLanguage())
				:	pWinResources
				;
		}
	
	public CTermX3Manager getX3Manager() {
		return getSessTerminal().getX3Mgr();
		}
	
	public CX3World getX3World() {
		return pSessManager.getX3World();
		}

	public boolean hasActivityLog() {
		return pSessManager != null
		&& pSessManager.hasActivityLogger()
		;
		}
	
	public boolean hasSessReconnectMode() {
		return isSessReconnectModeIP()
		|| isSessReconnectModeX3USER()
		|| isSessReconnectModeTERMID()
		;
		}
	
	private void initialize() throws Exception {
		
		// Declared outside the try so the catch block can still log through it when pTrace was
		// never built.
		ITracer wTracerSess	= null;
		try {
			// The trace client comes first because traceCliNewITracer reads pTraceClient.
			pTraceClient	= traceCliCreate(pSessionId);
			wTracerSess		= traceCliNewITracer();

			pSelectX3App = new CTermConfigSelectX3App(pConfig);
			
			// The adapter config is needed later by setLang for the formatter kind and by
			// isTraceSessionOn.
			pAdapiConfig	= pConfig.newAdapiConfig(wTracerSess);
			
			// Local mode traces to the trace file named by the local files; otherwise web-app
			// files and a plain trace are used.
			if	( pModeLocal) {
				pFiles	= CTermFiles.newLocalFiles();
				pTrace	= new CTermTraceFile(wTracerSess, pFiles.getFileTrace());
				}
			else {
				pFiles	= CTermFiles.newWebAppFiles(pConfig);
				pTrace	= new CTermTrace(wTracerSess);
				}
			
			// The trace object starts with the same on/off state as the trace client.
			pTrace.setTraceOn(pTraceClient.isTraceOn());
			
			pTrace.traceBeginStep("Init session context");
			pTrace.traceWrite("Trace configured");
			// setLang needs pTrace and pAdapiConfig, both assigned above.
			setLang(pConfig.getDefaultLanguage());
			
			// vtSetMode writes to pTrace and hands this context to CTermVTConfig, so it runs last.
			vtSetMode(pConfig.getDefaultVideoTerminal());
			pTrace.traceEndStep();
			}
		catch (Exception e) {
			String wMsg	= "Terminal context initialization failed";
			if	( pTrace != null) {
				pTrace.traceWrite(wMsg, e);		
				pTrace.traceEndStep();
				}
			else
			if	( wTracerSess != null ) {
				wTracerSess.trace(this, wMsg, e);
				}
			
			throw e;
			}
		
		}

	public boolean isExpertMode() {
		return pExpertMode;
		}
	
	public	boolean	isModeLocal() {
		return pModeLocal;
		}
	
	public	boolean		isSessReconnectModeIP() {
		return pConfig.isSessReconnectModeIP();
		}
	
	public	boolean		isSessReconnectModeTERMID() {
		return pConfig.isSessReconnectModeTERMID();
		}
	
	public	boolean		isSessReconnectModeX3USER() {
		// The X3 user reconnect mode is asked with a flag telling whether an X3 application
		// selection exists and is valid.
		return pConfig.isSessReconnectModeX3USER( pSelectX3App != null && pSelectX3App.isValid());
		}
	
	/**
	 * False before the adapter config exists or after clearReferences.
	 */
	public boolean isTraceSessionOn() {
		return pAdapiConfig == null 
		? false 
		: pAdapiConfig.getClientTraceChanelOn();
		}
	
	public void setExpertMode(boolean aYes) {
		pExpertMode = aYes;
		}
	
	/**
	 * Loads both resource sets for aLang with the default language as fallback, picks the regional
	 * settings for aLang, creates the formatter on the first call only, then on every call copies
	 * the regional values into the formatter and the adapter config.
	 */
	public void setLang(String aLang) throws Exception {
		getTrace().traceBeginStep("SetLang[" + aLang + "]");
		
		String wDefLang	= pConfig.getDefaultLanguage();
		
		// A load failure does not throw: it is traced and logged, and the resources object is kept
		// as the current one.
		pResources = new CTermResources(aLang, wDefLang);
		if	( pResources.hasLoadException() ) {
			String wMsg	= "Error loading [" + pResources.getClass().getSimpleName() + "] "
			+ "Lang=[" + aLang + "] DefLang=[" + wDefLang + "]" 
			;
			getTrace().traceWrite(wMsg);
			getTrace().traceWrite(pResources.getLoadException());
			if	( getLog() != null) {
				getLog().logErr(this, wMsg, pResources.getLoadException());
				}
			}

		pWinResources = new CTermResourcesWin(aLang, wDefLang);
		if	( pWinResources.hasLoadException() ) {
			String wMsg	= "Error loading [" + pWinResources.getClass().getSimpleName() + "] "
			+ "Lang=[" + aLang + "] DefLang=[" + wDefLang + "]" 
			;
			getTrace().traceWrite(wMsg);
			getTrace().traceWrite(pWinResources.getLoadException());
			if	( getLog() != null) {
				getLog().logErr(this, wMsg, pWinResources.getLoadException());
				}
			}
		
		// Used below without a null check when the formatter is configured.
		pRegionalSettings	= pSessManager.getRegionalSettingsList().getContext(aLang);
		
		// The formatter is built once per context, with the kind read from the adapter config;
		// later calls reuse it and only reapply regional values.
		if	( pFormater == null) {
			String	wFmtType	= getAdapiConfig().getFormaterKind();
			getTrace().traceWrite("Create new formater - Type[" + wFmtType + "]");
			pFormater	= CFormaterFactory.newFormater(getITracer(), wFmtType);
			if	( !pFormater.isValid()) {
				CTermObject.errPostMsgStatic("Can't load Formater - Type["
				+ wFmtType
				+ "] - Descr["
				+ pFormater.toStringDescr()+ "]"
				);
				}
			}
		
		// Month names, date order, separator and pivot, and decimal and thousands separators are
		// copied on each call, so a language change updates the existing formatter.
		pFormater.setMonthList(pRegionalSettings.getMonthList());
		pFormater.setUserDateFormat(pRegionalSettings.getDateOrder(), pRegionalSettings.getDateSepStr(), pRegionalSettings.getDatePivot());	 
		pFormater.setUserDecimalSep(pRegionalSettings.getDecimalSepStr());
		pFormater.setUserThousandSep(pRegionalSettings.getThousandSepStr());
		pFormater.setVOn(true);
		pFormater.setZOn(true);
		getTrace().traceWrite("Formater set - Descr[" + pFormater.toStringDescr()+ "]");

		// The adapter config receives the same regional settings, keeping it in step with the
		// formatter.
		getAdapiConfig().setRegionalSettings(pRegionalSettings);
		getTrace().traceWrite("Ixvodex config");
		getTrace().traceWrite(getAdapiConfig().toStringDescrFull("\r\n"));
		
		getTrace().traceEndStep();
		}

	public void setSessTerminal(CTermSessTerminal aSess) {
		pSessTerminal = aSess;
		}
	
	public void traceCliClose() {
		// Level 0 with the current host and port means no new connection and tracing off, so an
		// open connection and its channels are closed and tracing is disabled in the client,
		// adapter config and pTrace.
		traceCliModify(traceCliHost(), traceCliPort(), 0 );
		}
	
	/**
	 * The instance id joins host and session id with a dash, e.g. host "localhost" and session
	 * "42" give "localhost-42".
	 */
	private	CTraceCli	traceCliCreate(String aSessId) {
		boolean	wOn		= pConfig.getClientTraceOn();
		String	wHost	= pConfig.getClientTraceHost();
		int		wPort	= pConfig.getClientTracePort();
		int		wLevel	= pConfig.getClientTraceChanelLevel();
		
		CTraceCli	wTraceCli	= new CTraceCli(TRACECLI_APPLI, wOn, wHost, wPort );
		wTraceCli.setDefaultLevel(wLevel);
		wTraceCli.setInstanceId(wHost + '-' + aSessId);
		
		return wTraceCli;
		}
	
	/**
	 * Writes a last trace line and passes a null tracer to pTrace before the client's channels are
	 * destroyed; requires pTrace and pTraceClient.
	 */
	public void traceCliDestroy() {
		pTrace.traceWrite("Destroy trace client");
		pTrace.setITracer(null, false);
		pTraceClient.destroyAllChanels();
		}
	
	
	public CTraceCli traceCliGet() {
		return pTraceClient;
		}
	
	public String traceCliHost() {
		return pTraceClient.getDefaultHost();
		}
	
	/**
	 * Reports 0 while tracing is off whatever level is stored, so traceCliModify treats any
	 * non-zero level as new in that state.
	 */
	public int traceCliLevel() {
		if	( traceCliOn()) {
			return pTraceClient.getLevel();
			}
		else {
			return 0;
			}
		}
	
	/**
	 * Normalizes input: a null or empty host becomes "localhost", a port of 0 or less becomes
	 * 1515, a level of 0 or less becomes 0, meaning off. E.g. traceCliModify(null, 0, 3) with
	 * current endpoint localhost:1515 and tracing off gives NewConn false, NewLevel true and
	 * TraceOn true, so the default connection and all channels are opened if not already open.
	 */
	public	void	traceCliModify(String aHost, int aPort, int aLevel) {
		pTrace.traceBeginStep("Set trace client");
		String	wHost	= aHost == null || aHost.length() == 0 ? "localhost"	: aHost; 
		int		wPort	= aPort <= 0 							? 1515			: aPort; 
		int		wLevel	= aLevel <= 0							? 0				: aLevel; 
		
		
		pTrace.traceWrite("OLD=Host[" + traceCliHost() + "] Port[" + traceCliPort() + "] Level[" + traceCliLevel() + "]");
		pTrace.traceWrite("NEWHost[" + wHost + "] Port[" + wPort + "] Level[" +  wLevel + "]");
		
		// Hosts compare case-insensitively; a port change alone also counts as a new connection.
		boolean wNewConn		= !wHost.equalsIgnoreCase(traceCliHost()) || wPort != traceCliPort();
		boolean wNewLevel		= wLevel != traceCliLevel();
		boolean wTraceOn		= wLevel != 0;
		boolean wAlreadyOpened	= pTraceClient.hasConnOpened();
		
		pTrace.traceWrite("NewConn[" + wNewConn + "] NewLevel[" + wNewLevel + "] "
		+ "wTraceOn["
						+ wTraceOn
						+ "] "
						+ "AlreadyOpened["
						+ wAlreadyOpened
						+ "]"
						);
		
		if	( wAlreadyOpened ) {
			// Turning off or moving to another endpoint closes everything; clearing wAlreadyOpened
			// lets the block below reopen on the new endpoint.
			if	( !wTraceOn || wNewConn) {
				pTrace.traceWrite("Trace - Close chanels and default connection");
				pTraceClient.closeAllChanels();
				pTraceClient.closeDefaultConn();
				wAlreadyOpened	= false;
				}
			}
		
		if (wNewConn) {
			// The endpoint is replaced only after any old connection was closed above.
			pTraceClient.setDefaultConn(wHost, wPort);
			}
		pTraceClient.setTraceOn(wTraceOn);
		if	( wNewLevel ) {
			pTraceClient.setDefaultLevel(wLevel);
			}
		
		// An already open connection to the same endpoint is kept; only the level and on flag
		// change.
		if	( wTraceOn ) {
			if	( !wAlreadyOpened) { 
				pTraceClient.openDefaultConn();
				pTraceClient.openAllChanels();
				}
			}
		// The adapter config mirrors the final state, which is what isTraceSessionOn reports.
		getAdapiConfig().setClientTraceChanelOn(wTraceOn);
		getAdapiConfig().setClientTraceChanelLevel(wLevel);
		
		pTrace.traceWrite(" - Adapi "
		+ "TraceOn="
		+getAdapiConfig().getClientTraceChanelOn()
		+ " Level="
		+getAdapiConfig().getClientTraceChanelLevel()
		);
		
		pTrace.setTraceOn(wTraceOn);	
		pTrace.traceEndStep();
		
		}
	
	public ITracer traceCliNewITracer() {
		// The channel level is 0 while the client is off, otherwise the client's level.
		int wLevel	= pTraceClient.isTraceOn() ? pTraceClient.getLevel() : 0;
		return pTraceClient.newChanel(pTraceClient.isTraceOn(), TRACECLI_X3, wLevel);
		}
	
	public boolean traceCliOn() {
		return  pTraceClient.isTraceOn();
		}
	
	public int traceCliPort() {
		return pTraceClient.getDefaultPort();
		}
	
	public CTermVTConfig vtGetConfig() {
		return pVTConfig;
		}
	
	public String vtGetMode() {
		// Empty string until vtSetMode has run.
		return pVTConfig == null ? "" : pVTConfig.getVideoTerminal();
		}
		
	public	String	vtGetReportTerminalMode() {
		return pReportTermProtocol;
		}
	
	/**
	 * Replaces the whole terminal config on each call; requires pTrace.
	 */
	public void vtSetMode(String aTerm) throws Exception {
		pTrace.traceWrite("Set VideoTerminal=" + aTerm);
		pVTConfig = new CTermVTConfig( this, aTerm);
		}
	
	public	void	vtSetReportTerminalMode(String aTerm) {
		pReportTermProtocol	= aTerm;
		}
	
	}
