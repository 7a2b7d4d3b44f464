// Stand-in X3 server: listens on the loopback port of the X3 world file, one session per connection.
package x3standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Stand-in X3 application server. Arguments: the install tree root (default "files") and an
 * optional port that overrides the one of the X3 world file. The wire grammar is written at the
 * top of the client library's CAdapiClient.
 */
public class CX3StandInServer {
  private final File pGen;
  private int pNbSessions = 0;

  public CX3StandInServer(File aGen) {
    pGen = aGen;
  }

  public static void main(String[] aArgs) throws Exception {
    File wRoot = new File(aArgs.length > 0 ? aArgs[0] : "files");
    Properties wWorld = new Properties();
    try (InputStream wIn = new FileInputStream(new File(wRoot, "INSTAL_TOOLS/X3WORLD.properties"))) {
      wWorld.load(wIn);
    }
    //  The first application of the world
    String wApp = wWorld.getProperty("applications", "").split(",")[0].trim();
    String wPort = aArgs.length > 1 ? aArgs[1] : wWorld.getProperty(wApp + ".port", "");
    File wGen = new File(wRoot, "INSTAL_DATA/SOURCE/" + wWorld.getProperty(wApp + ".solution", "").toUpperCase()
        + "/X3_PUB/" + wWorld.getProperty(wApp + ".folder", "").toUpperCase() + "/GEN");
    new CX3StandInServer(wGen).listen(Integer.parseInt(wPort.trim()));
  }

  public void listen(int aPort) throws Exception {
    try (ServerSocket wSrv = new ServerSocket(aPort, 50, InetAddress.getLoopbackAddress())) {
      log("Stand-in X3 server - Port=" + aPort + " - Publication=" + pGen.getAbsolutePath());
      while (true) {
        Socket wSocket = wSrv.accept();
        pNbSessions++;
        new Thread(new CX3StandInSession(this, wSocket, pNbSessions), "x3session-" + pNbSessions).start();
      }
    }
  }

  /** Published description: STY under ALL, the others (fent, fens, prof) under the language. */
  public File descrFile(String aKind, String aId, String aLang) {
    String wKind = aKind.toUpperCase();
    File wDir = wKind.equals("STY") ? new File(pGen, "ALL/STY") : new File(pGen, aLang.toUpperCase() + "/" + wKind);
    return new File(wDir, aId.toUpperCase() + ".xml");
  }

  /** Time stamp of a description: its file's time, 1 when there is no file (local windows). */
  public long descrTs(String aKind, String aId, String aLang) {
    File wFile = descrFile(aKind, aId, aLang);
    return wFile.isFile() ? wFile.lastModified() : 1;
  }

  public static synchronized void log(String aText) {
    System.out.println(aText);
  }
}
