/*
 * Base for server-side objects that keep a reference to the terminal server manager. Configuration
 * and resources are read through that manager, tracing goes through the inherited tracer at level
 * 9, console output depends on the manager's local mode, and errors are posted through static
 * helpers.
 */
package taltalix.server;

import com.ixvodex.util.CObjectBase;

import taltalix.common.CTermConfig;
import taltalix.common.CTermObject;
import taltalix.common.CTermResources;

public class CTermSrvObject extends CObjectBase {
  private CTermSrvManager pSessManager = null;

  public CTermSrvObject(CTermSrvManager aMgr, String aId) {
    super(aMgr, aId);
    pSessManager = aMgr;
  }

  /**
   * After this call, getTermConfig and getTermResources throw NullPointerException, and toConsole
   * prints nothing.
   */
  public void clearReferences() {
    pSessManager = null;
  }

  protected CTermSrvManager getSessMgr() {
    return pSessManager;
  }

  protected CTermConfig getTermConfig() {
    return pSessManager.getTermConfig();
  }

  protected CTermResources getTermResources() {
    return pSessManager.getTermResources();
  }

  protected boolean traceOn() {
    return getTracer().traceLevelFilter(9);
  }

  protected void traceWrite(String amsg) {
    getTracer().trace(this, amsg);
  }

  protected void traceWrite(String amsg, Exception aExOrigine) {
    getTracer().trace(this, amsg, aExOrigine);
  }

  protected void toConsole(String amsg) {
    if (pSessManager != null) {
      CTermObject.toConsole(amsg, pSessManager.isModeLocal());
    }
  }

  protected String getClassName() {
    return CTermObject.getClassName(this);
  }

  protected void errPost(String aMsg) throws Exception {
    CTermObject.errPostMsgStatic(aMsg);
  }

  /**
   * Always throws; listenAcceptConn catches this exception type separately and uses its message
   * unchanged.
   */
  protected void errPostReconnect(String aMsg) throws CTermSrvExcepRecnx {
    throw new CTermSrvExcepRecnx(aMsg);
  }
}
