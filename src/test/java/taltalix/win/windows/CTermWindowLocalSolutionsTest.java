/*
 * Two checks of the first windows. The welcome screen shows version and patch, SOLUTIONS lists the
 * application with its solution, folder, host and X3 port, and ENTER opens LOGON. With an empty
 * applications list in X3WORLD.properties, ENTER finds no line and shows an error instead.
 */
package taltalix.win.windows;

import org.junit.jupiter.api.Test;

import taltalix.CTermTestTree;

/** A terminal connects and picks an application on SOLUTIONS. */
class CTermWindowLocalSolutionsTest {

  @Test
  void welcomeSolutionsThenLogon() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      wTree.startServer();
      CTermTestTree.CTerm wTerm = wTree.open();
      wTerm.waitFor("Terminal server - Version V1 - Patch P0");
      wTerm.waitFor("SOLTEST TEST localhost " + wTree.pX3Port);
      wTerm.key(11);
      wTerm.waitFor("Logon");
    }
  }

  @Test
  void okWithoutApplicationShowsBadInput() throws Exception {
    try (CTermTestTree wTree = new CTermTestTree()) {
      wTree.put("X3WORLD.properties", "applications", "");
      wTree.startServer();
      CTermTestTree.CTerm wTerm = wTree.open();
      wTerm.waitFor("Applications");
      wTerm.key(11);
      wTerm.waitFor("Choose an application on a line.");
    }
  }
}
