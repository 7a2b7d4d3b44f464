/*
 * Runs the web application of src/main/webapp in an embedded Jetty server on a free port, with the
 * install root pointed at a temporary copy of the files tree. The first test drives a raw terminal
 * from the banner through logon to an X3 function. The second reads the server log and compares
 * the tracers. The third fetches the server page, stops the container and checks that the terminal
 * server is gone. The tree and container are shared static state, so the @Order values matter: the
 * third test stops what the others use.
 */
package com.ixvodex.x3web.taltalix;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.LogManager;

import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import taltalix.CTermTestTree;

/** Hosted mode, the web application of src/main/webapp in an embedded container. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CWebAppTest {
  private static final Path WEBAPP = Paths.get("src/main/webapp").toAbsolutePath();
  private static CTermTestTree sTree;
  private static Server sContainer;

  @BeforeAll
  static void startContainer() throws Exception {
    sTree = new CTermTestTree();
    // The program root points at the copy's INSTAL_TOOLS before the web application starts.
    System.setProperty("ixvodex.x3web.install.progroot", sTree.pRoot.resolve("files/INSTAL_TOOLS").toString());
    // Port 0 lets the system pick the HTTP port; the third test reads it back from the connector.
    sContainer = new Server(new InetSocketAddress("localhost", 0));
    WebAppContext wApp = new WebAppContext(WEBAPP.toString(), "/taltalix");
    // Parent-first class loading makes the web application use the test's classes, so singletons
    // such as CTermServerSvc seen by the tests are the ones it runs.
    wApp.setParentLoaderPriority(true);
    sContainer.setHandler(wApp);
    sContainer.start();
  }

  @AfterAll
  static void stopContainer() throws Exception {
    sContainer.stop();
    sTree.close();
    System.clearProperty("ixvodex.x3web.install.progroot");
  }

  @Test
  @Order(1)
  void terminalReachesLogonThenX3Function() throws Exception {
    // The X3 server must be running before the terminal goes past logon.
    sTree.startX3();
    CTermTestTree.CTerm wTerm = sTree.open();
    wTerm.waitFor("SOLTEST");
    wTerm.key(11);
    wTerm.waitFor("Logon");
    wTerm.type("admin");
    wTerm.key(4);
    wTerm.type("pwd");
    //  PROFILE (description asked to X3), its menu Tests, the function Entry
    wTerm.key(11);
    wTerm.waitFor("Tests");
    wTerm.key(11);
    wTerm.waitFor("Entry");
    wTerm.key(11);
    wTerm.waitFor("I001");
  }

  @Test
  @Order(2)
  void logAndTraceServicesServeTheServer() throws Exception {
    Path wLog = sTree.pRoot.resolve("files/INSTAL_DATA/SERVERSLOGS/TALTALIX/TALTALIX.log");
    String wText = Files.readString(wLog);
    // The listen port in the log must be the tree's daemon port, which shows that the copied
    // INSTALLPARAMS was read.
    assertTrue(wText.contains("TERM SERVER CREATED") && wText.contains("ListenPort=[" + sTree.pPort + "]"));
    // Both services must hold the very same tracer instance.
    assertSame(CTermTraceSvc.getTermTraceSvc().getTracer(), CTermServerSvc.getTermServerSvc().getTermServer().getTracer());
  }

  @Test
  @Order(3)
  void serverPageThenStopDestroysServer() throws Exception {
    // The HTTP port the system picked at start, read from the first connector.
    int wHttpPort = ((NetworkConnector) sContainer.getConnectors()[0]).getLocalPort();
    try (InputStream wIn = new URL("http://localhost:" + wHttpPort + "/taltalix/servlet/TermServerSvc").openStream()) {
      assertTrue(new String(wIn.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Terminal server</h1>"));
    }
    // The daemon port still accepts connections before the stop; the same connect must fail after
    // it.
    new Socket("localhost", sTree.pPort).close();
    //  As at a JVM stop: the JDK's shutdown hook resets the logging while the container stops
    LogManager.getLogManager().reset();
    sContainer.stop();
    String wActivity = Files.readString(sTree.pRoot.resolve("files/INSTAL_DATA/SERVERSLOGS/TALTALIX/ACTIVITY/TermServer.0.log"));
    // The activity log must show the manager's destroy and a removal, and its full text is the
    // failure message.
    assertTrue(wActivity.contains("SrvMgr;Destroy;") && wActivity.contains(";Remove;"), wActivity);
    assertNull(CTermServerSvc.getTermServerSvc().getTermServer());
    assertThrows(ConnectException.class, () -> new Socket("localhost", sTree.pPort));
  }
}
