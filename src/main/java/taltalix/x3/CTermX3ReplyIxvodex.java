/*
 * Wraps the library reply of an X3 request, or a local failure recorded by setThrowable, and
 * processes it when its event reaches the windows manager. process() picks the path from isOk(). A
 * good reply stores the logon data and queues the profile window, then queues a box for each
 * message. A failed one clears the pending X3 events and queues an error box. In both cases the
 * top window is then told that the call ended, and every window is opened by pushing an event.
 */
package taltalix.x3;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessage;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;

import taltalix.common.CTermObject;
import taltalix.common.CTermResources;
import taltalix.win.CTermWinManager;
import taltalix.win.windows.CTermWindow;
import taltalix.win.windows.CTermWindowLocalProfile;
import taltalix.win.windows.CTermWindowModal;
import taltalix.win.windows.CTermWindowMsgBoxCloseClient;
import taltalix.win.windows.CTermWindowMsgBoxLocal;
import taltalix.win.windows.CTermWindowMsgBoxX3;

/**
 * Reply of an X3 request, ok or failed, processed by the windows manager when its event arrives:
 * error box when failed; else logon data, windows (CTermX3ReplySupervisor), then the message boxes.
 */
public class CTermX3ReplyIxvodex extends CTermObject {

  /** Message types of X3: voice (sent at once by the library) and abort */
  private static final int MSG_TYP_VOICE = 25;
  private static final int MSG_TYP_ABORT1 = 98;

  private CTermX3Manager pX3Mgr = null;
  private CIxvodexReply pReply = null;
  /** Set when the request failed outside the library reply */
  private Throwable pThrowable = null;
  /**
   * Set together with pThrowable, and never null after setThrowable.
   */
  private String pErrMsg = null;

  /** Failed reply not backed by the library (order 1 = connect, -1 = function or action) */
  public CTermX3ReplyIxvodex(CTermX3Manager aFather, ITracer aTracer, int aOrderId) {
    this(aFather, new CIxvodexReply(aTracer, aOrderId));
  }

  public CTermX3ReplyIxvodex(CTermX3Manager aFather, CIxvodexReply aReply) {
    super(aFather, true);
    pX3Mgr = aFather;
    pReply = aReply;
  }

  public CIxvodexReply getIxvodexReply() {return pReply;}

  public boolean isOk() {
    // All four conditions must hold: a recorded throwable or message, a missing reply or a library
    // reply that is not ok each make it false.
    return pThrowable == null && pErrMsg == null && pReply != null && pReply.isOk();
  }

  public void setThrowable(Throwable aThrow, String aMsg) {
    pThrowable = aThrow;
    // The empty-string default keeps pErrMsg non-null, so isOk() turns false even after
    // setThrowable(null, null).
    pErrMsg = (aMsg == null) ? "" : aMsg;
  }

  public CTermWinManager getWindowMgr() {return getCtx().getWindowsMgr();}

  public CTermX3ClientCtx getX3CliContext() {return pX3Mgr.getIxvodexContext();}

  public CTermX3Manager getX3Manager() {return pX3Mgr;}

  /**
   * Entry point, from the windows manager. Processes the reply, then tells the top window that
   * the X3 call ended.
   * @throws Exception
   */
  public void process() throws Exception {
    if (traceOn()) traceBeginStep("Process X3 reply - Ok=" + isOk());
    if (isOk()) {
      // The logon data comes before the messages, so the profile window event is queued before any
      // message box.
      doReplyOk();
      doMessages();
    } else {
      doReplyKo();
    }
    // This runs for both outcomes, and a null top window (none open) is skipped.
    CTermWindow wTop = getWindowMgr().windowPeek();
    if (wTop != null) wTop.x3EndX3Call(isOk());
    if (traceOn()) traceEndStep();
  }

  /**
   * Data of a logon: profile, its title and the style sheet, then the PROFILE menu is opened.
   * @throws Exception
   */
  public void doReplyOk() throws Exception {
    // Only a CX3Reply with a profile id counts as logon data; any other ok reply does nothing
    // here.
    if (pReply instanceof CX3Reply && ((CX3Reply) pReply).getProfileId() != null) {
      CX3Reply wReply = (CX3Reply) pReply;
      if (traceOn()) traceWrite("Logon - Profile=" + wReply.getProfileId() + " - StyleSheet=" + wReply.getStyleSheetId());
      getX3CliContext().setX3Profil(wReply.getProfileId(), wReply.getProfileTimeStampMilliSec());
      getX3CliContext().setX3ProfileTitle(wReply.getProfileTitle());
      // The style sheet is optional: the profile and its title are stored even when it has no id.
      if (wReply.getStyleSheetId() != null)
        getX3CliContext().setX3StyleSheet(wReply.getStyleSheetId(), wReply.getStyleSheetTimeStampMilliSec());
      getCtx().getEventsMgr().pushOpenLocalWindowEvent(CTermWindowLocalProfile.WINDOW_ID);
    }
  }

  /**
   * Failed request: pending X3 events are dropped and an error box shows the cause.
   * @throws Exception
   */
  protected void doReplyKo() throws Exception {
    // The text is built from up to three parts: the local message, the library error and the
    // throwable's message. For example, local "Timeout" with library error "Link lost" gives
    // "Timeout - Link lost", and a library error alone gets no leading separator.
    StringBuilder wMsg = new StringBuilder(pErrMsg == null ? "" : pErrMsg);
    if (pReply != null && pReply.getErrorMess() != null)
      wMsg.append(wMsg.length() == 0 ? "" : " - ").append(pReply.getErrorMess());
    if (pThrowable != null && pThrowable.getMessage() != null)
      wMsg.append(" - ").append(pThrowable.getMessage());
    if (traceOn()) traceWrite("X3 reply KO - " + wMsg);
    // The pending X3 events are cleared before the error box is pushed, so this clear does not
    // drop the box.
    getCtx().getEventsMgr().clearAllX3Events();
    openModal(new CTermWindowMsgBoxLocal(getWindowMgr(), getResources().getTitle(CTermResources.RSRC_TITLE_ERR)), wMsg.toString());
  }

  /**
   * Message boxes of the reply, over the top window: X3 boxes send their answer, an abort message
   * opens the close-client box.
   * @throws Exception
   */
  protected void doMessages() throws Exception {
    // Only a CX3Reply carries messages.
    if (!(pReply instanceof CX3Reply)) return;
    // The top window is read once, and every box of this reply is placed over it.
    CTermWindow wTop = getWindowMgr().windowPeek();
    for (CAdapiMessage xMsg : ((CX3Reply) pReply).getMessages()) {
      if (traceOn()) traceWrite("X3 message - Typ=" + xMsg.getTyp() + " - " + xMsg.getMess());
      if (xMsg.getTyp() == MSG_TYP_VOICE) continue;
      // With no window open, every message, abort included, gets a local box titled with the
      // message title. Otherwise either abort code opens the close-client box without a message
      // text, and all other types get an X3 box.
      if (wTop == null)
        openModal(new CTermWindowMsgBoxLocal(getWindowMgr(), xMsg.getTitle()), xMsg.getMess());
      else if (xMsg.getTyp() == MSG_TYP_ABORT1 || xMsg.getTyp() == CTermWindowModal.MSG_TYP_ABORT)
        getCtx().getEventsMgr().pushOpenWindowModal(new CTermWindowMsgBoxCloseClient(wTop));
      else
        openModal(new CTermWindowMsgBoxX3(wTop, xMsg), xMsg.getMess());
    }
  }

  private void openModal(CTermWindowModal aModal, String aMsg) {
    // The text is set before the push, so the box holds it when its event opens it.
    aModal.setMessage(aMsg);
    getCtx().getEventsMgr().pushOpenWindowModal(aModal);
  }
}
