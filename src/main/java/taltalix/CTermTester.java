/*
 * Console test harness for a terminal server. monitorCommand matches a command word against six
 * constants and runs one handler per command. initTester reads five startup arguments and opens a
 * trace channel, and the create command passes that tracer to the server manager. Each handler
 * wraps its work in cmdBegin and cmdEnd, which print the command name held in pCmd and send any
 * failure to the trace and the console. The single CTermSrvManager in pTermServer is built by
 * create, cleared by destroy, and destroyed again by disposeTester when the tester is released.
 */
package taltalix;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CXmlFormater;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.StringTokenizer;

import taltalix.server.CTermSrvManager;
import taltalix.sessions.CTermSessTerminal;

/**
* TerminalServer
* <p>Title: CTermTester</p>
* <p>Description: Classe utilitaire pour le test des classes de terminalserver</p>
*/
public class CTermTester extends CConsoleTester {

  /**
   * Command words are matched exactly and case-sensitively with String.equals in monitorCommand,
   * and buildHelp lists the same constants.
   */
  private static final String CMDE_SRVCREATE     = "create";
  private static final String CMDE_SRVDESTROY    = "destroy";
  private static final String CMDE_SRVCONFIG     = "srvconf";
  private static final String CMDE_SRVSESSIONS   = "sessions";
  private static final String CMDE_SENDFILE      = "cmdfile";
  private static final String CMDE_SENDTEXT      = "cmd";

  private static final String[] CORRECTIONS =
    {"2005-02-15: Création de la classe CTesterModel"};

  /**
   * Used as the title of both the trace client and its channel in initTester.
   */
  static final String TESTER_TITLE = "STERM";

  private static final String VERSION = "2005-02-15";

  /**
   * Any Throwable from building the tester or from CConsoleTester.main is printed with its stack,
   * and the process exits with status 1.
   */
  public static void main(String[] args) {
    try {
      CConsoleTester.main(new CTermTester(args));
    }
    catch(Throwable e) {
      System.out.println("main(): EXCEPTION\n");
      System.out.println(CException.eInString(e));
      System.exit(1);
    }
  }

  //-----------------------------------------------------------------------

  private CTraceCliChanel pTraceChanel = null;
  /**
   * pTracer is the same object as pTraceChanel once initTester succeeds, and stays null otherwise.
   * cmdBegin and cmdEnd test it for null, while displaySrvCreate passes it on as it is.
   */
  private CTraceCli       pTraceCli    = null;
  private ITracer         pTracer      = null;

  /**
   * At most one server exists at a time: displaySrvCreate refuses a second one and
   * displaySrvDestroy clears the field.
   */
  private CTermSrvManager pTermServer  = null;

  /**
   * monitorCommand, or disposeTester, sets pCmd before a handler runs, so cmdBegin and cmdEnd can
   * prefix their START, OK and NOTOK lines with it. pMethod keeps the handler name for traces.
   */
  private String pCmd    = null;
  private String pMethod = null;

  /** Constructeur */
  public CTermTester(String[] aArgs) throws CTesterException {
    super(aArgs);
  }

  /** Commandes exécutées à l'initialisation */
  public void execInitLines() {
    // Runs the create command through execLine, the same dispatch a typed line goes through, so a
    // server exists from the start.
    execLine(CMDE_SRVCREATE);
  }

  /** Construction Aide */
  @Override
  protected void buildHelp(StringBuilder aHelp) {
    // The base help comes first, then one entry per command, then ready-made cmd lines that can be
    // typed as shown, one for each block of sixteen byte values from 00 to FF.
    super.buildHelp(aHelp);
    aHelp.append(CMDE_SRVCREATE).append("\tCréation du serveur de terminaux.\n");
    aHelp.append(CMDE_SRVDESTROY).append("\tDestruction du serveur de terminaux.\n");
    aHelp.append(CMDE_SRVCONFIG).append("\tAffichage configuration du serveur de terminaux.\n");
    aHelp.append(CMDE_SRVSESSIONS).append("\tAffichage des sessions du serveur de terminaux.\n");
    
    aHelp.append(CMDE_SENDTEXT).append("\tEnvoi d'une commande vers la session N°1.\n");
    aHelp.append("\t 1 paramètre: \n");
    aHelp.append("\t - .xXX.xYY abc .xZZ\n");
    aHelp.append("\t - Envoie les caractères hexa XX et YY puis abc puis le caractère hexa ZZ\n");
    
    aHelp.append(CMDE_SENDFILE).append("\tEnvoi du contenu d'un fichier vers la session N°1.\n");
    aHelp.append("\t 1 paramètre: \n");
    aHelp.append("\t - Le path du fichier \n");
    
    aHelp.append("cmd  00-0F .x09.x00.x01.x02.x03.x04.x05.x06.x07.x08.x09.x0A.x0B.x0C.x0D.x0E.x0F.x0D.x0A\n");
    aHelp.append("cmd  10-1F .x09.x10.x11.x12.x13.x14.x15.x16.x17.x18.x19.x1A.x1B.x1C.x1D.x1E.x1F.x0D.x0A\n");
    aHelp.append("cmd  20-2F .x09.x20.x21.x22.x23.x24.x25.x26.x27.x28.x29.x2A.x2B.x2C.x2D.x2E.x2F.x0D.x0A\n");
    aHelp.append("cmd  30-3F .x09.x30.x31.x32.x33.x34.x35.x36.x37.x38.x39.x3A.x3B.x3C.x3D.x3E.x3F.x0D.x0A\n");
    aHelp.append("cmd  40-4F .x09.x40.x41.x42.x43.x44.x45.x46.x47.x48.x49.x4A.x4B.x4C.x4D.x4E.x4F.x0D.x0A\n");
    aHelp.append("cmd  50-5F .x09.x50.x51.x52.x53.x54.x55.x56.x57.x58.x59.x5A.x5B.x5C.x5D.x5E.x5F.x0D.x0A\n");
    aHelp.append("cmd  60-6F .x09.x60.x61.x62.x63.x64.x65.x66.x67.x68.x69.x6A.x6B.x6C.x6D.x6E.x6F.x0D.x0A\n");
    aHelp.append("cmd  70-7F .x09.x70.x71.x72.x73.x74.x75.x76.x77.x78.x79.x7A.x7B.x7C.x7D.x7E.x7F.x0D.x0A\n");
    aHelp.append("cmd  80-8F .x09.x80.x81.x82.x83.x84.x85.x86.x87.x88.x89.x8A.x8B.x8C.x8D.x8E.x8F.x0D.x0A\n");
    aHelp.append("cmd  90-9F .x09.x90.x91.x92.x93.x94.x95.x96.x97.x98.x99.x9A.x9B.x9C.x9D.x9E.x9F.x0D.x0A\n");
    aHelp.append("cmd  A0-AF .x09.xA0.xA1.xA2.xA3.xA4.xA5.xA6.xA7.xA8.xA9.xAA.xAB.xAC.xAD.xAE.xAF.x0D.x0A\n");
    aHelp.append("cmd  B0-BF .x09.XB0.XB1.XB2.XB3.XB4.XB5.XB6.XB7.XB8.XB9.XBA.XBB.XBC.XBD.XBE.XBF.x0D.x0A\n");
    aHelp.append("cmd  C0-CF .x09.XC0.XC1.XC2.XC3.XC4.XC5.XC6.XC7.XC8.XC9.XCA.XCB.XCC.XCD.XCE.XCF.x0D.x0A\n");
    aHelp.append("cmd  D0-DF .x09.xD0.xD1.xD2.xD3.xD4.xD5.xD6.xD7.xD8.xD9.xDA.xDB.xDC.xDD.xDE.xDF.x0D.x0A\n");
    aHelp.append("cmd  E0-EF .x09.xE0.xE1.xE2.xE3.xE4.xE5.xE6.xE7.xE8.xE9.xEA.xEB.xEC.xED.xEE.xEF.x0D.x0A\n");
    aHelp.append("cmd  F0-FF .x09.xF0.xF1.xF2.xF3.xF4.xF5.xF6.xF7.xF8.xF9.xFA.xFB.xFC.xFD.xFE.xFF.x0D.x0A\n");
    
    
    // A longer cmd example that mixes hex tokens and plain text tokens in one line.
    aHelp.append("cmd  .x1B [1;1H .x1B [2J .x1B [?25l .x1B [12h .x1B [0m .x1B [?25h .x1B [1;1H .x20  .x1B [0m .x1B [7mA .x1B [7mp .x1B [7mp .x1B [7ml .x1B [7mi .x1B [7mc .x1B [7ma .x1B [7mt .x1B [7mi .x1B [7mo .x1B [7mn .x1B [7ms .x1B [7m .xE9 .x1B [7m .xE0 .x1B [7m .xE8 .x1B [7m .xEA .x1B [7m .xF9 .x1B [0m .x20  .x20  .x1B [0m .x1B [?25h .x1B [2;1HSolution .x20 Dossier .x20  .x20  .x20  .x20  .x1B [0m .x1B [?25h .x1B [3;1H .x1B [0m .x1B [7mD .x1B [7mE .x1B [7mV .x1B [7mS .x1B [7mO .x1B [7mP .x1B [7mH .x1B [7mI .x1B [0m .x20  .x1B [0m .x1B [7mS .x1B [7mU .x1B [7mP .x1B [7mE .x1B [7mR .x1B [7mV .x1B [7m .x20  .x1B [7m .x20  .x1B [7m .x20  .x1B [7m .x20  .x1B [0m .x20  .x1B [0m .x1B [?25h .x1B [4;1HDEVSOPHI .x20 X3BUG .x20  .x20  .x20  .x20  .x20  .x20  .x1B [0m .x1B [?25h .x1B [5;1HDEVSOPHI .x20 HX3BUG .x20  .x20  .x20  .x20  .x20  .x1B [0m .x1B [?25h .x1B [6;1HDEVSOPHI .x20 HX3BUG .x20  .x20  .x20  .x20  .x20  .x1B [0m .x1B [?25h .x1B [7;1H .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x20  .x1B [0m .x1B [?25h .x1B [8;1H .x1B [0m .x1B [7mS .x1B [7me .x1B [7ml .x1B [7me .x1B [7mc .x1B [7mt .x1B [7m. .x1B [0m .x20 Fin .x20 VTConfig .x1B [0m .x1B [1;1H .x1B [?25l");
  }

  /** Retourne le serveur de terminaux, exception s'il n'existe pas */
  private CTermSrvManager getTermServer() throws Exception {
    // Throwing instead of returning null sends callers to cmdEnd's error path with a clear message
    // when no server exists.
    if (pTermServer == null) {
      throw new Exception("pTermServer doesn't exist");
    }
    return pTermServer;
  }
  
  /** Début d'une commande : affichage et trace */
  private void cmdBegin(String aMethod) {
    // Stores the handler name so that cmdEnd can name it when it traces an exception.
    pMethod = aMethod;
    addLine(1, pCmd + " START");
    // The trace entry is written only when a tracer exists and its filter accepts level 1. The
    // buffer taken with popTraceBuffer is handed back with pushTraceBuffer after use.
    if (pTracer != null && pTracer.traceLevelFilter(1)) {
      //  Log
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(pMethod);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /** Fin d'une commande : succès ou erreur */
  private void cmdEnd(Throwable e) {
    // A null argument means success and prints "<cmd> OK" with the prompt. Otherwise the exception
    // is traced if a tracer exists, its message and stack are printed, and "<cmd> NOTOK" closes
    // the output. For example, destroy with no server prints "pTermServer doesn't exist" and then
    // "destroy NOTOK".
    if (e != null) {
      if (pTracer != null) {
        pTracer.trace(this, pMethod, e);
      }
      addLine(CStringFacilities.toStringDescr("Error:", e.getMessage()));
      addLine(CStringFacilities.toStringDescr("Error:", CException.eStackInString(e, '\n')));
      addLineAndPrompt(1, pCmd + " NOTOK\n");
    } else {
      addLineAndPrompt(1, pCmd + " OK");
    }
  }

  /** Création du serveur de terminaux */
  void displaySrvCreate(StringTokenizer aST) {
    cmdBegin("displaySrvCreate");
    try {
      // A second create is reported as an error, and the existing server is kept.
      if (pTermServer != null) {
        throw new Exception("pTermServer already exists");
      }
      // pTracer may still be null here if initTester found too few arguments.
      pTermServer = new CTermSrvManager(pTracer);
      cmdEnd(null);
    } catch (Throwable e) {
      cmdEnd(e);
    }
  }

  /** Config du serveur de terminaux */
  void displaySrvConfig(StringTokenizer aST) {
    cmdBegin("displaySrvConfig");
    try {
      // Pretty-prints the server's DOM configuration through CXmlFormater; getTermServer turns a
      // missing server into an error.
      CXmlFormater wXmlFormater = new CXmlFormater();
      addLine(1, wXmlFormater.format(getTermServer().getDomConfig()));
      cmdEnd(null);
    } catch (Throwable e) {
      cmdEnd(e);
    }
  }

  /** Destruction du serveur de terminaux */
  void displaySrvDestroy() {
    cmdBegin("displaySrvDestroy");
    try {
      getTermServer().destroy();
      // The field is cleared only after destroy returns normally. If destroy throws, the reference
      // is kept and the error is reported.
      pTermServer = null;
      cmdEnd(null);
    } catch (Throwable e) {
      cmdEnd(e);
    }
  }

  /** Sessions du serveur de terminaux */
  void displaySrvSessions(StringTokenizer aST) {
    cmdBegin("displaySrvSessions");
    try {
      CXmlFormater wXmlFormater = new CXmlFormater();
      addLine(1, wXmlFormater.format(getTermServer().getDomSessions()));
      cmdEnd(null);
    } catch (Throwable e) {
      cmdEnd(e);
    }
  }

  /** sendFile */
  void displayTermSendFile(StringTokenizer aST) {
    cmdBegin("displayTermSendFile");
    try {
      //  The whole file goes to the first active session, as its bytes
      CTermSessTerminal wSess = pTermServer.getSessionList().getFirstActive();
      // pTermServer is read directly, so with no server the NullPointerException is reported
      // through cmdEnd.
      if (wSess != null) {
        // The first token is the file path, and it is read only when a session exists. A missing
        // path makes nextToken throw, which cmdEnd reports. The whole file is loaded into memory
        // before sending.
        wSess.getConnectionMgr().sendStream(Files.readAllBytes(Paths.get(aST.nextToken())));
      } else {
        addLine(1, "No session opened");
      }
      cmdEnd(null);
    } catch (Throwable e) {
      cmdEnd(e);
    }
  }

  /** sendText */
  void displayTermSendText(StringTokenizer aST) {
    cmdBegin("displayTermSendText");
    try {
      // This "cmd OK" line and prompt are printed before any token is sent; the final status still
      // comes from cmdEnd.
      addLineAndPrompt(1, "cmd OK");
      CTermSessTerminal wSess = pTermServer.getSessionList().getFirstActive();
      if (wSess != null) {
        // Each remaining token is sent separately. A token containing ".x" anywhere is decoded
        // whole by hexaBufferToBytes and sent with sendStream, and any other token goes through
        // sendString. For example, "cmd .xAA.xBB abc" sends the decoded bytes first and then
        // "abc".
        while(aST.hasMoreTokens()) {
          String wCmd = aST.nextToken();
          if (wCmd.indexOf(".x") != -1) {
            //  byte[]
            byte[] wBytes = CBytesFacilities.hexaBufferToBytes(wCmd);
            wSess.getConnectionMgr().sendStream(wBytes);
          } else {
            //  string
            wSess.getConnectionMgr().sendString(wCmd);
          }
        }
      } else {
        addLine(1, "No session opened");
      }
      cmdEnd(null);
    } catch (Throwable e) {
      cmdEnd(e);
    }
  }

  //-----------------------------------------------------------------------

  /** Libère le tester */
  public void disposeTester() {
    addLine(1, "CTester.dispose : begin");
    // Gives the lines printed by displaySrvDestroy a command name, since this runs outside
    // monitorCommand.
    pCmd = "Quit";
    try {
      // When no server exists, getTermServer throws instead of returning null, and the empty catch
      // skips straight to closing the trace channel.
      if (getTermServer() != null) {
        addLine(1, getTermServer().toStringDescr());
        displaySrvDestroy();
      }
    } catch (Exception e2) {}
    // The channel exists only if initTester got past newChanel. It is destroyed through the trace
    // client that created it.
    if (pTraceChanel != null) {
      addLine(1, "CTester.dispose : close canal=[" + pTraceChanel.toString() + "]");
      pTraceCli.destroyChanel(pTraceChanel);
    }
  }

  /** retourne les corrections */
  public String[] getCorrections() {
    return CORRECTIONS;
  }

  /** retourne la version du tester */
  public String getVersion() {
    return VERSION;
  }

  /** Initialise l'interface avec le tester */
  public String[] initArgs(String[] args) {
    return args;
  }

  /** Initialise le tester */
  public void initTester() {
    addLine(1, "CTester.init : begin");
    try {
      String[] aArgs = getArgs();
      // Five arguments are required: language, trace switch, host, port and level. With fewer, the
      // CTesterException is caught below as a warning and pTracer stays null.
      if (aArgs.length < 5) {
        String wMess = CStringFacilities.sprintf("Not enougth args ! nbArgs=[%s] < 5 !", String.valueOf(aArgs.length));
        throw new CTesterException(3, wMess);
      }
      //  reagarde le param 0
      String wLang = aArgs[0];
      addLine(1, CStringFacilities.sprintf("CTester.init : Lang=[%s]", wLang));
      //  param 1 ON
      boolean wOn = aArgs[1].indexOf("on") > -1;
      String wHost = aArgs[2];
      String wPort = aArgs[3];
      String wLevel = aArgs[4];
      // A non-numeric port or level makes Integer.parseInt throw, which the Throwable catch
      // prints. pTraceCli may then exist while pTraceChanel and pTracer stay null.
      pTraceCli = new CTraceCli(TESTER_TITLE, wOn, wHost, Integer.parseInt(wPort));
      addLine(1, CStringFacilities.sprintf("CTester.init : new tracecli=[%s]", pTraceCli.toStringDescr()));
      pTraceChanel = pTraceCli.newChanel(true, TESTER_TITLE, Integer.parseInt(wLevel));
      addLine(1, CStringFacilities.sprintf("CTester.init : new canal=[%s]", pTraceChanel.toString()));
      // pTracer is assigned only after the channel is built, so a failure on any earlier line
      // leaves every trace call skipped.
      pTracer = pTraceChanel;
      pTracer.trace(this, 1, ".init\tOK");
    } catch (CTesterException e) {
      addLine(1, "*** WARNING:" + e.getMessage());
      addLine(1, "*** WARNING: no tracer available.");
    } catch (Throwable e) {
      addLine(
          1,
              "CTester.init :\n" + CException.eInString(e));
    }
  }

  /**
   * Execute la commande.
   * @param aCommand Le nom de la commande.
   * @param aLine La ligne de commande
   * @param aST Le tokeniser
   * @return true si la commande est connue
   */
  public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
    // Returns false only when the word matches no constant; aLine is not read.
    boolean wKnownCommand = true;
    pCmd = aCommand;
    // pMethod is cleared before and after dispatch, and pCmd after, so output produced outside a
    // command does not carry stale names.
    pMethod = null;
    if (aCommand.equals(CMDE_SRVCREATE)) {
        displaySrvCreate(aST);
    } else if (aCommand.equals(CMDE_SRVDESTROY)) {
        displaySrvDestroy();
    } else if (aCommand.equals(CMDE_SRVSESSIONS)) {
        displaySrvSessions(aST);
    } else if (aCommand.equals(CMDE_SRVCONFIG)) {
        displaySrvConfig(aST);
    } else if (aCommand.equals(CMDE_SENDTEXT)) {
        displayTermSendText(aST);
    } else if (aCommand.equals(CMDE_SENDFILE)) {
        displayTermSendFile(aST);
    } else {
    	wKnownCommand = false;
    }
    //  Raz
    pMethod = null;
    pCmd    = null;
    return wKnownCommand;
  }

}
