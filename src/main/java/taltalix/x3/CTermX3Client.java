package taltalix.x3;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiClientConfig;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;

import taltalix.common.CTermObject;

/**
 * Wraps one ixvodex client connection for an X3 manager. The connection object is created on the
 * first open, dropped on close or on a failed open, and rebuilt by the next open.
 */
public class CTermX3Client extends CTermObject {

  /** X3 client ixvodex (lib VT) */
  private CTermX3AdapiClient pAdapiClient = null;
  /** Trace client ixvodex */
  private ITracer pCliTracer = null;
  /** X3 manager*/
  private CTermX3Manager pX3Mgr = null;
  /** X3 resources manager*/
  private CTermX3ResourcesMgr pTermX3DomMgr;

  /** X3 client constructor
   * @param aX3Mgr X3 manager
   * @throws Exception Exception
   */
  public CTermX3Client(CTermX3Manager aX3Mgr) throws Exception {
    // Tracing is only usable after this call, so it must stay first.
    super(aX3Mgr, true);
    if(traceOn()) traceBeginStep("NewCTermX3Client");
    pCliTracer = getCtx().traceCliGet();
    // Must be set before createDomManager, which builds the resource manager from pX3Mgr.
    pX3Mgr = aX3Mgr;
    pTermX3DomMgr = createDomManager();
    if(traceOn()) traceEndStep();
  }

  /** Check if the client is open (! null && isserverConnected())
   * @return True if is open
   */
  public boolean isOpen() {
    // A client object that exists but has lost its server connection counts as closed.
    return (pAdapiClient != null && pAdapiClient.isServerConnected());
  }

  /** Close the X3 client
   * @return X reply
   */
  public CTermX3ReplyIxvodex close() {
    if(traceOn()) traceBeginStep("Close");
    CTermX3ReplyIxvodex wRply = null;
    if(isOpen()) {
      if(traceOn()) traceWrite("Client is open");
      // end() is only called on a connected client, so closing twice never reaches the library
      // again.
      wRply = createReplyIxvodex(pAdapiClient.end());
      if(traceOn()) traceWrite("Client closed");
    }
    else
      if(traceOn()) traceWrite("Client is not open - Already closed");
    // Cleared even when already disconnected, so the next open builds a fresh client and config.
    pAdapiClient = null;
    if(traceOn()) traceEndStep();
    // Returns null when the client was not open, so callers must allow for that.
    return wRply;
  }

  /** Open the X3 client
   * @return X reply
   * @throws Exception Exception
   */
  public CTermX3ReplyIxvodex open() throws Exception {
    if(traceOn()) traceBeginStep("Open");
    CTermX3ReplyIxvodex wRply = null;
    //Check
    if(isOpen()) errPostMsg("Can't open ixvodex client. Client is already open.");
    //Create client
    if(pAdapiClient == null)
      pAdapiClient = createAdapiClient();
    // The config is reloaded on every open, including when an existing client object is reused.
    pAdapiClient.initConfig();

    // The reply is created before open() because the library fills it in during the call.
    wRply = createReplySupervisor(pAdapiClient, 1);
    pAdapiClient.open(pX3Mgr.getIxvodexContext(),(CX3Reply)wRply.getIxvodexReply());
    boolean wOK = wRply.isOk() && pAdapiClient.isServerConnected();
    // A failed connect drops the client object, so isOpen() stays false and the next open starts
    // from a new client.
    if(!wOK) pAdapiClient = null;
    if(traceOn()) {traceWrite("Connect=" + wRply.isOk());traceEndStep();}
    return wRply;
  }

  /** Exec an X3 function
   * @param aFuncId X3 function id
   * @return X3 ixvodex reply
   */
  public CTermX3ReplyIxvodex execFunction(String aFuncId) {
    if(traceOn()) traceBeginStep("ExecFunction [" + aFuncId + "]");
    CTermX3ReplyIxvodex wRply = null;
    // Never throws. Failures, including a closed client, come back inside a reply marked with the
    // throwable.
    try
    {
      if(!isOpen()) errPostMsg("Ixvodex client is not open.");
      wRply = createReplySupervisor(pAdapiClient.openX3Function( aFuncId, "") );
    }catch(Throwable aThrow) {
      getLog().logErr(this, "X3ExecFunc", aThrow);
      pX3Mgr.logActErr("X3ExecFunc", "KO", aThrow);
      // Normally still null here, because the reply is built last, so an error reply with order id
      // -1 stands in.
      if(wRply == null)
        wRply = createReplyIxvodex(-1);
      wRply.setThrowable(aThrow, "Can't execute function - Id=" + aFuncId + "]");
    }
    if(traceOn()) {traceWrite("ExecFunction=" + wRply.isOk());traceEndStep();}
    return wRply;
  }

  /** Send an X3 action
   * @param aAct X3 action to send
   * @return X3 ixvodex reply
   */
  public CTermX3ReplyIxvodex sendAction(CTermX3Action aAct) {
    CTermX3ReplyIxvodex wRply=null;
    // The null check here keeps the trace line from failing on a null action. The null case itself
    // is handled inside the try.
    if(traceOn()) traceBeginStep("sendX3Action [" + (aAct == null ? "NULL" : aAct.getIdStr() + "]"));
    try {
      if(aAct == null) errPostMsg("Null X3 action.");
      if(!isOpen()) errPostMsg("Ixvodex client is not open.");
      if(traceOn()) traceWrite(aAct.toString());
      wRply = createReplySupervisor(pAdapiClient.sendX3Action(aAct) );
    }catch(Throwable aThrow) {
      getLog().logErr(this, "X3SendAct", aThrow);
      pX3Mgr.logActErr("X3SendAct", "KO", aThrow);
      // Same fallback as execFunction: an error reply with order id -1 carries the throwable.
      if(wRply == null)
        wRply = createReplyIxvodex(-1);
      wRply.setThrowable(aThrow, "Can't send action" + (aAct != null ? " - " + aAct.toString() : ""));
    }
    if(traceOn()) {traceWrite("sendAction=" + wRply.isOk());traceEndStep();}
    return wRply;
  }

  /** Set the left list of a loading function to stop */
  public void lefListLoadStop() {
    // Does nothing when no client exists.
    if(pAdapiClient != null) pAdapiClient.leftListLoadStopSet();
  }

  /** Return true if the X3 client has an active request
   * @return True :Client has an active X request
   */
  public boolean hasX3Request(){
    // False when no client object exists.
    return pAdapiClient != null && pAdapiClient.hasActiveRequest();
  }

  /** Getter of the pAdapiclient field
   * @return X3 ixvodex client
   */
  public CTermX3AdapiClient getAdapiClient(){return pAdapiClient;}

  /** Trace a begining step
   * @param aMsg Message to trace
   */
  @Override
  public void traceBeginStep(String aMsg) {
    super.traceBeginStep("X3Client - " + aMsg);
  }

  /** Create the X3 resource manager
   * @return X3 ressource manager
   * @throws Exception Exception
   */
  private CTermX3ResourcesMgr createDomManager() throws Exception {
    return new CTermX3ResourcesMgr(pX3Mgr);
  }

  /** Getter of the field pTermX3DomMgr
   * @return X3 terminal ressource manager
   */
  CTermX3ResourcesMgr getTermX3DomMgr(){return pTermX3DomMgr;}

  /** Create the ixvodex client
   * @return X3 ixvodex client
   * @throws Exception Exception
   */
  private CTermX3AdapiClient createAdapiClient() throws Exception {
    if(traceOn()) traceBeginStep("Create ixvodex client");
    //Tracer
    CTraceCli wTraceCli = getCtx().traceCliGet();
    CAdapiClientConfig wCfg = getAdapiConfig();
    // The session weight goes on the client config here. It is separate from the weight set on the
    // context.
    wCfg.setSessionWeight(31);
    if (traceOn()) {
      traceWrite("Ixvodex config");
      traceWrite(wCfg.toStringDescrFull("\r\n"));
    }
    //Crée le client ixvodex
    CTermX3AdapiClient wCli = new CTermX3AdapiClient(getCtx().getWindowsMgr(), wTraceCli, wCfg, getTermX3DomMgr());
    //Positionne l'identification de l'application adapi
    String wAdapiApplicationId = pX3Mgr.getIxvodexContext().getX3Application().getAdapiApplicationId();
    // The application id and the session language come from different sources: the X3 application
    // and the client config.
    wCli.setAdapiApplicationID(wAdapiApplicationId,wCfg.getSessionLang());
    if(traceOn()) {
      traceWrite(wCli.toStringDescrFull());
      traceEndStep();
    }
    return wCli;
  }

  /** Create an ixvodex reply
   * @param aReply Ixvodex reply
   * @return X3 reply
   */
  private CTermX3ReplyIxvodex createReplyIxvodex(CIxvodexReply aReply) {
    return new CTermX3ReplyIxvodex(pX3Mgr, aReply);
  }

  /** Create an ixvodex reply
   * @param aOrderId Ixvodex order id
   * @return X3 reply
   */
  private CTermX3ReplyIxvodex createReplyIxvodex(int aOrderId) {
    return new CTermX3ReplyIxvodex(pX3Mgr, pCliTracer, aOrderId);
  }

  /** Create the reply supervisor
   * @param aReply Adapi reply
   * @return X3 reply supervisor
   */
  private CTermX3ReplySupervisor createReplySupervisor(CX3Reply aReply) {
    return new CTermX3ReplySupervisor(pX3Mgr, aReply);
  }

  /** Create the reply supervisor
   * @param aCli Adapi client
   * @param aOrderId Adapi order id
   * @return X3 reply supervisor
   */
  private CTermX3ReplySupervisor createReplySupervisor(CAdapiClient aCli, int aOrderId) {
    return new CTermX3ReplySupervisor(pX3Mgr, aCli, pCliTracer, aOrderId);
  }

}
