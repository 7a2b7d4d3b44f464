/*
 * Runs the terminal server. It loads shared configuration, resources, DOM managers, regional
 * settings and character mapping, then starts a connection daemon on the configured port and
 * registers itself as the accept listener. Each accepted connection either reconnects to an
 * existing session or gets a new session in the shared session list; failures are logged and
 * reported back to the client. It also keeps a table of per-session refresh events, which it
 * pushes again to every active registered session whenever an entry is added or removed.
 */
package taltalix.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CObjectBase;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.logging.CActivityLoggerBasic;
import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CConnServer;
import com.ixvodex.x3.comm.protocol.CSegmentFlow;
import com.ixvodex.x3.comm.protocol.IAcceptListner;
import com.ixvodex.x3web.world.CX3World;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import taltalix.common.CTermConfig;
import taltalix.common.CTermContext;
import taltalix.common.CTermDomMgr;
import taltalix.common.CTermFiles;
import taltalix.common.CTermLogLocal;
import taltalix.common.CTermObject;
import taltalix.common.CTermRegionalSettingsList;
import taltalix.common.CTermResources;
import taltalix.events.CTermEvent;
import taltalix.screens.CTermScrnOutputBuffer;
import taltalix.sessions.CTermSessTerminal;
import taltalix.utils.CMiscUtils;
import taltalix.vt.CTermVTCharMapping;

public class CTermSrvManager extends CObjectBase implements IAcceptListner {
  public final static String TAG_SERVER = "termserver";
  public final static String LABEL_PORT = "port";

  public final static int TELNETD_PORT = 23;
  public final static String LABEL_CREATED = "TERM SERVER CREATED\u00ef\u00bf\u00bdListenPort=[%s]";
  public final static String LABEL_DETROYED = "TERM SERVER DESTROYED\u00ef\u00bf\u00bdNbPendingSessions=[%s]";
  public final static String LABEL_ERROR = "TERM SERVER ERROR\u00ef\u00bf\u00bd";
  public final static String LABEL_CANT_ACCEPT = "TERM SERVER CANT ACCEPT\u00ef\u00bf\u00bd";

  public final static String TERM_SERVER_ID = "STerm";

  /**
   * Passed with ACTLOG_FILE_COUNT as the size and count arguments when the activity logger for
   * TermServer.%g.log is created.
   */
  public final static int ACTLOG_FILE_SIZE = 2_000_000;
  public final static int ACTLOG_FILE_COUNT = 10;

  private CTermConfig pConfig;
  private CTermResources pResources;

  private CX3World pX3World = null;

  private CConnDeamon pConnDeamon;
  /**
   * Holds the Telnet default only until initialize replaces it with the daemon port from the
   * configuration.
   */
  private int pSrvPort = TELNETD_PORT;
  private boolean pModeLocal = false;

  private CTermTraceObject pTrace = null;
  private CTermDomMgr pDomMgrFENS;
  private CTermDomMgr pDomMgrFENT;
  private CTermDomMgr pDomMgrSTY;
  private CTermDomMgr pDomMgrPROF;

  private CTermRegionalSettingsList pRegionalSettingsList = null;
  private CTermVTCharMapping pCharMapping = null;

  /**
   * Cached by sendError on first use, so the charset lookup runs at most once after it succeeds.
   */
  private Charset pDefTermCharset = null;

  private CTermSrvListSess pSessions = null;
  private CTermSrvListSessMonitor pMonitor = null;
  /**
   * Holds at most one pending refresh event per session; registering a session again replaces its
   * event.
   */
  private final Hashtable<CTermSessTerminal, CTermEvent> pRefreshHandlerList = new Hashtable<>();
  
  private IActivityLogger pActivityLogger = null;
  
  /**
   * Local mode: the configuration comes from the local tools directory, and a local file logger
   * replaces the absent one before initialize runs.
   */
  public CTermSrvManager(ITracer aTracer) throws Exception {
    super(aTracer, null, TERM_SERVER_ID);

    pTrace = new CTermTraceObject(this, aTracer, 9);

    CTermFiles wFiles = CTermFiles.newLocalFiles();
    CTermConfig wConfig = new CTermConfig(aTracer, wFiles.getX3WebToolsDir().getAbsolutePath());
    setLogger(new CTermLogLocal(wFiles));

    initialize(true, wConfig);
  }

  public CTermSrvManager(ITracer aTracer, IFormatedLog aLogger, CTermConfig aConfig) throws Exception {
    super(aTracer, aLogger, TERM_SERVER_ID);

    // A missing tracer is only reported here; construction continues.
    if (getTracer() == null) {
      CTermObject.errPostMsgStatic("no tracer available to instanciate CTermSessManager");
    }

    pTrace = new CTermTraceObject(this, aTracer, 9);

    initialize(false, aConfig);
  }

  /**
   * Adds one child per configuration entry, named by the key and holding the value as text. A key
   * or value that is not a String throws ClassCastException, which getDomConfig turns into the
   * error document.
   */
  private CLDomElement addConfigInDom(CLDomElement aNodeParent) {
    CLDomDocument wDoc = aNodeParent.getOwnerDocument();
    Iterator<Map.Entry<Object, Object>> wEntries = pConfig.entrySet().iterator();
    while (wEntries.hasNext()) {
      Map.Entry<Object, Object> wEntry = wEntries.next();
      CLDomElement wConfigElmt = wDoc.createElement((String) wEntry.getKey());
      wConfigElmt.setText((String) wEntry.getValue());
      aNodeParent.appendChild(wConfigElmt);
    }
    return aNodeParent;
  }

  public CLDomElement addDescrInDom(CLDomElement aNodeParent) {
    return pSessions.addDescrInDom(aNodeParent);
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    super.addDescrInSB(aSB);
    CStringFacilities.addInStringDescr(aSB, LABEL_PORT, pSrvPort);
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    super.addDescrInTB(aTB);
    aTB.appendDescr(LABEL_PORT, pSrvPort);
    return aTB;
  }

  /**
   * Builds the cannot-accept label followed by the connection's own description.
   */
  private String buillCanAcceptMess(CConnServer aServerConn){
    StringBuilder wSB = new StringBuilder();
    wSB.append(LABEL_CANT_ACCEPT);
    aServerConn.addDescrInSB(wSB);
    return wSB.toString();
  }

  /**
   * The daemon is locked before the monitor thread ends and the sessions are destroyed, and it is
   * ended only after that. The logged count is the number that destroyAllSessions returns.
   */
  public void destroy() {
    logActInfo("Destroy", "");
    pConnDeamon.lock();
    pMonitor.threadEnd();
    int wNbSessions = pSessions.destroyAllSessions();
    getLogger().logLine(this, CStringFacilities.sprintf(LABEL_DETROYED, String.valueOf(wNbSessions)));
    pConnDeamon.end();
  }

  public IActivityLogger getActivityLogger() {
    return pActivityLogger;
  }
  
  /**
   * On any failure this returns a termserver document whose text is the exception, instead of
   * throwing.
   */
  public String getDomConfig() {
    try {
      CLDomDocument wDoc = new CLDomDocument(getTracer());
      CLDomElement wElmtSTerm = (CLDomElement) wDoc.appendChild(wDoc.createElement(TAG_SERVER));

      addConfigInDom(wElmtSTerm);

      return wDoc.serialize();
    } catch (Exception e) {
      getLogger().logErr(this, LABEL_ERROR, e);
      return getDomException(e);
    }
  }

  private String getDomException(Exception e) {
    CLDomDocument wDoc = new CLDomDocument(getTracer());
    CLDomElement wElmtSTerm = (CLDomElement) wDoc.appendChild(wDoc.createElement(TAG_SERVER));
    wElmtSTerm.setText(CException.eInString(e));
    return wDoc.serialize();
  }

  public CTermDomMgr getDomMgrFENS() {
    return pDomMgrFENS;
  }

  public CTermDomMgr getDomMgrFENT() {
    return pDomMgrFENT;
  }

  public CTermDomMgr getDomMgrPROF() {
    return pDomMgrPROF;
  }

  public CTermDomMgr getDomMgrSTY() {
    return pDomMgrSTY;
  }

  public String getDomSessions() {
    try {
      CLDomDocument wDoc = new CLDomDocument(getTracer());
      CLDomElement wElmtSTerm = (CLDomElement) wDoc.appendChild(wDoc.createElement(TAG_SERVER));

      addDescrInDom(wElmtSTerm);

      return wDoc.serialize();
    } catch (Exception e) {
      getLogger().logErr(this, LABEL_ERROR, e);
      return getDomException(e);
    }
  }
  
  public CTermRegionalSettingsList getRegionalSettingsList() {
    return pRegionalSettingsList;
  }

  public CTermVTCharMapping getCustomCharMapping() {
    return pCharMapping;
  }
  public CTermSrvListSess getSessionList() {
    return pSessions;
  }

  public CTermConfig getTermConfig() {
    return pConfig;
  }

  public CTermResources getTermResources() {
    return pResources;
  }

  public CX3World getX3World() {
    return pX3World;
  }

  public boolean hasActivityLogger(){
    return pActivityLogger != null;
  }
  
  /**
   * Creates SERVERSLOGS/TALTALIX/ACTIVITY under the install data path and sets pActivityLogger
   * directly. The return value is always null and is ignored. Failures are only logged, which
   * leaves the logger null so the logAct methods do nothing.
   */
  private IActivityLogger initActivityLogger(CTermConfig aConfig, IFormatedLog aLogger) {
    try {
      String wDataRootPath = aConfig.getInstallDataPath();
      CXFileDir f = new CXFileDir(wDataRootPath, "SERVERSLOGS");
      f = new CXFileDir(f, "TALTALIX");
      f = new CXFileDir(f, "ACTIVITY");
      f.createHierarchy();
      pActivityLogger = CActivityLoggerBasic.newLogger(this.getClass().getSimpleName(), new CXFile(f, "TermServer.%g.log").getAbsolutePath(), IActivityLogger.ALL,
          ACTLOG_FILE_SIZE, ACTLOG_FILE_COUNT);
      logActInfo("Create", "");
    } catch (Exception e) {
      aLogger.logErr(this, "Error initializing activity logger", e);
    }
    return null;
  }
  
  /**
   * The order matters. The activity logger comes first so that the Create entry is written.
   * pModeLocal must be set before initSessionGlobales reads it. pConfig is assigned inside
   * initSessionGlobales and only then read for the port. The listener is registered before
   * startServer.
   */
  private void initialize(boolean aModeLocal, CTermConfig aConfig) throws Exception {
    initActivityLogger(aConfig, getLogger());
    if (pTrace.open()) {
      pTrace.init("initialize").append(" BeginStep").appendDescr("NbConfigParam", aConfig.size()).appendDescr("hasLogger", getLogger() != null).appendDescr("hasConfig", aConfig != null)
          .addDescrInTB(this).push();
    }

    pResources = new CTermResources(aConfig.getDefaultLanguage(), aConfig.getDefaultLanguage());

    pModeLocal = aModeLocal;
    initSessionGlobales(aModeLocal, aConfig);

    pSrvPort = pConfig.getDeamonPort();
    // The session list exists before the daemon accepts its first connection.
    pSessions = new CTermSrvListSess(this);
    pMonitor = new CTermSrvListSessMonitor(this);

    pConnDeamon = new CConnDeamon(getTracer(), "TermSrv");
    pConnDeamon.addAcceptListner(this);
    pConnDeamon.startServer(pSrvPort);
    getLogger().logLine(this, CStringFacilities.sprintf(LABEL_CREATED, String.valueOf(pSrvPort)));

    if (pTrace.open()) {
      pTrace.init("initialize").append(" EndStep").appendDescr("duration", getDuration()).push();
    }
  }

  /**
   * Reads pModeLocal rather than aModeLocal to pick between local and web-app file locations. The
   * DOM managers get pConfig through getTermConfig, so pConfig is assigned before they are built.
   */
  private void initSessionGlobales(boolean aModeLocal, CTermConfig aConfig) throws Exception {
    if (pTrace.open()) {
      pTrace.init("initSessionGlobales").append(" BeginStep").appendDescr("ModeLocal", aModeLocal).push();
    }

    pConfig = aConfig;
    CTermFiles wFiles = null;    
    
    if (pModeLocal) {
      wFiles = CTermFiles.newLocalFiles();
    } else {
      wFiles = CTermFiles.newWebAppFiles(pConfig);
    }

    if (pTrace.open()) {
      pTrace.init("initSessionGlobales").append(" BeginStep").appendDescr("ToolDir", wFiles.getX3WebToolsDir().getAbsolutePath())
          .appendDescr("ToolDir", wFiles.getX3WebToolsDir().getAbsolutePath()).push();
    }

    pX3World = CX3World.getX3World(null,wFiles.getX3WebToolsDir().getAbsolutePath());
    if (pTrace.open()) {
      pTrace.init("initSessionGlobales").append(pX3World.toStringDescr()).push();
    }

    pDomMgrFENS = CTermDomMgr.createDomMgrFENS(getTracer(), getTermConfig(), getLogger(), aModeLocal);
    pDomMgrFENT = CTermDomMgr.createDomMgrFENT(getTracer(), getTermConfig(), getLogger(), aModeLocal);
    pDomMgrPROF = CTermDomMgr.createDomMgrPROF(getTracer(), getTermConfig(), getLogger(), aModeLocal);
    pDomMgrSTY = CTermDomMgr.createDomMgrSTY(getTracer(), getTermConfig(), getLogger(), aModeLocal);
    
    pRegionalSettingsList = new CTermRegionalSettingsList(getTracer(), wFiles);
    pCharMapping = new CTermVTCharMapping(getTracer(), getLogger(), wFiles);

    if (pTrace.open()) {
      pTrace.init("initSessionGlobales").append(" EndStep").push();
    }
  }

  public boolean isModeLocal() {
    return pModeLocal;
  }

  /**
   * Reconnection is tried only when sessions already exist and the configuration enables IP
   * reconnect mode; otherwise, or when tryReconnectSession returns null, a new session is created.
   * On any error the client gets a user message and the method throws.
   */
  public void listenAcceptConn(CConnServer aServerConn) throws Exception {
    String wErrMessage = null;
    // Computed before the try so that both catch blocks and the error reply see the same decision.
    boolean wTryReconnect = ((pSessions.isEmpty() == false) && getTermConfig().isSessReconnectModeIP());

    try {
      logActInfo("NewConnect", aServerConn.getInetAddress().getHostAddress());
      if (pTrace.open()) {
        pTrace.init("listenAcceptConn").append("New request").push();
        pTrace.init("sessionsList").append(pSessions.toStringDescr()).push();
      }
      CTermSessTerminal wSess = null;
      aServerConn.setLinger(true, 1);

      if (wTryReconnect) {
        wSess = pSessions.tryReconnectSession(aServerConn);
      }
      if (wSess == null) {
        wSess = pSessions.createNewSession(aServerConn);
      }

    } catch (CTermSrvExcepRecnx e) {
      wErrMessage = e.getMessage();
      getLogger().logErr(this, buillCanAcceptMess(aServerConn), wErrMessage);
    
    } catch (Throwable e) {
      wErrMessage = e.getMessage();
      // An exception without a message, such as a NullPointerException with a null message, is
      // reported by its simple class name, for example "NullPointerException".
      if (wErrMessage == null || wErrMessage.length() == 0) {
        wErrMessage = e.getClass().getSimpleName();
      }
      if (wTryReconnect) {
        wErrMessage = getTermResources().getUserMsg("sess.reconnectip.failedexcep", wErrMessage);
      }
      if (pTrace.open()) {
          pTrace.init("listenAcceptConn").appendDescr("Java Exception", e).push();
        }
      getLogger().logErr(this, buillCanAcceptMess(aServerConn), e);
    }
    // Non-null only when one of the catches ran. The text is wrapped in the user message for the
    // reconnect or the new-connection failure and then formatted for the terminal screen before
    // sending. A failure while sending is only traced, and the exception below is thrown either
    // way.
    if (wErrMessage != null) {
      logActErr("NewConnect", CMiscUtils.str2LogMsg(wErrMessage));
      try {

        if (wTryReconnect) {
          wErrMessage = getTermResources().getUserMsg("sess.reconnectip.failed", wErrMessage);
        } else {
          wErrMessage = getTermResources().getUserMsg("sess.connection.failed", wErrMessage);
        }
        wErrMessage = CTermScrnOutputBuffer.getUserMessage(wErrMessage);
        sendError(aServerConn, wErrMessage);

      } catch (Throwable e) {
        if (pTrace.open()) {
          pTrace.init("listenAcceptConn").append("Error processing exception").append(wErrMessage).appendDescr("JavaException", e).push();
        }
      }
      throw new Exception(wErrMessage);
    }
  }

  /**
   * Does nothing when initActivityLogger failed. The method name is put first in the StringBuilder
   * given to str2Log with the line.
   */
  public void logActErr(String method, String line){
    if(hasActivityLogger()){
      getActivityLogger().logError(this, "SrvMgr", CMiscUtils.str2Log(line, new StringBuilder().append(method)));
    }
  }
  
  public void logActInfo(String method, String line) {
    if(hasActivityLogger()){
      getActivityLogger().logInfo(this, "SrvMgr", CMiscUtils.str2Log(line, new StringBuilder().append(method)));
    }
  }
  
  /**
   * Dropping the session's refresh entry also re-posts the remaining refresh events.
   */
  public void removeSession(CTermSessTerminal aSess) {
    pSessions.removeSession(aSess);
    sessionEvtHandlerRefreshRemove(aSess);
  }

  /**
   * A null connection writes nothing. The charset comes from the write charset of a throwaway
   * context; if building it fails, ISO-8859-1 is used. A write failure is traced and rethrown to
   * listenAcceptConn.
   */
  private void sendError(CConnServer aServerConn, String aData) throws Exception {

    try {
      if (aServerConn != null) {

        if (pDefTermCharset == null) {
          try {
            CTermContext wCtx = new CTermContext(this, "dummy");
            pDefTermCharset = wCtx.vtGetConfig().getMiscCharSetWrite();
          } catch (Exception e) {
            pDefTermCharset = Charset.forName("ISO-8859-1");
          }
        }
        aServerConn.writeSegment(new CSegmentFlow(getTracer(), aData.getBytes(pDefTermCharset)));
      }
    } catch (Exception e) {
      if (pTrace.open()) {
        pTrace.init("sendString").append("Error sending string to socket").append(aData).appendDescr("JavaException", e).push();
      }
      throw e;
    }
  }
  
  public void sessionEvtHandlerRefreshAdd(CTermSessTerminal aSess, CTermEvent aEvt) {
    // Hashtable rejects null keys and values, so these pairs are skipped, but the post below still
    // runs for the existing entries.
    if ((aSess != null) && (aEvt != null)) {
      pRefreshHandlerList.put(aSess, aEvt);
    }
    sessionEvtHandlerRefreshPost();
  }

  public void sessionEvtHandlerRefreshPost() {
    if (pRefreshHandlerList.size() != 0) {

      // A copy, taken under the table's lock, so an add or remove from another session does not
      // break the iteration.
      Iterator<Map.Entry<CTermSessTerminal, CTermEvent>> wIt = new ArrayList<>(pRefreshHandlerList.entrySet()).iterator();
      while (wIt.hasNext()) {

        Map.Entry<CTermSessTerminal, CTermEvent> wEntry = wIt.next();
        CTermSessTerminal wSess = wEntry.getKey();
        CTermEvent wEvt = wEntry.getValue();

        // Inactive sessions keep their entry and receive the event on a later post if they become
        // active again.
        if ((wSess != null) && (wEvt != null) && (wSess.statusIsActive())) {
          wSess.getEventsMgr().pushEvent(wEvt);
        }
      }
    }
  }

  public void sessionEvtHandlerRefreshRemove(CTermSessTerminal aSess) {
    if (aSess != null) {
      pRefreshHandlerList.remove(aSess);
    }
    sessionEvtHandlerRefreshPost();
  }

  /**
   * Never returns the caller's own session: a match equal to aCurrentSession yields null, as in
   * sessionGetByX3User.
   */
  public CTermSessTerminal sessionGetByTermId(CTermSessTerminal aCurrentSession, String aTermId) {
    CTermSessTerminal wSess = pSessions.sessionGetByTermId(aTermId);
    if ((wSess != null) && (aCurrentSession != null) && (wSess.equals(aCurrentSession))) {
      wSess = null;
    }
    return wSess;
  }

  public CTermSessTerminal sessionGetByX3User(CTermSessTerminal aCurrentSession, String aX3User, String aX3Lang) {
    CTermSessTerminal wSess = pSessions.sessionGetByX3User(aX3User, aX3Lang);
    if ((wSess != null) && (aCurrentSession != null) && (wSess.equals(aCurrentSession))) {
      wSess = null;
    }
    return wSess;
  }

  public String toStringDescr() {
    return pSessions.toStringDescr();
  }
}
