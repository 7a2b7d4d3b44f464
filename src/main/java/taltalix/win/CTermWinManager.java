/*
 * Keeps the windows of a session on two stacks and decides what the terminal shows. processEvent
 * routes each window event: stack changes, X3 replies and special keys are handled here. Other
 * keyboard events go to the top modal when one is open, everything else goes to the top window,
 * and an unprocessed keyboard event beeps. needsRedraw tells whether sendScreen has anything to
 * send. sendScreen sends the top modal's matrix, else the top window's. pSplashShown and
 * pForceSend make sure the screen sent after a splash, or after an X3 call starts, replaces what
 * was sent directly.
 */
package taltalix.win;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

import taltalix.common.CTermObject;
import taltalix.connection.CTermConnManager;
import taltalix.events.CTermEventSess;
import taltalix.events.CTermEventWin;
import taltalix.screens.CTermScrnMatrix;
import taltalix.screens.CTermScrnOutputBuffer;
import taltalix.win.windows.CTermWinBlockTab;
import taltalix.win.windows.CTermWinDom;
import taltalix.win.windows.CTermWindow;
import taltalix.win.windows.CTermWindowLocalTabForm;
import taltalix.win.windows.CTermWindowModal;
import taltalix.win.windows.CTermWindowMsgBoxLocal;
import taltalix.win.windows.CTermWindowMsgBoxRecnx;
import taltalix.win.windows.CTermWindowMsgBoxYesNoLocal;
import taltalix.win.windows.CTermWindowSplash;
import taltalix.win.windows.CTermWindowX3;
import taltalix.x3.CTermX3ReplyIxvodex;

/*****************************************************************************************
 * Windows manager of a session: the stack of windows (index 0 = bottom), the stack of
 * modal windows drawn over them, the dispatch of the window events and the screen sent
 * to the terminal.
 *****************************************************************************************/
public class CTermWinManager extends CTermObject {

  /**
   * The end of the list is the top, which is the window returned by windowPeek.
   */
  private ArrayList<CTermWindow>      pWindows= new ArrayList<CTermWindow>(5);
  /**
   * While it is not empty, keyboard events and the screen go to its top instead of to the windows.
   */
  private ArrayList<CTermWindowModal> pModals= new ArrayList<CTermWindowModal>(2);
  private int     pNbScreenCols= 80;
  private int     pNbScreenLines= 24;
  private boolean pSplashShown= false;  // A splash is on the terminal until the next window event
  private boolean pForceSend= false;    // Screen to send even if nothing was redrawn

  public CTermWinManager(CTermObject aFather) throws Exception {
    super(aFather);
    //  Screen size (0 => 80x24)
    if(getConfig().getSessionDefNbCols() > 0) pNbScreenCols= getConfig().getSessionDefNbCols();
    if(getConfig().getSessionDefNbLines() > 0) pNbScreenLines= getConfig().getSessionDefNbLines();
  }

  /**
   * No exception: called while the session closes.
   */
  public void close() {
    // Clears both stacks without calling any focus hook, unlike windowCloseAll.
    if(traceOn()) traceWrite("Close windows manager - NbWindows=" + pWindows.size() + " - NbModals=" + pModals.size());
    pWindows.clear();
    pModals.clear();
  }

  public int getNbScreenCols() {return pNbScreenCols;}
  public int getNbScreenLines() {return pNbScreenLines;}
  public String getUserLanguage() {return getCtx().getLang();}

  // ========================================================================
  // == Events
  // ========================================================================
  /******************************************************************************
   * Dispatch of a window event: stacks, X3 replies, special keys, then the top modal
   * or the top window. A keyboard event nobody processes beeps.
   * @return true if processed
   ******************************************************************************/
  public boolean processEvent(CTermEventWin aEvent) throws Exception {
    if(traceOn()) traceBeginStep("Windows manager - Process event [" + aEvent.getIdLabel() + "]");
    // Any window event after a splash makes the next sendScreen send, even when no window needs a
    // redraw, so the splash gets replaced.
    if(pSplashShown) {
      // The splash sent last is replaced by the next screen
      pSplashShown= false;
      pForceSend= true;
    }
    boolean wProcessed= true;
    if(aEvent.isOpenLocalWindow()) {
      // Both params must be Boolean, otherwise the cast fails. The clear flag drops the queued
      // window events before the window opens.
      if(((Boolean) aEvent.getParam(CTermEventWin.EVT_WIN_PUSHLOCAL_PARAM_CLEAR)).booleanValue())
        getCtx().getEventsMgr().clearAllWindowEvents();
      windowOpenLocal(aEvent.getFirstParamStr(), ((Boolean) aEvent.getParam(CTermEventWin.EVT_WIN_PUSHLOCAL_PARAM_REDRAW)).booleanValue());
    } else if(aEvent.isCloseLocalWindow()) {
      // When the stack becomes empty, the reply asks for the session to stop with the close
      // message.
      windowPop();
      if(windowPeek() == null) {
        // Last window closed: end of the session
        aEvent.createReply().setStopSession(true, getResources().getUserMsg("sess.closeuser"));
      }
    } else if(aEvent.isOpenModal()) {
      modalPush((CTermWindowModal) aEvent.getFirstParam());
    } else if(aEvent.isCloseModal()) {
      modalPop();
    } else if(aEvent.isX3Reply()) {
      ((CTermX3ReplyIxvodex) aEvent.getFirstParam()).process();   // Ends with x3EndX3Call on the top window
    } else if(aEvent.isX3SetProfileTitle()) {
      // The title goes to every X3 profile window, topmost first.
      for(int i= pWindows.size() - 1; i >= 0; i--) {
        if(pWindows.get(i).isX3Profile()) pWindows.get(i).processEvent(aEvent);
      }
    } else if(aEvent.isTabFormSelLine()) {
      CTermWinBlockTab wBlock= getFocusBlockTab(windowPeek());
      if(wBlock != null) {
        // The row gets one added and the column is kept but is at least 1. Example: row param 4
        // with column 0 gives moveTo(5, 1).
        wBlock.moveTo(aEvent.getFirstParamInt() + 1, max(wBlock.getSelectedCol(), 1));
        windowPeek().setRedraw(true);
      }
    } else if(aEvent.isKey() && pModals.isEmpty() && isSpecialKey(aEvent.getFirstParamInt())) {
      processSpecialKey(aEvent);
    } else if(aEvent.isKeyboardEvt() && !pModals.isEmpty()) {
      wProcessed= modalPeek().processEvent(aEvent);
    } else if(windowPeek() != null) {
      wProcessed= windowPeek().processEvent(aEvent);
    } else {
      wProcessed= false;
    }
    // Only keyboard events beep; other unprocessed events just return false.
    if(!wProcessed && aEvent.isKeyboardEvt()) sendBeep();
    if(traceOn()) {traceWrite("Processed=" + wProcessed); traceEndStep();}
    return wProcessed;
  }

  /** Keys 16-20 (stop, expert, info, detail view, VT selection) */
  public static boolean isSpecialKey(int aKey) {
    // Inclusive range; the connection listener also uses it to hold these keys back in VT trace
    // mode.
    return aKey >= CTermEventWin.KEY_STOPSESSION && aKey <= CTermEventWin.KEY_SELECTPROTOCOL;
  }

  /******************************************************************************
   * Keys 16-20: stop session (yes/no box), expert mode, info session, detail view of
   * the table row, VT protocol selection.
   ******************************************************************************/
  private void processSpecialKey(CTermEventWin aEvent) throws Exception {
    String wWinId= null;
    switch(aEvent.getFirstParamInt()) {
      case CTermEventWin.KEY_STOPSESSION:
        String wMsg= getResources().getUserMsg("sess.closeuser");
        // With no window, the session stops at once; otherwise a yes/no box built with the stop
        // event opens over the top window.
        if(windowPeek() == null) {
          aEvent.createReply().setStopSession(true, wMsg);
        } else {
          CTermWindowModal wBox= new CTermWindowMsgBoxYesNoLocal(windowPeek(), CTermEventSess.getStopEvent(wMsg));
          wBox.setMessage(getResources().getUserMsg("sess.close"));
          modalPush(wBox);
        }
        return;
      case CTermEventWin.KEY_EXPERTMODE:
        // EXPHOME when already in expert mode, else EXPPWD.
        wWinId= getCtx().isExpertMode() ? "EXPHOME" : "EXPPWD";
        break;
      case CTermEventWin.KEY_INFOSESSION:
        wWinId= "EXPHOME";
        break;
      case CTermEventWin.KEY_TABFORMMODE:
        wWinId= CTermWindowLocalTabForm.WINDOW_ID;
        break;
      // Covers KEY_SELECTPROTOCOL and any other code that reaches here.
      default:
        wWinId= "VTSELECT";
    }
    // Only the top window is compared, so a copy of the window lower in the stack does not stop a
    // new one from opening.
    if(windowPeek() != null && windowPeek().getWindowId().equals(wWinId)) {
      sendBeep();                       // Already opened
    } else {
      windowOpenLocal(wWinId, true);
    }
  }

  // ========================================================================
  // == Windows stack
  // ========================================================================
  public CTermWindow windowPeek() {
    return pWindows.isEmpty() ? null : pWindows.get(pWindows.size() - 1);
  }

  public int windowStackSize() {return pWindows.size();}

  /**
   * @param aIdx Index into the stack, 0 = bottom
   */
  public CTermWindow windowGet(int aIdx) {
    return (aIdx >= 0 && aIdx < pWindows.size()) ? pWindows.get(aIdx) : null;
  }

  /**
   * Topmost window with this id, null (or error if aFail) when none.
   */
  public CTermWindow windowGet(String aId, boolean aFail) throws Exception {
    // Searching from the top makes the most recently pushed window win.
    for(int i= pWindows.size() - 1; i >= 0; i--) {
      if(pWindows.get(i).getWindowId().equals(aId)) return pWindows.get(i);
    }
    if(aFail) errPostMsg("Window not found in the windows stack - Id=" + aId);
    return null;
  }

  /******************************************************************************
   * Opens a local window from its description (or the detail view of the focused
   * table for _TABFORM) and pushes it. A load error is shown in a message box while
   * a window is there to show it.
   ******************************************************************************/
  private void windowOpenLocal(String aId, boolean aRedraw) throws Exception {
    if(traceOn()) traceBeginStep("Open local window [" + aId + "]");
    CTermWindow wWin= null;
    try {
      if(CTermWindowLocalTabForm.WINDOW_ID.equals(aId)) {
        wWin= CTermWindowLocalTabForm.newWindowTabForm(this, getFocusBlockTab(windowPeek()));
      } else {
        wWin= CTermWinDom.getTermWinLocalDom(getCtx(), aId, getUserLanguage()).loadNewWindow(this, true);
      }
    } catch(Exception e) {
      // With no window there is nothing to show the box over, so the error goes to the caller.
      if(windowPeek() == null) throw e;
      if(traceOn()) traceWrite("Error opening window [" + aId + "]", e);
      CTermWindowModal wBox= new CTermWindowMsgBoxLocal(windowPeek());
      wBox.setMessage(e.getMessage());
      modalPush(wBox);
      if(traceOn()) traceEndStep();
      return;
    }
    if(wWin != null) {
      windowPush(wWin, aRedraw);
    } else {
      sendBeep();                       // Nothing to open (no table for _TABFORM)
    }
    if(traceOn()) traceEndStep();
  }

  private void windowPush(CTermWindow aWin, boolean aRedraw) throws Exception {
    if(traceOn()) traceWrite("Push window [" + aWin.getWindowId() + "] - NbWindows=" + pWindows.size());
    // The order matters: the old top loses focus before the push, and the new window gets
    // onFocusInPush after it is added, so windowPeek already returns it then.
    if(windowPeek() != null) windowPeek().onFocusOutPush();
    pWindows.add(aWin);
    aWin.onFocusInPush();
    aWin.setRedraw(aRedraw);
  }

  /**
   * Pops the top window; the one under it gets the focus back and is redrawn.
   */
  private void windowPop() throws Exception {
    CTermWindow wWin= windowPeek();
    if(wWin != null) {
      if(traceOn()) traceWrite("Pop window [" + wWin.getWindowId() + "] - NbWindows=" + pWindows.size());
      // The hook runs before removal. The window under it then gets the focus back through
      // onFocusInPop and is marked for redraw.
      wWin.onFocusOutPop();
      pWindows.remove(pWindows.size() - 1);
      if(windowPeek() != null) {
        windowPeek().onFocusInPop();
        windowPeek().setRedraw(true);
      }
    }
  }

  /**
   * Closes every window and modal window (focus out hooks only).
   */
  public void windowCloseAll() throws Exception {
    if(traceOn()) traceWrite("Close all windows - NbWindows=" + pWindows.size());
    // Modals are dropped without hooks. Windows are removed top down with onFocusOutPop only, and
    // none gets the focus back.
    pModals.clear();
    while(!pWindows.isEmpty()) {
      pWindows.get(pWindows.size() - 1).onFocusOutPop();
      pWindows.remove(pWindows.size() - 1);
    }
  }

  /**
   * Table block holding the focus of a window (the focus object or one of its parents).
   */
  private CTermWinBlockTab getFocusBlockTab(CTermWindow aWin) {
    CTermWinObject wObj= (aWin == null) ? null : aWin.getFocusObject();
    while(wObj != null && !wObj.isBlockTable()) wObj= wObj.getParentNode();
    return (CTermWinBlockTab) wObj;
  }

  // ========================================================================
  // == Modal windows stack
  // ========================================================================
  private CTermWindowModal modalPeek() {
    return pModals.isEmpty() ? null : pModals.get(pModals.size() - 1);
  }

  private void modalPush(CTermWindowModal aModal) {
    if(traceOn()) traceWrite("Push modal window - NbModals=" + pModals.size());
    // A new modal is always drawn, whatever its own state.
    aModal.setRedraw(true);
    pModals.add(aModal);
  }

  private void modalPop() {
    if(traceOn()) traceWrite("Pop modal window - NbModals=" + pModals.size());
    if(!pModals.isEmpty()) pModals.remove(pModals.size() - 1);
    // The popped modal covered the screen, so whatever is now on top, the next modal or else the
    // top window, must redraw.
    if(modalPeek() != null) modalPeek().setRedraw(true);
    else if(windowPeek() != null) windowPeek().setRedraw(true);
  }

  public void pushMsgBoxReconnected() throws Exception {
    // Avoids stacking a second reconnect box when one is already on top; a box lower in the stack
    // does not count.
    if(modalPeek() == null || !modalPeek().isReconnectMsgBox()) modalPush(new CTermWindowMsgBoxRecnx(this));
  }

  // ========================================================================
  // == Screen
  // ========================================================================
  public boolean needsRedraw() {
    // While a splash is shown nothing is sent; the flag is cleared by the next processEvent.
    if(pSplashShown) return false;
    if(pForceSend) return true;
    // With a modal open, only the modal's redraw state counts.
    if(modalPeek() != null) return modalPeek().needsRedraw();
    return windowPeek() != null && windowPeek().needsRedraw();
  }

  /**
   * Sends the screen of the top modal window, else of the top window.
   */
  public void sendScreen() throws Exception {
    // Cleared even when neither stack has anything to send.
    pForceSend= false;
    if(modalPeek() != null) sendMatrix(modalPeek().getScreenMatrix());
    else if(windowPeek() != null) sendMatrix(windowPeek().getScreenMatrix());
  }

  /**
   * Sends a splash at once, without stacking it: it stays until the next window event.
   */
  public void sendScreen(CTermWindowSplash aSplash) throws Exception {
    // The splash is not stacked, so the stacks and their redraw flags stay as they were.
    sendMatrix(aSplash.getScreenMatrix());
    pSplashShown= true;
  }

  /**
   * Beep sent at once, the screen stays as it is (VT test lines included).
   */
  private void sendBeep() {
    CTermScrnOutputBuffer wBuf= new CTermScrnOutputBuffer();
    wBuf.appendBeep();
    // With no connection the beep is dropped.
    if(getCtx().getConnectionMgr() != null) getCtx().getConnectionMgr().sendString(wBuf.toString());
  }

  private void sendMatrix(CTermScrnMatrix aMatrix) {
    CTermConnManager wConn= getCtx().getConnectionMgr();
    // With no connection the matrix is left as it is; otherwise doBeforeSend and doAfterSend run
    // in this order around the string that is sent.
    if(wConn != null) {
      aMatrix.doBeforeSend();
      wConn.sendString(aMatrix.toString());
      aMatrix.doAfterSend();
    }
  }

  // ========================================================================
  // == X3
  // ========================================================================
  /**
   * No exception: called by the X3 client when a request starts. The busy mark it
   * writes is cleared by the next screen sent.
   */
  public void x3BeginX3Call(int aActionId) {
    if(traceOn()) traceWrite("Begin X3 call - ActionId=" + aActionId);
    // pForceSend makes the busy mark go out even when nothing needs a redraw.
    if(windowPeek() != null) windowPeek().x3BeginX3Call(aActionId);
    pForceSend= true;
  }

  /**
   * @return Topmost X3 window or null
   */
  public CTermWindowX3 x3WindowPeek() {
    // Local windows above an X3 window are skipped.
    for(int i= pWindows.size() - 1; i >= 0; i--) {
      if(pWindows.get(i) instanceof CTermWindowX3) return (CTermWindowX3) pWindows.get(i);
    }
    return null;
  }

  /**
   * @return Topmost X3 window whose id is the entity's id, null (or error if aFail) when none
   */
  public CTermWindowX3 x3WindowPeek(CAdapiEntity aEntity, boolean aFail) throws Exception {
    for(int i= pWindows.size() - 1; i >= 0; i--) {
      // Both the class and the id must match.
      if((pWindows.get(i) instanceof CTermWindowX3) && pWindows.get(i).getWindowId().equals(aEntity.getId()))
        return (CTermWindowX3) pWindows.get(i);
    }
    if(aFail) errPostMsg("X3 window not found in the windows stack - Id=" + aEntity.getId());
    return null;
  }

  public void x3ReplyProcessOpen(CTermWinDom aDom) throws Exception {
    // X3 windows are always pushed on top, above any local window, and drawn.
    windowPush(aDom.loadNewWindow(this, false), true);
  }

  /**
   * Closes the topmost window with this id; only the top one gives the focus back.
   */
  public void x3ReplyProcessClose(String aId) throws Exception {
    // A window below the top is removed without focus hooks, and the top window keeps the focus
    // without a redraw.
    CTermWindow wWin= windowGet(aId, false);
    if(wWin == null) {
      if(traceOn()) traceWrite("X3 close - Window not found [" + aId + "]");
    } else if(wWin == windowPeek()) {
      windowPop();
    } else {
      if(traceOn()) traceWrite("X3 close - Remove window [" + aId + "]");
      pWindows.remove(wWin);
    }
  }

  public void x3ReplyProcessFocus(CStructIst aIst, CAdapiEntity aEntity) throws Exception {
    // Focus goes to the topmost X3 window, not to the window of the entity.
    CTermWindowX3 wWin= x3WindowPeek();
    if(wWin != null) wWin.x3ReplyProcessFocus(aIst, aEntity);
    else if(traceOn()) traceWrite("X3 focus - No X3 window");
  }
}
