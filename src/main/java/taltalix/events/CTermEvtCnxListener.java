/*
 * Turns the bytes received from the terminal into session and window events. Once the parent
 * listener accepts a segment, processBuffer drains the shared buffer. matchSeq walks the sequence
 * dictionary and leaves any match in pMatchNode and pMatchWild, where processSeq reads it right
 * after. Bytes outside any sequence go to processByte. Key codes first go to the handlers
 * registered per key, and only keys none of them consumes become input events. pWaitSince keeps an
 * unfinished sequence waiting across segments until the sequence timeout runs out.
 */
package taltalix.events;

import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.util.CCommException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import taltalix.common.CTermException;
import taltalix.connection.CTermConnBuffer;
import taltalix.connection.CTermConnListener;
import taltalix.connection.CTermConnSender;
import taltalix.sessions.CTermSessParamLoad;
import taltalix.utils.CBytesUtils;
import taltalix.utils.CUtf8Listener;
import taltalix.vt.CTermVTConfig;
import taltalix.vt.CTermVTLoadCfgAbstract;
import taltalix.vt.CTermVTSeqNode;
import taltalix.vt.CTermVTSeqNodeSeq;
import taltalix.vt.CTermVTSeqNodeWildchar;
import taltalix.win.CTermWinManager;

/**
 * Connection listener of a session: turns the bytes the terminal sends into events, through the
 * VT sequence dictionary of the session (keys, reports, load sequence) or as input characters.
 * Runs on the connection thread; the key handlers registered here are called on that thread.
 */
public class CTermEvtCnxListener extends CTermConnListener {

  /**
   * Handler of a user key, called on the connection thread. True = key consumed (no event).
   */
  public interface ITermWinEvtHandler {
    boolean termWinEvtHandler(int aUserKey) throws Exception;
  }

  private CTermEvtManager pEvtMgr = null;
  /**
   * Key code to handler list. Every access synchronizes on the map itself, and runHandlers calls a
   * copy of the list, so a handler may add or remove handlers while it runs.
   */
  private HashMap<Integer, ArrayList<ITermWinEvtHandler>> pHandlers = new HashMap<Integer, ArrayList<ITermWinEvtHandler>>();
  /**
   * Volatile so that a change made by another thread is seen by the connection thread at its next
   * byte.
   */
  private volatile boolean pTraceVTSeq = false;
  private volatile boolean pDestroyed = false;
  /**
   * Keeps a partial UTF-8 character between bytes and between segments.
   */
  private CUtf8Listener pUtf8 = new CUtf8Listener();
  /**
   * 0 means no wait is in progress; it is reset whenever a sequence matches, a byte is read alone
   * or the wait expires.
   */
  private long pWaitSince = 0;                       // Start of the wait for the end of a sequence
  /**
   * Set by matchSeq only when it returns a positive length, and read by processSeq straight after,
   * so no other call may come between them.
   */
  private CTermVTSeqNode pMatchNode = null;           // Last sequence matched
  private CTermVTSeqNodeWildchar pMatchWild = null;   // Its wildcard node, if any

  public CTermEvtCnxListener(CTermEvtManager aEvtMgr, CTermConnSender aSender) throws Exception {
    super(aSender);
    pEvtMgr = aEvtMgr;
  }

  public void destroy() {
    // From here on listenSegment refuses segments and pushEvent drops events, even ones already
    // being processed.
    pDestroyed = true;
    synchronized (pHandlers) {
      pHandlers.clear();
    }
  }

  public void setTraceVTSeq(boolean aEnable) {
    pTraceVTSeq = aEnable;
  }

  public void handlerAdd(int aKey, ITermWinEvtHandler aHandler) {
    synchronized (pHandlers) {
      ArrayList<ITermWinEvtHandler> wList = pHandlers.get(Integer.valueOf(aKey));
      if (wList == null) {
        wList = new ArrayList<ITermWinEvtHandler>(2);
        pHandlers.put(Integer.valueOf(aKey), wList);
      }
      // Adding the same handler twice for a key keeps it once, because contains compares with
      // equals.
      if (!wList.contains(aHandler))
        wList.add(aHandler);
    }
  }

  public void handlerRemove(int aKey, ITermWinEvtHandler aHandler) {
    synchronized (pHandlers) {
      ArrayList<ITermWinEvtHandler> wList = pHandlers.get(Integer.valueOf(aKey));
      // Removing the last handler leaves an empty list in the map, and runHandlers then returns
      // false for that key.
      if (wList != null)
        wList.remove(aHandler);
    }
  }

  @Override
  public boolean listenSegment(CSegment aSegment) throws CCommException {
    if (pDestroyed || !super.listenSegment(aSegment))
      return false;
    // Only reached when the parent listener accepted the segment.
    setReceivedSize(aSegment.getStream().length);
    try {
      processBuffer();
    } catch (Exception e) {
      if (traceOn())
        traceWrite("Error processing received bytes", e);
      getConnSender().logActErr("vtSocketThread", "Process received bytes", e);
      // On any error the whole buffer is dropped, so bytes that failed are not parsed again with
      // the next segment; the exception is logged, not rethrown.
      getBuffer().remove(getBuffer().getSize());
    }
    return true;
  }

  @Override
  public String whichListnerAmI() {
    return "CTermEvtCnxListener";
  }

  // ========================================================================
  // == Bytes to events
  // ========================================================================
  /**
   * Consumes the buffer: sequences of the dictionary, then single bytes. An unfinished sequence
   * stays in the buffer until the next bytes, or is read as bytes after misc.seq.timeout.
   */
  private void processBuffer() throws Exception {
    CTermConnBuffer wBuf = getBuffer();
    CTermVTConfig wVT = getVTConfig();
    Charset wCharset = wVT.getMiscCharSetRead();
    while (!wBuf.isEmpty()) {
      // While a UTF-8 character is incomplete, the next bytes go straight to the decoder without
      // being matched against the dictionary.
      if (wVT.isUtf8() && pUtf8.isWaitingBytes()) {
        processByte(wBuf.pop(), wVT, wCharset);
        continue;
      }
      // Peeks all pending bytes without removing them, because matchSeq needs them all to tell a
      // full match, a prefix and no match apart.
      byte[] wBytes = wBuf.peek(wBuf.getSize());
      int wLen = matchSeq(wVT.getVTSeqDictionary().getRoot(), wBytes, wVT.getMiscSeqTimeout());
      if (wLen > 0) {
        pWaitSince = 0;
        wBuf.remove(wLen);
        processSeq((CTermVTSeqNodeSeq) pMatchNode, wBytes, wLen, wCharset);
      } else if (wLen == 0 && (pWaitSince == 0 || System.currentTimeMillis() - pWaitSince < wVT.getMiscSeqTimeout())) {
        if (pWaitSince == 0)
          pWaitSince = System.currentTimeMillis();
        return;
      } else {
        // Reached for -1 or for an expired wait: only the first byte is consumed, and the loop
        // tries to match again from the next byte.
        pWaitSince = 0;
        processByte(wBuf.pop(), wVT, wCharset);
      }
    }
  }

  /**
   * Walks the dictionary from the root. The bytes read by a wildcard are kept in its node.
   * @return Number of bytes of the sequence found (pMatchNode), 0 if the bytes begin a sequence,
   *         -1 if they begin none.
   */
  private int matchSeq(CTermVTSeqNode aRoot, byte[] aBytes, int aTimeout) {
    CTermVTSeqNode wCur = aRoot;
    CTermVTSeqNodeWildchar wWild = null;
    for (int i = 0; i < aBytes.length; i++) {
      Byte wByte = Byte.valueOf(aBytes[i]);
      CTermVTSeqNode wNext = wCur.getChild(aBytes[i]);
      // A literal child beats the wildcard. While a wildcard is open, the byte is stored as
      // pending so it can still turn out to be wildcard data.
      if (wNext != null && !wNext.isWildChar()) {
        if (wWild != null)
          wWild.seqStore(wNext);             // Pending bytes after the wildcard
        wCur = wNext;
      } else if (wCur.isWildChar()) {
        wWild.seqStore(wByte);
      } else if (wCur.hasWildCharChild()) {
        wWild = wCur.getWildCharChild();
        wWild.seqOpen(aTimeout, wByte);
        wCur = wWild;
      } else if (wWild != null) {
        wWild.seqCancel(wByte);              // Pending bytes were wildcard data
        wCur = wWild;
      } else {
        // -1 only when no wildcard is open, meaning the first unmatched byte cannot start
        // anything.
        return -1;
      }
      // The first node that is a sequence ends the walk, so a shorter sequence wins over a longer
      // one sharing its prefix. Example: if bytes b1 b2 b3 form a sequence, b1 b2 b3 x returns 3
      // and x stays in the buffer.
      if (wCur.isSequence()) {
        if (wWild != null)
          wWild.seqClose();
        pMatchNode = wCur;
        pMatchWild = wWild;
        return i + 1;
      }
    }
    // Every byte fits the dictionary, but no sequence is complete yet.
    return 0;
  }

  private void processSeq(CTermVTSeqNodeSeq aSeq, byte[] aBytes, int aLen, Charset aCharset) throws Exception {
    int wCode = aSeq.getCode();
    if (traceOn())
      traceWrite("VT sequence - " + aSeq.toString());
    if (aSeq.isSequenceVTReport()) {
      // The report code goes to a label and then to a protocol number for the session event.
      pushEvent(CTermEventSess.getTerminalReportEvent(CTermVTLoadCfgAbstract.protocolToNum(CTermEventWin.reportToLabel(Integer.valueOf(wCode)))));
      if (pTraceVTSeq)
        pushEvent(CTermEventWin.getWinEvtVTReport(Integer.valueOf(wCode)));
    } else if (aSeq.isSequenceAdxLoad()) {
      // Without a wildcard, the load event gets empty params; otherwise the wildcard bytes are
      // decoded with the read charset.
      String wParams = "";
      if (pMatchWild != null) {
        ArrayList<Byte> wRead = pMatchWild.readGetBytes();
        byte[] wData = new byte[wRead.size()];
        for (int i = 0; i < wData.length; i++)
          wData[i] = wRead.get(i).byteValue();
        wParams = new String(wData, aCharset);
      }
      pushEvent(CTermEventSess.getLoadParamsEvent(new CTermSessParamLoad(this, wParams)));
    } else if (!CTermEventWin.isVTIxvodexSeq(wCode) && !runHandlers(wCode)
        && !(pTraceVTSeq && CTermWinManager.isSpecialKey(wCode))) {
      //  VT test: special keys are only shown
      pushEvent(CTermEventWin.getWinEvtInputKey(wCode));
    }
    // The trace covers every matched sequence, whatever branch handled it, using the first aLen
    // bytes of the peeked array.
    if (pTraceVTSeq)
      pushTraceEvent(aBytes, aLen);
  }

  /**
   * A byte out of any sequence: a character of the terminal's charset or of UTF-8; control
   * bytes are dropped.
   */
  private void processByte(byte aByte, CTermVTConfig aVT, Charset aCharset) throws Exception {
    if (aVT.isUtf8()) {
      char[] wChars = null;
      try {
        // read may return null while a character is incomplete; a decode error is only traced and
        // the byte is dropped.
        wChars = pUtf8.read(aByte);
      } catch (CTermException e) {
        if (traceOn())
          traceWrite(e.getMessage());
      }
      for (int i = 0; wChars != null && i < wChars.length; i++) {
        if (!Character.isISOControl(wChars[i]))
          pushEvent(CTermEventWin.getWinEvtInputChar(wChars[i]));
      }
    } else if (CBytesUtils.isCodedGraphicChar(aByte)) {
      pushEvent(CTermEventWin.getWinEvtInputChar(aByte, aCharset));
    }
    // Traced even when the byte produced no event.
    if (pTraceVTSeq)
      pushTraceEvent(new byte[] { aByte }, 1);
  }

  /**
   * Runs the handlers of a key.
   * @return true if one of them consumed it
   */
  private boolean runHandlers(int aKey) throws Exception {
    ArrayList<ITermWinEvtHandler> wList = null;
    // The list is copied under the lock and called outside it, so handlers can change the map and
    // a slow handler holds no lock.
    synchronized (pHandlers) {
      if (pHandlers.containsKey(Integer.valueOf(aKey)))
        wList = new ArrayList<ITermWinEvtHandler>(pHandlers.get(Integer.valueOf(aKey)));
    }
    boolean wDone = false;
    for (int i = 0; wList != null && i < wList.size(); i++)
      wDone = wList.get(i).termWinEvtHandler(aKey) || wDone;
    return wDone;
  }

  /**
   * VT test: the bytes in hexadecimal (param 0) and mixed text (param 1).
   */
  private void pushTraceEvent(byte[] aBytes, int aLen) {
    // Both strings are built from the first aLen bytes only, since the array may be longer.
    StringBuilder wHexa = new StringBuilder();
    StringBuilder wMixed = new StringBuilder();
    for (int i = 0; i < aLen; i++) {
      CBytesUtils.byte2StrBuf(aBytes[i], true, wHexa);
      CBytesUtils.byte2StrBuf(aBytes[i], false, wMixed);
    }
    CTermEvent wEvt = CTermEventWin.getWinEvtVTTraceSeq(wHexa.toString());
    wEvt.setParam(wMixed.toString());
    pushEvent(wEvt);
  }

  private void pushEvent(CTermEvent aEvt) {
    // Events are dropped once destroy has run or when there is no manager.
    CTermEvtManager wMgr = pEvtMgr;
    if (wMgr != null && !pDestroyed)
      wMgr.pushEvent(aEvt);
  }
}
