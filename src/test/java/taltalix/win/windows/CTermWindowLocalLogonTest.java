/*
 * ENTER on SOLUTIONS opens LOGON, where local mode proposes a user; deleting that user and
 * pressing OK brings an error box, and ENTER returns to the password field. F4, the End button,
 * then goes back to SOLUTIONS, and F4 there closes the session, which ends the terminal.
 */
package taltalix.win.windows;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import taltalix.CTermTestTree;

/** LOGON refuses an empty user; End goes back to SOLUTIONS, where End closes. */
class CTermWindowLocalLogonTest {

  @Test
  void emptyUserThenEnd() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      wTree.startServer();
      CTermTestTree.CTerm wTerm = wTree.open();
      wTerm.waitFor("Applications");
      wTerm.key(11);
      wTerm.waitFor("Password");
      //  Delete the user proposed in local mode, then OK
      wTerm.key(10, 10, 11);
      wTerm.waitFor("User and language are required.");
      wTerm.key(11);
      wTerm.waitFor("Password");
      //  End is the last of the four button keys
      wTerm.key(104);
      wTerm.waitFor("Applications");
      wTerm.key(104);
      wTerm.waitFor("Session closed by the user.");
      assertTrue(wTerm.waitEnd());
    }
  }
}
