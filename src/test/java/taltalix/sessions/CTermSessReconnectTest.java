/*
 * Checks the three reconnection modes end to end: each test starts a server on a fresh tree, opens
 * terminals against it and waits for screen texts and activity log lines. IP mode ties a session
 * to the client address, so a second connection from loopback takes the live session and a later
 * one picks up a dropped session. TERMID mode asks for a terminal id sent in a load-parameters
 * sequence. X3USER mode keys on the X3 user and language and asks for the password again. Every
 * parameter is put before startServer.
 */
package taltalix.sessions;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static taltalix.sessions.CTermSessTerminalTest.PARAMS;
import static taltalix.sessions.CTermSessTerminalTest.params;
import static taltalix.sessions.CTermSessTerminalTest.waitLog;

import org.junit.jupiter.api.Test;

import taltalix.CTermTestTree;
import taltalix.CTermTestTree.CTerm;

/** Reconnection modes IP, TERMID and X3USER. */
class CTermSessReconnectTest {

  /** A tree whose session monitor finds a dropped terminal at once, in the given mode. */
  private static CTermTestTree tree(String aMode) throws Exception {
    CTermTestTree wTree = new CTermTestTree();
    wTree.put(PARAMS, "term.ctermconfig.reconnect.mode", aMode);
    // A small monitor sleep time and test delay make the server notice a drop well within the time
    // waitLog and waitFor allow.
    wTree.put(PARAMS, "term.ctermconfig.session.monitor.sleeptime", "100");
    wTree.put(PARAMS, "term.ctermconfig.session.testdelay", "200");
    return wTree;
  }

  @Test
  void ipTakeOverThenPending() throws Exception {
    try (CTermTestTree wTree = tree("IP")) {
      wTree.startServer();
      CTerm wFirst = wTree.open();
      wFirst.waitFor("Applications");
      //  A second connection from the address takes the active session over
      CTerm wSecond = wTree.open();
      wSecond.waitFor("Session reconnected (mode IP, id 127.0.0.1).");
      wFirst.waitFor("taken over by another connection");
      // The first terminal must end once it has been told of the takeover.
      assertTrue(wFirst.waitEnd());
      //  Dropped: the session waits, the next connection gets it back with its screen
      wSecond.close();
      // Waiting for the Disconnect line makes sure the server has seen the drop and holds the
      // session before the third terminal connects.
      waitLog(wTree, "Disconnect;Socket closed");
      CTerm wThird = wTree.open();
      wThird.waitFor("Session reconnected (mode IP");
      // Key 11 is ENTER.
      wThird.key(11);
      wThird.waitFor("Applications");
      waitLog(wTree, "Reconnect;IP;");
    }
  }

  @Test
  void termIdBusyThenPending() throws Exception {
    try (CTermTestTree wTree = tree("TERMID")) {
      // How long a new connection waits for its terminal id; the last open in this test sends none
      // and gets a new session only after this wait.
      wTree.put(PARAMS, "term.ctermconfig.reconnect.termid.timeout", "1000");
      wTree.startServer();
      CTerm wFirst = wTree.open();
      wFirst.waitFor("Waiting for the terminal id");
      wFirst.type(params("id=T1"));
      wFirst.waitFor("Applications");
      //  The session of that TERMID is still connected
      CTerm wBusy = wTree.open();
      wBusy.waitFor("Waiting for the terminal id");
      // This id differs from T1 in case, and the one below has a leading space, yet both are
      // matched to T1's session, so ids are compared ignoring case and surrounding spaces.
      wBusy.type(params("id=t1"));
      wBusy.waitFor("is still in use");
      assertTrue(wBusy.waitEnd());
      wFirst.close();
      // The session of T1 must be pending before the reconnection attempt.
      waitLog(wTree, "Disconnect;Socket closed");
      CTerm wBack = wTree.open();
      wBack.waitFor("Waiting for the terminal id");
      wBack.type(params("id= T1"));
      wBack.waitFor("Session reconnected (mode TERMID, id T1).");
      //  No TERMID: a new session once the wait is over
      wTree.open().waitFor("Applications");
    }
  }

  @Test
  void x3UserPassword() throws Exception {
    try (CTermTestTree wTree = tree("X3USER")) {
      // These session parameters point the preselected application at the X3 server that startX3
      // runs on pX3Port, so logon can open an X3 connection for ADMIN.
      wTree.put(PARAMS, "term.ctermconfig.session.solution", "SOLTEST");
      wTree.put(PARAMS, "term.ctermconfig.session.folder", "TEST");
      wTree.put(PARAMS, "term.ctermconfig.session.hostname", "localhost");
      wTree.put(PARAMS, "term.ctermconfig.session.port", String.valueOf(wTree.pX3Port));
      wTree.startX3();
      wTree.startServer();
      CTerm wFirst = logon(wTree, "pw");
      // The X3 connection of ADMIN must be open before the drop, since X3USER mode finds the
      // pending session by that user and language.
      waitLog(wTree, "X3OpenCli;OK;ADMIN");
      wFirst.close();
      waitLog(wTree, "Disconnect;Socket closed");
      // A wrong password gets no reconnection, and the pending session stays available for the
      // right password that follows.
      logon(wTree, "bad").waitFor("Wrong password for the session to take over.");
      logon(wTree, "pw").waitFor("Session reconnected (mode X3USER, id ADMIN/ENG).");
    }
  }

  /** A new terminal on the preselected application: user ADMIN, its password, OK. */
  private static CTerm logon(CTermTestTree aTree, String aPwd) throws Exception {
    CTerm wTerm = aTree.open();
    wTerm.waitFor("Password");
    // The user goes into the first field; key 4 (TAB) moves to the password field and key 11
    // (ENTER) confirms.
    wTerm.type("ADMIN");
    wTerm.key(4);
    wTerm.type(aPwd);
    wTerm.key(11);
    return wTerm;
  }
}
