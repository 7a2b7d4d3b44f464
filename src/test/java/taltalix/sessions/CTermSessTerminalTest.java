/*
 * Covers a session's life beyond its windows: parameters that the terminal loads in an escape
 * sequence, idle and wait-state time-outs found by the session monitor, the activity log these
 * write, and tracing to a socket and a file. It also holds the helpers that other session tests
 * import: PARAMS names the properties file that CTermTestTree.put edits, params builds the load
 * sequence, and waitLog polls the activity log. Each test builds its own tree, sets parameters
 * before startServer and drives one terminal by the texts its screen shows.
 */
package taltalix.sessions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import taltalix.CTermTestTree;
import taltalix.CTermTestTree.CTerm;
import taltalix.server.CTermSrvManager;

/** Load parameters, time-outs and monitors, activity log, tracing. */
class CTermSessTerminalTest {
  /**
   * Shared with CTermSessReconnectTest, which imports it statically.
   */
  static final String PARAMS = "INSTALLPARAMS.properties";
  /**
   * Relative to the tree root pRoot; the activity log and TERM_LOG.txt lie under it.
   */
  private static final String LOGS = "files/INSTAL_DATA/SERVERSLOGS/TALTALIX/";

  /** The load-parameters sequence (code 300 of VT100.evt) carrying aQuery. */
  static String params(String aQuery) {
    // ESC P opens and ESC \ closes the string; callers pass name=value pairs joined by &, placed
    // raw between them.
    return "\u001BP" + aQuery + "\u001B\\";
  }

  /** Waits until the activity log holds aText; returns the log. */
  static String waitLog(CTermTestTree aTree, String aText) throws Exception {
    // The log is read whole on each pass, so aText is found even if it was written in two pieces;
    // a missing file counts as empty until the server creates it.
    Path wLog = aTree.pRoot.resolve(LOGS + "ACTIVITY/TermServer.0.log");
    // Up to 5 s in 50 ms steps, with the first read only after a first sleep; on time-out the
    // failure message carries the last content read.
    long wEnd = System.currentTimeMillis() + 5000;
    String wRead = "";
    while (!wRead.contains(aText)) {
      if (System.currentTimeMillis() > wEnd) fail("[" + aText + "] not in the activity log [" + wRead + "]");
      Thread.sleep(50);
      wRead = Files.exists(wLog) ? Files.readString(wLog, StandardCharsets.UTF_8) : "";
    }
    // Callers check more lines in the returned text without waiting again, as
    // idlePendingThenDestroyed does.
    return wRead;
  }

  @Test
  void loadParamsToLogonAndX3() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      wTree.startX3();
      wTree.startServer();
      CTerm wTerm = wTree.open();
      wTerm.waitFor("Applications");
      //  Trace to a port nobody listens on: nothing fails
      wTerm.type(params("te=vt220&so=SOLTEST&fo=TEST&ho=localhost&po=" + wTree.pX3Port + "&us=JOE&lg=ENG&sd=off"
          + "&to=on&th=localhost&tp=1&tl=9"));
      // The query sent just before switches the terminal to VT220 and points the session at the
      // started X3 server with user JOE and language ENG. It also turns tracing on at level 9
      // towards port 1 of localhost. JOE on the screen shows that the query was applied.
      wTerm.waitFor("JOE");
      //  Expert mode on a key only VT220.evt has
      wTerm.type("\u001B[32~");
      // The key is reached only because te=vt220 loaded VT220.evt, where its sequence is defined.
      wTerm.waitFor("Expert mode");
      // Key 104 is F4, which leaves expert mode for the Logon window; key 11 then confirms the
      // loaded user.
      wTerm.key(104);
      wTerm.waitFor("Logon");
      wTerm.key(11);
      wTerm.waitFor("Connecting user JOE to folder TEST");
      // The X3 connection was opened with the loaded user and language.
      waitLog(wTree, "X3OpenCli;OK;JOE;ENG");
    }
  }

  @Test
  void idlePendingThenDestroyed() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      wTree.put(PARAMS, "term.ctermconfig.session.monitor.sleeptime", "100");
      // After 500 of no activity the session goes pending, because the tree's default reconnection
      // mode is IP, as the Open line in the log shows; the pending timeout of 300 then destroys
      // it.
      wTree.put(PARAMS, "term.ctermconfig.session.timeout", "500");
      wTree.put(PARAMS, "term.ctermconfig.reconnect.pending.timeout", "300");
      wTree.startServer();
      CTerm wTerm = wTree.open();
      wTerm.waitFor("no activity. It waits for a reconnection.");
      assertTrue(wTerm.waitEnd());
      // Remove is waited for as the last step; the other lines are then checked only for presence,
      // not for order.
      String wLog = waitLog(wTree, "Remove;Remove from list");
      for (String xLine : new String[] {"NewConnect;127.0.0.1", "Open;OK;Reconnection;IP", "TimeoutDetected;Ask wait",
          "Disconnect;Session disconnected", "TimeoutDestroy;Close pending session", "Close;", "Status;NbSess(1)"}) {
        assertTrue(wLog.contains(xLine), xLine);
      }
      //  Destroyed: the next connection is a new session
      wTree.open().waitFor("Applications");
    }
  }

  @Test
  void idleClosedWithoutReconnection() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      wTree.put(PARAMS, "term.ctermconfig.session.monitor.sleeptime", "100");
      wTree.put(PARAMS, "term.ctermconfig.session.timeout", "500");
      // An empty mode turns reconnection off, so the idle time-out closes the session outright.
      wTree.put(PARAMS, "term.ctermconfig.reconnect.mode", "");
      wTree.startServer();
      CTerm wTerm = wTree.open();
      wTerm.waitFor("Session closed: no activity.");
      assertTrue(wTerm.waitEnd());
    }
  }

  @Test
  void waitStateDestroyed() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      wTree.put(PARAMS, "term.ctermconfig.session.monitor.sleeptime", "100");
      // waitimeout limits how long a session may stay in a wait state before the monitor closes
      // it.
      wTree.put(PARAMS, "term.ctermconfig.session.monitor.waitimeout", "300");
      CTermSrvManager wServer = wTree.startServer();
      CTerm wTerm = wTree.open();
      wTerm.waitFor("Applications");
      //  A session stuck in a wait state
      wServer.getSessionList().getFirstActive().statusSetWaitActive();
      // The wait state was set directly on the server's only active session, which the monitor
      // then closes.
      wTerm.waitFor("Session closed.");
      assertTrue(wTerm.waitEnd());
    }
  }

  @Test
  void traceToListenerAndFile() throws Exception {
    // Port 0 lets the system choose a free port, which the test then passes as tp.
    try (CTermTestTree wTree = new CTermTestTree(); ServerSocket wListener = new ServerSocket(0)) {
      wTree.startServer();
      CTerm wTerm = wTree.open();
      wTerm.waitFor("Applications");
      wTerm.type(params("to=on&th=localhost&tp=" + wListener.getLocalPort() + "&tl=9"));
      // Both accept and each read give up after 5 s, so a missing trace fails the test instead of
      // hanging it.
      wListener.setSoTimeout(5000);
      try (Socket wTrace = wListener.accept()) {
        wTrace.setSoTimeout(5000);
        InputStream wIn = wTrace.getInputStream();
        String wRead = "";
        //  A header line came after the first one was written in the file; then a password loaded
        //  is hidden
        boolean wPwdSent = false;
        // Chunks are appended until the trace of the loaded pwd parameter arrives. The password
        // load is sent only once the header with X3TERM and DateTime has arrived, so it is traced
        // on this connection.
        while (!wRead.contains("ParamQS={pwd")) {
          if (!wPwdSent && wRead.contains("X3TERM") && wRead.contains("DateTime")) {
            wTerm.type(params("pwd=secret"));
            wPwdSent = true;
          }
          byte[] wBuf = new byte[4096];
          // A negative length is end of stream: the trace closed before the line came.
          int wLen = wIn.read(wBuf);
          if (wLen < 0) fail("No trace line [" + wRead + "]");
          wRead += new String(wBuf, 0, wLen, StandardCharsets.UTF_8);
        }
        // The value of pwd never appears in the trace, though its ParamQS entry does.
        assertFalse(wRead.contains("secret"));
      }
      // The same trace is also written to TERM_LOG.txt.
      assertTrue(Files.size(wTree.pRoot.resolve(LOGS + "TERM_LOG.txt")) > 0);
    }
  }
}
