/*
 * Prepares a separate install for each test. The constructor copies the shipped files tree into a
 * temp dir (without server log files), and gives the daemon and the X3 application two free ports
 * by rewriting their properties. It also points user.dir at the copy and clears the cached
 * application list by reflection. Tests then start the terminal server and CX3StandInServer and
 * open CTerm terminals. Each terminal sends key sequences from VT100.evt and polls its socket into
 * a buffer that waitFor searches. close() ends the terminals and the server, restores user.dir and
 * deletes the copy.
 */
package taltalix;

import static org.junit.jupiter.api.Assertions.fail;

import com.ixvodex.util.CBytesFacilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import taltalix.server.CTermSrvManager;
import taltalix.x3.CTermX3ApplicationList;
import x3standin.CX3StandInServer;

/**
 * Test helper: a copy of the shipped files/ tree in a temp dir, with free ports for the daemon and
 * the X3 application, user.dir set to it (local mode reads <user.dir>/files); a server, the
 * stand-in X3 server and raw terminals on it. close() ends them and deletes the copy.
 */
public class CTermTestTree implements AutoCloseable {
  private static final Path SHIPPED = Paths.get("files").toAbsolutePath();
  private static final String OLD_USER_DIR = System.getProperty("user.dir");
  /**
   * Milliseconds, used by the X3 start probe, waitFor and waitEnd.
   */
  private static final long TIMEOUT = 5000;

  public final Path pRoot;
  public final int pPort;
  public final int pX3Port;
  /**
   * Set only by startServer; close() destroys it only when it was set.
   */
  private CTermSrvManager pServer = null;
  private final List<CTerm> pTerms = new ArrayList<>();

  public CTermTestTree() throws Exception {
    pRoot = Files.createTempDirectory("taltalix");
    try (Stream<Path> wPaths = Files.walk(SHIPPED)) {
      // Files.walk lists a directory before its content, so each target directory exists before
      // its files are copied into it.
      for (Path xPath : (Iterable<Path>) wPaths::iterator) {
        // For example, files/INSTAL_TOOLS/X3WORLD.properties becomes
        // <pRoot>/files/INSTAL_TOOLS/X3WORLD.properties.
        Path wDest = pRoot.resolve("files").resolve(SHIPPED.relativize(xPath).toString());
        // Directories are always created, even under SERVERSLOGS; only the files there are
        // skipped, so the copy starts with empty log directories.
        if (Files.isDirectory(xPath)) {
          Files.createDirectories(wDest);
        } else if (!xPath.toString().contains("SERVERSLOGS")) {
          Files.copy(xPath, wDest);
        }
      }
    }
    pPort = freePort();
    pX3Port = freePort();
    put("INSTALLPARAMS.properties", "term.ctermconfig.deamon.port", String.valueOf(pPort));
    put("X3WORLD.properties", "APP1.port", String.valueOf(pX3Port));
    //  Short monitor period: destroy waits for the monitor thread
    put("INSTALLPARAMS.properties", "term.ctermconfig.session.monitor.sleeptime", "200");
    System.setProperty("user.dir", pRoot.toString());
    //  The application list is kept for the process: read it again from this tree
    Field wList = CTermX3ApplicationList.class.getDeclaredField("pX3ApplicationList");
    wList.setAccessible(true);
    // The field is looked up by name, so a rename in CTermX3ApplicationList makes this throw
    // NoSuchFieldException.
    wList.set(null, null);
  }

  private static int freePort() throws Exception {
    // Port 0 makes the system pick a free port, and the socket is closed on return so the caller
    // can bind that port.
    try (ServerSocket wSocket = new ServerSocket(0)) {
      return wSocket.getLocalPort();
    }
  }

  /** Sets a key of a properties file of files/INSTAL_TOOLS (its line replaced, or added). */
  public void put(String aFile, String aKey, String aValue) throws Exception {
    Path wFile = pRoot.resolve("files/INSTAL_TOOLS").resolve(aFile);
    // Copied into an ArrayList because removeIf and add change it.
    List<String> wLines = new ArrayList<>(Files.readAllLines(wFile, StandardCharsets.UTF_8));
    // Every line that starts exactly with key= is removed and one line is appended at the end, so
    // duplicates collapse. A line with spaces around = does not match and stays. For example,
    // APP1.port=1818 becomes APP1.port=4000 as the last line.
    wLines.removeIf(xLine -> xLine.startsWith(aKey + "="));
    wLines.add(aKey + "=" + aValue);
    Files.write(wFile, wLines, StandardCharsets.UTF_8);
  }

  /** Creates the terminal server as the console program does (local mode). */
  public CTermSrvManager startServer() throws Exception {
    pServer = new CTermSrvManager(null);
    return pServer;
  }

  /** Starts the stand-in X3 server on its port, in this process (it runs until the JVM ends). */
  public void startX3() throws Exception {
    Thread wThread = new Thread(() -> {
      try {
        // Arguments: the copy's files root and the X3 port.
        CX3StandInServer.main(new String[] {pRoot.resolve("files").toString(), String.valueOf(pX3Port)});
      } catch (Exception e) {
        e.printStackTrace();
      }
    }, "x3standin-" + pX3Port);
    // A daemon thread never keeps the JVM alive, and nothing else stops it.
    wThread.setDaemon(true);
    wThread.start();
    long wEnd = System.currentTimeMillis() + TIMEOUT;
    // Connects every 50 ms until the port accepts; once TIMEOUT has passed, the last connect
    // exception is thrown.
    while (true) {
      try (Socket wProbe = new Socket("localhost", pX3Port)) {
        return;
      } catch (Exception e) {
        if (System.currentTimeMillis() > wEnd) throw e;
        Thread.sleep(50);
      }
    }
  }

  /** Opens a raw terminal on the daemon port. */
  public CTerm open() throws Exception {
    CTerm wTerm = new CTerm(new Socket("localhost", pPort));
    // Kept so that close() can close every terminal.
    pTerms.add(wTerm);
    return wTerm;
  }

  @Override
  public void close() throws Exception {
    for (CTerm xTerm : pTerms) xTerm.close();
    if (pServer != null) pServer.destroy();
    System.setProperty("user.dir", OLD_USER_DIR);
    try (Stream<Path> wPaths = Files.walk(pRoot)) {
      // Reverse order deletes children before their directory. File.delete returns false instead
      // of throwing.
      wPaths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }
  }

  /** A raw terminal: keys of the tree's VT100.evt, typed text, the screen text read. */
  public class CTerm {
    private final Socket pSocket;
    private final InputStream pIn;
    private final ByteArrayOutputStream pRead = new ByteArrayOutputStream();
    private final Properties pKeys = new Properties();

    CTerm(Socket aSocket) throws Exception {
      pSocket = aSocket;
      // The 100 ms timeout keeps each read short, so waitFor and waitEnd check their deadline
      // between reads.
      pSocket.setSoTimeout(100);
      pIn = aSocket.getInputStream();
      try (FileReader wReader = new FileReader(pRoot.resolve("files/INSTAL_TOOLS/TOOLS/TALTALIX/VT/VT100.evt").toFile())) {
        // Maps each key code to a comma-separated list of hex sequences.
        pKeys.load(wReader);
      }
    }

    /** Sends the first sequence of each key code, after forgetting the screen read so far. */
    public void key(int... aCodes) throws Exception {
      for (int xCode : aCodes) {
        // Only the first sequence is sent, and a code missing from the file throws
        // NullPointerException.
        send(CBytesFacilities.hexaBufferToBytes(pKeys.getProperty(String.valueOf(xCode)).split(",")[0]));
      }
    }

    public void type(String aText) throws Exception {
      // ISO-8859-1 turns each char into exactly one byte.
      send(aText.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Drops the link, as a terminal switched off. */
    public void close() throws Exception {
      pSocket.close();
    }

    private void send(byte[] aBytes) throws Exception {
      // The buffer is cleared on every send, so waitFor only sees output that came after the last
      // key or text.
      pRead.reset();
      pSocket.getOutputStream().write(aBytes);
      pSocket.getOutputStream().flush();
    }

    /**
     * Reads until the text shows and returns the screen text read since the last key (escape
     * sequences and runs of spaces as one space); fails after the timeout.
     */
    public String waitFor(String aText) throws Exception {
      long wEnd = System.currentTimeMillis() + TIMEOUT;
      String wScreen = "";
      while (!wScreen.contains(aText)) {
        // Fails when the deadline passes or the stream ends before the text shows.
        if (System.currentTimeMillis() > wEnd || !read()) fail("[" + aText + "] not shown in [" + wScreen + "]");
        // ESC, optionally followed by [ and digits, semicolons or ?, then one letter, becomes a
        // space, and runs of spaces then collapse. For example, ESC[2J followed by "Hello World"
        // gives " Hello World".
        wScreen = new String(pRead.toByteArray(), StandardCharsets.ISO_8859_1).replaceAll("\u001B(\\[[0-9;?]*)?[A-Za-z]", " ")
            .replaceAll(" +", " ");
      }
      return wScreen;
    }

    /** The bytes read since the last key, escape sequences and spaces as they came. */
    public String raw() {
      return new String(pRead.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** True when the server closes the link within the timeout. */
    public boolean waitEnd() throws Exception {
      long wEnd = System.currentTimeMillis() + TIMEOUT;
      // Returns true only when a read reaches the end of the stream before the deadline.
      while (System.currentTimeMillis() < wEnd) {
        if (!read()) return true;
      }
      return false;
    }

    /** Reads what came; false at the end of the stream. */
    private boolean read() throws Exception {
      byte[] wBuf = new byte[8192];
      try {
        int wLen = pIn.read(wBuf);
        // -1 means that the server closed the link.
        if (wLen < 0) return false;
        pRead.write(wBuf, 0, wLen);
      } catch (SocketTimeoutException e) {
        // nothing yet
      }
      // A timeout counts as an open link with nothing added.
      return true;
    }
  }
}
