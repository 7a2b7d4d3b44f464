package taltalix.x3;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.x3.formater.IFormater;

import taltalix.common.CTermObject;
import taltalix.events.CTermEventX3;
import taltalix.events.CTermEvtReply;
import taltalix.sessions.CTermSessTerminal;

/**
 * Owns the X3 context and the ixvodex client of one terminal session. It turns X3 events into
 * client calls and pushes the replies.
 */
public class CTermX3Manager extends CTermObject {

  /** Ixvodex client context (user ids - X3 application - function to execute...) */
  private CTermX3ClientCtx pX3ClientCtx = null;
  /** X3 client (lib VT) */
  private CTermX3Client pX3Client = null;
  /** Session utilisateur propriétaire*/
  private CTermSessTerminal pSessTerm = null;

  /** X3 manager constructor
   * @param aSessTerm User session
   * @throws Exception Exception
   */
  public CTermX3Manager(CTermSessTerminal aSessTerm) throws Exception {
    super(aSessTerm);
    if(traceOn()) traceBeginStep("New X3Manager");
    pSessTerm = aSessTerm;
    pX3ClientCtx = newContext();
    // In local mode the user id starts as "VT". Otherwise it starts empty until setLogon.
    pX3ClientCtx.setUserId(getCtx().isModeLocal() ? "VT" : "");
    if(traceOn()) traceEndStep();
  }

  @Override
  protected void clearReferences() {
    // The context is cleared too, because it holds a reference back to this manager.
    super.clearReferences();
    if(pX3ClientCtx != null)
      pX3ClientCtx.clearReferences();
    pX3ClientCtx = null;
    pX3Client = null;
    pSessTerm = null;
  }

  /** Create a new ixvodex session context
   * @return New ixvodex session context
   */
  private CTermX3ClientCtx newContext() {
    return new CTermX3ClientCtx(this, getCtx().getLang());
  }

  /** Getter of the session field
   * @return Terminal session
   */
  CTermSessTerminal getSessTerminal() {
    return pSessTerm;
  }

  /** Process X3 event
   * @param aEvent X3 event to process
   * @return True in event is processed
   */
  public boolean processEvent(CTermEventX3 aEvent) throws Exception {
    boolean wProcessed = true;
    if(traceOn()) traceBeginStep("Process event - X3 manager - Type=" + aEvent.getIdLabel());
    // Only connect, function and action events are handled. Anything else returns false.
    if(aEvent.isX3Connect()) {
      adxCliOpen();
    } else if(aEvent.isX3SendFunction()) {
      adxExcecFunction((String)aEvent.getFirstParam());
    }else if(aEvent.isX3SendAction()) {
      adxSendAction((CTermX3Action)aEvent.getFirstParam());
    }else {
      wProcessed = false;
      if(traceOn()) traceWrite("Unknown event");
    }
    if(!wProcessed && traceOn()) traceWrite("Unprocessed event");
    if(traceOn()) traceEndStep();
    return wProcessed;
  }

  /** stop l'insertion des lignes non encore inserees dans le fenetre courante*/
  public void lefListLoadStop() {
    if(adxCliIsOpen())
      pX3Client.lefListLoadStop();
  }

  /** Close the manager (ixvodex context, ixvodex client...)*/
  public void close() {
    if(traceOn()) traceBeginStep("Close X3 manager");
    // Must run before clearReferences, because closing logs through pSessTerm and pX3ClientCtx.
    adxCliClose();
    if(traceOn()) traceEndStep();
    clearReferences();
  }

  /** Traitement supplementaire pour les reponses d'evenements
   * @param aEvtReply Reponse a la requete d'evenement
   * @throws Exception Exception
   */
  public void processEventReply(CTermEvtReply aEvtReply) throws Exception {
    if(aEvtReply != null && aEvtReply.hasX3Action())
      adxSendAction(aEvtReply.getX3Action());
  }

  /** Return true is the X3 client (lib ixvodex) is open
   * @return True if is open
   */
  public boolean adxCliIsOpen(){return pX3Client != null && pX3Client.isOpen();}

  /** Close the client (lib ixvodex)*/
  public void adxCliClose() {
    if (pX3Client != null) {
      logActInfo("X3CloseCli", "OK");
      if (traceOn()) traceBeginStep("Close X3 client");
      pX3Client.close();
      pX3Client = null;
      if (traceOn()) traceEndStep();
    }
  }

  /** Open the client (lib ixvodex)
   * @throws Exception Exception
   */
  public void adxCliOpen() throws Exception {
    CTermX3ReplyIxvodex wReply=null;
    if (traceOn()) traceBeginStep("Open X3 client");
    try
    {
      // Any previous client is closed first, so at most one connection exists per manager.
      adxCliClose();
      pX3Client = new CTermX3Client(this);
      wReply = pX3Client.open();
      logActInfo("X3OpenCli", "OK");
    }catch(Exception aExcep) {
      logActErr("X3OpenCli", "KO", aExcep);
      if(traceOn()) traceWrite(aExcep);
      wReply = createReplyIxvodexExcept(1, aExcep
          , "Connection failed [Lang=" + pX3ClientCtx.getX3Language()
          + "] [Appli=" + (pX3ClientCtx.getX3Application() == null ? "" : pX3ClientCtx.getX3Application().getAddress()) + "]");
    }
    // A reply event is pushed whether or not the open succeeded. Failures are sent with order id 1
    // and the language and address in the message.
    getCtx().getEventsMgr().pushX3ReplyEvent(wReply);
    if (traceOn()) traceEndStep();
  }

  /** Add an action error log
   * @param aAct Action
   * @param aStatus Action status
   * @param aE Action exception
   */
  protected void logActErr(String aAct, String aStatus, Throwable aE) {
    // Logging is skipped once references are cleared.
    if(pSessTerm != null)
      pSessTerm.logActErr(aAct, logActLine(aStatus), aE);
  }

  /** Add an action info log
   * @param aAct Action
   * @param aStatus Action status
   */
  protected void logActInfo(String aAct, String aStatus) {
    if(pSessTerm != null)
      pSessTerm.logActInfo(aAct, logActLine(aStatus));
  }

  /** Build a log session action line
   * @param aLine Status line
   * @return Returns the session log action line
   */
  private String logActLine(String aLine) {
    // The line is built as status;user;language[;address]. For example, "OK;U1;ENG;host:1234".
    StringBuilder sb = new StringBuilder();
    if(aLine != null)
      sb.append(aLine).append(';');
    if(pX3ClientCtx != null) {
      sb.append(pX3ClientCtx.getUserId()).append(';');
      sb.append(pX3ClientCtx.getX3Language());
      if(pX3ClientCtx.getX3Application() != null)
        sb.append(';').append(pX3ClientCtx.getX3Application().getAddress());
    }
    return sb.toString();
  }

  /** createReplyIxvodexExcept
   * @param aOrderId Ixvodex order id
   * @param aExcep Catched exception
   * @param aMsg Error message
   * @return Returns the X3 ixvodex reply
   */
  private CTermX3ReplyIxvodex createReplyIxvodexExcept(int aOrderId, Throwable aExcep, String aMsg) {
    CTermX3ReplyIxvodex wReply = new CTermX3ReplyIxvodex(this, getITracer(), aOrderId);
    wReply.setThrowable(aExcep, aMsg);
    return wReply;
  }

  /** Execute a X3 function id
   * @param aFunc X3 function id
   */
  public void adxExcecFunction(String aFunc) {
    // This needs a client created by a prior connect. pX3Client is used without a check.
    getCtx().getEventsMgr().pushX3ReplyEvent(pX3Client.execFunction(aFunc));
  }

  /** Execute an X3 action
   * @param aAct X3 action to execute
   * @throws Exception Exception
   */
  public void adxSendAction(CTermX3Action aAct) throws Exception {
    // The reply, including an error reply from a closed client, is always pushed to the events
    // manager.
    assertNotNull(aAct);
    getCtx().getEventsMgr().pushX3ReplyEvent(pX3Client.sendAction(aAct));
  }

  /** Getter of the user profile
   * @param aKey Key of profile
   * @return User profile
   * @throws Exception Exception
   */
  public CXDomUtils getUserProfile(String aKey) throws Exception {
    if (!adxCliIsOpen())
      errPostMsg("Can't access to user profile - Ixvodex client is closed");
    //Profil courant
    String wProfName = getIxvodexContext().getX3Profil();
    long wProfTimeStampMilliSec = getIxvodexContext().getX3ProfTimeStampMilliSec();
    if (aKey != null && aKey.length() != 0)
      wProfName = wProfName.concat("-").concat(aKey);
    //Recuperation des donnees du serveur
    CTermX3AdapiClient wAdapiCli = pX3Client.getAdapiClient();
    return getTermX3DomMgr().getUserProfile(wAdapiCli, wProfName, wProfTimeStampMilliSec);
  }

  /** Getter of a style sheet dom
   * @param aStyleSheetId Style sheet id
   * @param aTimeStampMs Style sheet time stamp
   * @return XDom info
   * @throws Exception Exception if any
   */
  public CXDomUtils getStyleSheet(String aStyleSheetId, long aTimeStampMs) throws Exception {
    if(traceOn()) {
      traceBeginStep("getStyleSheet");
      traceWrite("StyleSheetId=" + aStyleSheetId + "] TimeStampMs=[" + aTimeStampMs + ']');
    }
    CXDomUtils wStyleSheetDom = null;
    // Unlike getUserProfile, a closed client yields null here instead of an error.
    if (!adxCliIsOpen()) {
      if(traceOn()) traceWrite("Can't access to style - Ixvodex client is closed");
    } else {
      //Recuperation des donnees du serveur
      CTermX3AdapiClient wAdapiCli = pX3Client.getAdapiClient();
      wStyleSheetDom = getTermX3DomMgr().getStyleSheet(wAdapiCli, aStyleSheetId, aTimeStampMs);
    }
    if(traceOn()) traceEndStep();
    return wStyleSheetDom;
  }

  public CTermX3Style getStyle(String aStyleName) {
    return getIxvodexContext().getStyle(aStyleName);
  }

  /** Getter of the X3 ressources manager
   * @return X3 ressource manager
   */
  public CTermX3ResourcesMgr getTermX3DomMgr(){
    // This needs pX3Client to be non-null, which only holds between a connect and a close.
    return pX3Client.getTermX3DomMgr();
  }

  /** Getter of the X3 window description
   * @param aWindowId X3 window id
   * @param aTimeStampMilliSec X3 window description time stamp
   * @return X3 terminal window dom (descriptor)
   * @throws Exception Exception
   */
  public CXDomUtils getTermWinDom(String aWindowId, long aTimeStampMilliSec) throws Exception {
    CTermX3AdapiClient wAdapiCli = pX3Client.getAdapiClient();
    return getTermX3DomMgr().getTermWinDom(wAdapiCli, aWindowId, aTimeStampMilliSec);
  }

  /** Getter of the ixvodex context
   * @return Ixvodex session context (informations)
   */
  public CTermX3ClientCtx getIxvodexContext() {return pX3ClientCtx;}

  /** getX3ClientFormater
   * @return IFormater
   */
  public IFormater getX3ClientFormater() {
    if(adxCliIsOpen())
      return pX3Client.getAdapiClient().getFormater();
    // Null whenever the client is not connected.
    return null;
  }

  /** Setter of the X3 application
   * @param aApp X3 applications informations
   * @throws Exception Exception
   */
  public void setX3Application(CTermX3Application aApp)  throws Exception {
    getIxvodexContext().setX3Application(aApp);
  }

  /** Set the application user informations
   * @param aUser User id
   * @param aPwd User password (clean)
   * @param aLang User language
   * @throws Exception Exception
   */
  public void setLogon(String aUser, String aPwd, String aLang)  throws Exception {
    // The session language is updated along with the ixvodex context, so both stay the same.
    getCtx().setLang(aLang);
    getIxvodexContext().setLogon(aUser, aPwd, aLang);
  }


  @Override
  public String toString() {
    StringBuilder wBuff = new StringBuilder();
    wBuff.append(getIxvodexContext().toString()).append("\r\n");
    wBuff.append("TraceOn=").append(getCtx().traceCliOn()).append("\r\n");
    wBuff.append("TraceHost=").append(getCtx().traceCliHost()).append("\r\n");
    wBuff.append("TracePort=").append(getCtx().traceCliPort()).append("\r\n");
    wBuff.append("TraceLevel=").append(getCtx().traceCliLevel()).append("\r\n");
    return wBuff.toString();
  }


}
