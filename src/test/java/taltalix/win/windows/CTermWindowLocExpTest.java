/*
 * Drives the local windows around SOLUTIONS with keys of VT100.evt: 17 asks for the expert
 * password, 16 is the stop key, 18 the info key, 19 the detail view, and 101 to 104 are F1 to F4
 * on the button bar. Each test starts its own server and waits for a screen text before each key.
 * It uses the text that waitFor returns to check what is absent from the screen. Expert mode adds
 * trace, VT configuration and session list windows, and the session list has a detail view that
 * shows one row at a time.
 */
package taltalix.win.windows;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import taltalix.CTermTestTree;
import taltalix.CTermTestTree.CTerm;

/** Expert mode, info and stop keys, VT type selection, detail view of a table row. */
class CTermWindowLocExpTest {

  /**
   * The properties file that CTermTestTree.put edits before startServer.
   */
  private static final String PARAMS = "INSTALLPARAMS.properties";

  @Test
  void expertPasswordTraceAndVTTest() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      wTree.startServer();
      CTerm wTerm = wTree.open();
      wTerm.waitFor("Applications");
      wTerm.key(17);
      wTerm.waitFor("Password");
      wTerm.type("bad");
      wTerm.key(11);
      // ENTER closes the message box and goes back to the password field, which still holds bad.
      wTerm.waitFor("Wrong password.");
      wTerm.key(11);
      wTerm.waitFor("Password");
      // Key 15 is back-space, pressed three times for the three letters of bad.
      wTerm.key(15, 15, 15);
      wTerm.type("expert");
      wTerm.key(11);
      wTerm.waitFor("Version V1 Patch P0LOCAL Window SOLUTIONS Screen SOLUTIONS");
      //  EXPTRACE (F3): a level with a port that is no number
      wTerm.key(103);
      wTerm.waitFor("Level");
      // TAB moves to the port field, which gets x, and again to the level field, which gets 9.
      wTerm.key(4);
      wTerm.type("x");
      wTerm.key(4);
      wTerm.type("9");
      wTerm.key(11);
      wTerm.waitFor("Host required, port and level must be numbers.");
      // ENTER closes the error and the trace window stays open; F4 then leaves it.
      wTerm.key(11);
      wTerm.waitFor("Level");
      wTerm.key(104);
      wTerm.waitFor("Window SOLUTIONS");
      //  EXPVTCONFIG (F2), VT test (F2): keys are shown, the stop key too, not run
      wTerm.key(102);
      wTerm.waitFor("VT100 (7 bits)");
      wTerm.key(102);
      Thread.sleep(300);                  // the test is on once F2 is processed
      // During the VT test key 0 is not run: its sequence is shown instead.
      wTerm.key(0);
      wTerm.waitFor("1B[A");
      // The stop key 16 also only shows its sequence and does not ask to close the session.
      wTerm.key(16);
      assertFalse(wTerm.waitFor("1B[1;2P").contains("Close the session?"));
    }
  }

  @Test
  void infoKeyKeepsExpertButtonsDisabled() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      wTree.startServer();
      CTerm wTerm = wTree.open();
      wTerm.waitFor("Applications");
      // Outside expert mode the info window has no Trace button.
      wTerm.key(18);
      assertFalse(wTerm.waitFor("Session information").contains("Trace"));
      //  F1: session info, whose formats and sessions buttons stay off
      wTerm.key(101);
      assertFalse(wTerm.waitFor("Session 1 Reconnection IP Address 127.0.0.1").contains("Formats"));
      // F1 and then F4 lead back to the info window.
      wTerm.key(101);
      wTerm.key(104);
      wTerm.waitFor("Session information");
    }
  }

  @Test
  void stopKeyNoThenYes() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      wTree.startServer();
      CTerm wTerm = wTree.open();
      wTerm.waitFor("Applications");
      wTerm.key(16);
      wTerm.waitFor("Close the session?");
      // F2 answers No and the session goes on; F1 below answers Yes.
      wTerm.key(102);
      wTerm.waitFor("Applications");
      wTerm.key(16);
      wTerm.waitFor("Close the session?");
      wTerm.key(101);
      wTerm.waitFor("Session closed by the user.");
      assertTrue(wTerm.waitEnd());
    }
  }

  @Test
  void reportNotFittingOpensVTSelect() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      // With checktermmode on, the VT type the terminal reports is checked against the configured
      // VT220.
      wTree.put(PARAMS, "term.ctermconfig.session.checktermmode", "true");
      wTree.put(PARAMS, "term.ctermconfig.session.videoterminal", "VT220");
      wTree.startServer();
      //  The terminal reports a VT100 at once, before the first window opens
      CTerm wTerm = wTree.open();
      wTerm.key(200);
      wTerm.waitFor("Reported VT100 VT type VT220 (8 bits)");
      // Up arrow and ENTER pick VT100 in the selection, and SOLUTIONS follows.
      wTerm.key(0, 11);
      wTerm.waitFor("Applications");
      //  Key 20 shows the VT type set
      wTerm.key(20);
      // The VT type picked replaces the configured VT220.
      wTerm.waitFor("VT type VT100 (7 bits)");
    }
  }

  @Test
  void sessionListDetailViewAndKill() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      // With no reconnection, shown as NONE, and a 12-line screen, the detail view of the list
      // needs a second screen.
      wTree.put(PARAMS, "term.ctermconfig.reconnect.mode", "");
      wTree.put(PARAMS, "term.ctermconfig.session.nblines", "12");
      wTree.startServer();
      CTerm wTerm = wTree.open();
      wTerm.waitFor("Applications");
      wTerm.key(17);
      wTerm.waitFor("Password");
      wTerm.type("expert");
      wTerm.key(11);
      wTerm.waitFor("Window SOLUTIONS");
      //  EXPSESSINFO (F1), EXPSESSLIST (F2)
      wTerm.key(101);
      wTerm.waitFor("Session 1 Reconnection NONE");
      wTerm.key(102);
      wTerm.waitFor("Active 1* ");
      //  A second session refreshes the list
      CTerm wOther = wTree.open();
      wOther.waitFor("Applications");
      // The first terminal's list is redrawn when the second session opens, with no key pressed.
      wTerm.waitFor("Active 2 ");
      //  Detail view: rows by arrows and buttons, ENTER selects the row shown
      wTerm.key(19);
      // The detail view starts on row 1 of 2.
      wTerm.waitFor("1/2 -> Status Active Id 1*");
      //  A second screen: the title is drawn as wide as the window, row counter in the middle
      String wRaw = wTerm.raw();
      // Thirty spaces before the counter center it on the title line, and after the arrow the
      // cursor moves to row 2, column 1.
      assertTrue(wRaw.contains(" ".repeat(30) + "1/2 ") && wRaw.contains(" ->\u001B[2;1H"), wRaw);
      // Down arrow, F1 and F4 each move one row; ENTER leaves the detail view with row 2 selected.
      wTerm.key(1);
      wTerm.waitFor("2/2");
      wTerm.key(101);
      wTerm.waitFor("1/2");
      wTerm.key(104);
      wTerm.waitFor("2/2");
      wTerm.key(11);
      wTerm.waitFor("Sessions");
      //  Kill (F3) the selected session after the yes/no box
      wTerm.key(103);
      wTerm.waitFor("Kill session 2?");
      wTerm.key(101);
      wOther.waitFor("Session closed by the administrator.");
      assertTrue(wOther.waitEnd());
    }
  }
}
