// Stand-in for the maker's X3 client library: the client, one text line per request to the stand-in X3 server.
/*
 * Wire grammar (client <-> stand-in X3 server x3standin.CX3StandInServer), UTF-8, lines end with '\n'.
 * Fields are separated by one TAB. In a field, '\' is written "\\", TAB "\t", LF "\n", CR "\r".
 * An empty field is written as nothing (two TABs side by side).
 *
 * IST (address) text: "s.b.f.i", four zero-based ints, -1 where not applicable:
 *   screen "1.-1.-1.-1", list block "1.0.-1.-1", list field "1.0.2.-1", table row "1.1.-1.5",
 *   table cell "1.1.2.5" (a cell = f>=0 and i>=0), left list of _CHOOSE/_SELBOX: screen 33 "33.0.-1.-1".
 * DATAS text (action data): "<flag>^<value>" as the field built it, the value being the text after the
 *   first '^' ("0^" = no value, "1^<edited value>" = a value typed by the user),
 *   "k46:<n>" = message box answer n (Abort0 Cancel1 Ignore2 No3 Yes4 Ok5 Retry6).
 *
 * Requests (one line each, client -> server):
 *   OPEN  user  password  lang  folder  appId   log on; answer first line OK or KO
 *   FUNC  code  params                          run a function (code 3072+NUM)
 *   ACT   id  datas  [ist  [string ...]]        send an action (CTermX3Action: id, datas, optional IST, strings)
 *   NEXT                                        send the next chunk of a left list (after an LL line)
 *   STOP                                        stop a left list load (after an LL line); answer a block
 *                                               (its LL line, if any, is ignored)
 *   DESCR kind  id  lang                        a description (kind fent|fens|prof|sty); answer OK, DOC, X lines
 *   END                                         log off; answer "OK" "END", then the server closes the socket
 *
 * Answer (server -> client): a block of lines, the first "OK" or "KO<TAB>message", the last "END".
 * Lines in between, in any order save the nesting rules noted:
 *   PUSH  id  ts                 window pushed (ts = description time stamp, millisecs)
 *   POP   id  ts                 window popped
 *   WIN   id  ts                 stacked window with data; the following SCR lines belong to it
 *   SCR   id  ist  flags         screen of the last WIN; following BLOC lines belong to it
 *   BLOC  id  ist  flags         block of the last SCR; following VAR lines are its fields (list block)
 *   SUP   ist                    title line of the last BLOC (entrySup); following VAR lines are its columns
 *   ROW   ist  mvt  idx  flags   row of the last BLOC, mvt A|I|D|M|N, idx zero-based; following VAR lines are its cells
 *   VAR   ist  idx  id  value  title  flags  disabled  [browser  [style]]
 *                                field: idx = entity index base one (FLD order or column); value = X3 value
 *                                (a local menu: 1-based item); title = column title; disabled = comma list
 *                                of disabled local menu items (1-based) or empty; browser = value as shown
 *                                (a local menu: the item text; absent or empty = value); style = STX name
 *   TARGET ist  [id]             focus target; the target entity is the entity of the answer at that IST, if
 *                                any (the id field is not read)
 *   BTN   id  enable  label      modified button (id = BOU NAC, enable 1|0, empty label keeps the caption)
 *   MSG   typ  defbtn  sleep  auto  title  text
 *                                message box: typ 0 info 1 warning 2 question 3 error 4 stop 98|99 abort;
 *                                defbtn, sleep numeric; auto 1 = no answer expected
 *   SYNC  typ  text              synchronous message (25 = voice), handed to the listener at once
 *   LL    ist                    a left list at ist goes on in chunks: the client asks each one with NEXT
 *                                (or STOP), each answered by a block like this one; a block without LL ends it
 *   PROF  id  ts  title          user profile (logon)
 *   STY   id  ts                 style sheet (logon)
 *   DOC   ts                     description time stamp, then the document as "X<TAB>line" lines
 *   X     line                   one line of the XML document of DOC
 * Every entity listed counts as modified. Flags are letters, "" for none: G = GUI modified (any entity);
 *   BLOC also I = image copy (full refresh), C = complementary loading; ROW also S = selected;
 *   VAR also C = combo (local menu).
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi.client;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiClientConfig;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessage;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiLeftListControler;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiSynchronousMessListner;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrException;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IDescrDomManager;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IWinAsker;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.formater.CFormaterFactory;
import com.ixvodex.x3.formater.IFormater;
import com.sage.x3.comm.protocol.client.IIxvodexClient;
import com.sage.x3.comm.protocol.client.IIxvodexRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Client of the stand-in X3 server: one socket per logged-on session, one request line per call, the
 * answer block read into a CX3Reply. Calls back setActiveRequest around each logon, function and action,
 * the left-list controller around a list loaded in chunks and the synchronous-message listener.
 */
public class CAdapiClient implements IAdapiClient, IIxvodexClient, IWinAsker {

  private static final int CONNECT_TIMEOUT_MS = 10000;
  /** Action id of the logon and function requests */
  private static final int ACTION_NONE = 0;

  private final ITracer pTracer;
  private final CAdapiClientConfig pConfig;
  private IAdapiSynchronousMessListner pSyncMessListner = null;
  private IAdapiLeftListControler pLeftListControler = null;
  private IAdapiRequest pActiveRequest = null;
  private String pAppId = null;
  private String pAppLang = null;
  private IFormater pFormater = null;
  private int pOrderId = 1;
  private Socket pSocket = null;
  private BufferedReader pIn = null;
  private Writer pOut = null;

  /**
   * @param aDescrDomMgr holder of the window descriptions (not needed by the stand-in server)
   * @param aTypeClient kind of client
   */
  public CAdapiClient(CTraceCli aTraceCli, CAdapiClientConfig aConfig, IDescrDomManager aDescrDomMgr,
      IIxvodexClient.ETypeClient aTypeClient) {
    pTracer = aTraceCli == null ? CTracerNull.getInstance() : aTraceCli;
    pConfig = aConfig;
  }

  public void setSynchronousMessListner(IAdapiSynchronousMessListner aListner) {pSyncMessListner = aListner;}
  public void setLeftListControler(IAdapiLeftListControler aControler) {pLeftListControler = aControler;}

  public void setAdapiApplicationID(String aAppId, String aLang) {
    pAppId = aAppId;
    pAppLang = aLang;
  }

  /** Sets the request in progress (null at its end) and returns the previous one */
  public IIxvodexRequest setActiveRequest(IAdapiRequest aRequest) {
    IAdapiRequest wPrevious = pActiveRequest;
    pActiveRequest = aRequest;
    return wPrevious;
  }

  public boolean hasActiveRequest() {return pActiveRequest != null;}

  public boolean isServerConnected() {return pSocket != null;}

  /**
   * Connects to the server of the context and logs on; fills aReply. A refused logon gives a failed reply
   * and no connection; an unreachable server throws.
   */
  public void open(CIxvodexContext aCtx, CX3Reply aReply) throws Exception {
    if (isServerConnected()) throw new IOException("Client already connected");
    trace("Open " + aCtx.getServerHostname() + ":" + aCtx.getX3ServerPort());
    setActiveRequest(() -> ACTION_NONE);
    try {
      Socket wSocket = new Socket();
      wSocket.connect(new InetSocketAddress(aCtx.getServerHostname(), aCtx.getX3ServerPort()), CONNECT_TIMEOUT_MS);
      pSocket = wSocket;
      pIn = new BufferedReader(new InputStreamReader(wSocket.getInputStream(), StandardCharsets.UTF_8));
      pOut = new OutputStreamWriter(wSocket.getOutputStream(), StandardCharsets.UTF_8);
      send("OPEN", aCtx.getX3UserId(), aCtx.getX3Password(), aCtx.getX3Language(), aCtx.getX3Folder(), pAppId);
      readAnswer(aReply);
    }
    catch (IOException e) {
      disconnect();
      throw e;
    }
    finally {
      setActiveRequest(null);
    }
    if (!aReply.isOk()) disconnect();
  }

  /** Logs off and closes the connection; a failure gives a failed reply */
  public CIxvodexReply end() {
    CX3Reply wReply = new CX3Reply(pTracer, this, ++pOrderId, 1);
    try {
      send("END");
      readBlock(wReply);
    }
    catch (IOException e) {
      wReply.setError(e.getMessage());
    }
    disconnect();
    return wReply;
  }

  /** Runs the function aFuncId (3072 + menu NUM) */
  public CX3Reply openX3Function(String aFuncId, String aParams) throws Exception {
    return request(ACTION_NONE, "FUNC", aFuncId, aParams);
  }

  /**
   * Sends an action: [0] Integer id, [1] datas, then an optional IST and strings, each in its text form.
   */
  public CX3Reply sendX3Action(List<Object> aAction) throws Exception {
    String[] wFld = new String[aAction.size() + 1];
    wFld[0] = "ACT";
    for (int xIdx = 0; xIdx < aAction.size(); xIdx++)
      wFld[xIdx + 1] = aAction.get(xIdx) == null ? "" : aAction.get(xIdx).toString();
    return request(((Integer) aAction.get(0)).intValue(), wFld);
  }

  /** The formatter of the session, set from the regional settings of the config */
  public IFormater getFormater() {
    if (pFormater == null) {
      String wKind = pConfig.getStrParam("formater.kind");
      pFormater = CFormaterFactory.newFormater(pTracer, wKind == null ? "JAVA" : wKind);
      String wDate = pConfig.getStrParam("date.format");
      if (wDate != null && wDate.matches("[0-2][1-3]"))
        pFormater.setUserDateFormat(wDate.charAt(0) - '0', String.valueOf("/-.".charAt(wDate.charAt(1) - '1')),
            pConfig.getIntParam("date.pivot"));
      if (pConfig.getStrParam("num.symbol.decimal") != null)
        pFormater.setUserDecimalSep(pConfig.getStrParam("num.symbol.decimal"));
      if (pConfig.getStrParam("num.symbol.thousand") != null)
        pFormater.setUserThousandSep(pConfig.getStrParam("num.symbol.thousand"));
      pFormater.setVOn(pConfig.getBoolParam("formater.von"));
      pFormater.setZOn(pConfig.getBoolParam("formater.zon"));
    }
    return pFormater;
  }

  // IAdapiClient: the stand-in server changes none of these
  public boolean hasModifiedStatusBar() {return false;}
  public boolean hasModifiedMenus() {return false;}
  public boolean hasLogicalErrorMess() {return false;}

  // IWinAsker
  public Document askDescr(String aKind, String aId, String aLang, String aAppId) throws Exception {
    if (!isServerConnected()) throw new CDescrException(40, "Not connected - Can't get " + aKind + " " + aId);
    send("DESCR", aKind, aId, aLang);
    StringBuilder wXml = new StringBuilder();
    String wError = null;
    for (String[] wFld = readFields(); !"END".equals(wFld[0]); wFld = readFields()) {
      if ("KO".equals(wFld[0])) wError = wFld.length > 1 ? wFld[1] : "";
      else if ("X".equals(wFld[0])) wXml.append(wFld[1]).append('\n');
    }
    if (wError != null) throw new CDescrException(40, "Can't get " + aKind + " " + aId + " : " + wError);
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(wXml.toString())));
  }

  public String toStringDescrFull() {
    return "CAdapiClient AppId=" + pAppId + " Lang=" + pAppLang + " Connected=" + isServerConnected()
        + (isServerConnected() ? " Server=" + pSocket.getRemoteSocketAddress() : "");
  }

  /** One request: the active request is set around it; a lost connection throws */
  private CX3Reply request(int aActionId, String... aFields) throws Exception {
    if (!isServerConnected()) throw new IOException("Not connected to the X3 server");
    CX3Reply wReply = new CX3Reply(pTracer, this, ++pOrderId, 1);
    setActiveRequest(() -> aActionId);
    try {
      send(aFields);
      readAnswer(wReply);
    }
    catch (IOException e) {
      disconnect();
      throw e;
    }
    finally {
      setActiveRequest(null);
    }
    return wReply;
  }

  /** Reads an answer and, for a left list in chunks, asks each further chunk while the controler wants */
  private void readAnswer(CX3Reply aReply) throws IOException {
    CStructIst wList = readBlock(aReply);
    if (wList == null) return;
    CStructIst wListIst = wList;
    if (pLeftListControler != null) pLeftListControler.startLoading(wListIst);
    try {
      while (wList != null) {
        if (pLeftListControler != null && !pLeftListControler.mustLoadingContinue(wListIst)) {
          trace("Left list stopped " + wListIst.getAlphanumCodage());
          send("STOP");
          readBlock(aReply);
          break;
        }
        send("NEXT");
        wList = readBlock(aReply);
      }
    }
    finally {
      if (pLeftListControler != null) pLeftListControler.stopLoading(wListIst);
    }
  }

  /**
   * Reads one answer block into aReply.
   * @return the IST of its LL line (a left list goes on), null if none
   */
  private CStructIst readBlock(CX3Reply aReply) throws IOException {
    CStructIst wList = null;
    for (String[] wFld = readFields(); !"END".equals(wFld[0]); wFld = readFields()) {
      if ("KO".equals(wFld[0])) aReply.setError(wFld.length > 1 ? wFld[1] : "");
      else if ("LL".equals(wFld[0])) wList = CStructIst.parse(wFld[1]);
      else if ("SYNC".equals(wFld[0])) {
        if (pSyncMessListner != null)
          pSyncMessListner.showSynchronousMess(new CAdapiMessage(Integer.parseInt(wFld[1]), "0", "0", true, "", wFld[2]));
      }
      else if (!"OK".equals(wFld[0])) {
        try {
          if (!aReply.addLine(wFld)) trace("Unknown line " + wFld[0]);
        }
        catch (RuntimeException e) {
          trace("Bad line " + String.join(" ", wFld) + " : " + e);
        }
      }
    }
    return wList;
  }

  private void send(String... aFields) throws IOException {
    StringBuilder wLine = new StringBuilder();
    for (String xField : aFields) {
      if (wLine.length() != 0) wLine.append('\t');
      wLine.append(escape(xField == null ? "" : xField));
    }
    trace("Send " + wLine);
    pOut.write(wLine.append('\n').toString());
    pOut.flush();
  }

  /** Reads one line split into unescaped fields; a closed connection throws */
  private String[] readFields() throws IOException {
    String wLine = pIn.readLine();
    if (wLine == null) throw new IOException("Connection closed by the X3 server");
    trace("Read " + wLine);
    String[] wFld = wLine.split("\t", -1);
    for (int xIdx = 0; xIdx < wFld.length; xIdx++)
      wFld[xIdx] = unescape(wFld[xIdx]);
    return wFld;
  }

  private void disconnect() {
    try {
      if (pSocket != null) pSocket.close();
    }
    catch (IOException e) {
      trace("Close error " + e.getMessage());
    }
    pSocket = null;
  }

  private void trace(String aLine) {
    if (pTracer.traceLevelFilter(5)) pTracer.trace(this, 5, aLine);
  }

  /** A field in its wire form (also used by the stand-in server) */
  public static String escape(String aField) {
    return aField.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
  }

  /** A field read from the wire (also used by the stand-in server) */
  public static String unescape(String aField) {
    if (aField.indexOf('\\') < 0) return aField;
    StringBuilder wRes = new StringBuilder();
    for (int xIdx = 0; xIdx < aField.length(); xIdx++) {
      char wChar = aField.charAt(xIdx);
      if (wChar == '\\' && xIdx + 1 < aField.length()) {
        char wNext = aField.charAt(++xIdx);
        wChar = wNext == 't' ? '\t' : wNext == 'n' ? '\n' : wNext == 'r' ? '\r' : wNext;
      }
      wRes.append(wChar);
    }
    return wRes.toString();
  }
}
