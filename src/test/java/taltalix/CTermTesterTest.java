/*
 * Drives the console program with its output captured, against a temporary tree. It creates the
 * server, opens a raw terminal, runs the session and send commands, destroys the server and checks
 * that the terminal link ends. It then creates the server again, runs a command file and disposes.
 * Each expected line is then looked for in the captured output.
 */
package taltalix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The console program's commands, run as its main runs them (without its exit). */
class CTermTesterTest {

  @Test
  void consoleCommands() throws Exception {
    ByteArrayOutputStream wOut = new ByteArrayOutputStream();
    PrintStream wOld = System.out;
    try (CTermTestTree wTree = new CTermTestTree()) {
      Path wFile = wTree.pRoot.resolve("cmdfile.txt");
      Files.writeString(wFile, "FromFile");
      // Output is redirected only after the tree is built, and the finally block restores it even
      // when a step fails.
      System.setOut(new PrintStream(wOut, true, "UTF-8"));
      CTermTester wTester = new CTermTester(new String[] {"ENG", "off", "localhost", "1515", "9"});
      wTester.initTester();
      wTester.execInitLines();
      wTester.execLine("srvconf");
      CTermTestTree.CTerm wTerm = wTree.open();
      wTerm.waitFor("Applications");
      wTester.execLine("sessions");
      wTester.execLine("cmd .x1B[2JHello World");
      wTerm.waitFor("HelloWorld");
      wTester.execLine("cmdfile " + wFile);
      wTerm.waitFor("FromFile");
      wTester.execLine("help");
      wTester.execLine("destroy");
      // Destroy must close the terminal's link within the timeout.
      assertTrue(wTerm.waitEnd());
      wTester.execLine("create");
      wTester.execLine("cmdfile " + wFile);
      //  What quit runs
      wTester.disposeTester();
    } finally {
      System.setOut(wOld);
    }
    // Read after System.out is restored, so the text holds only what the tester printed while
    // redirected.
    String wText = wOut.toString("UTF-8");
    for (String xLine : new String[] {"create OK", "<deamon.port>", "srvconf OK", "<session ", "sessions OK", "cmd OK",
        "cmdfile OK", "cmdfile\t", "destroy OK", "No session opened", "Quit OK"}) {
      assertTrue(wText.contains(xLine), xLine + " not in " + wText);
    }
  }
}
