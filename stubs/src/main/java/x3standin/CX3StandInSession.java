// Stand-in X3 server: one session, its windows and values, and the answers its actions compute.
package x3standin;

import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A session holds the open windows (XTEST and a left list _CHOOSE or _SELBOX above it), the
 * field values, the table rows and the focus address (IST "s.b.f.i"). Each request line gets a
 * block of answer lines ending with END.
 */
public class CX3StandInSession implements Runnable {
  //  Fields of XTEST: id, IST, entity index base one, title
  private static final String[] FIELDS = {"CODE", "TYPE", "NAME", "NOTE", "COLOR"};
  private static final String[] ISTS = {"1.0.0.-1", "1.0.1.-1", "1.0.2.-1", "2.0.0.-1", "2.0.1.-1"};
  private static final String[] ORDER = {ISTS[0], ISTS[1], ISTS[2], "1.1.0.0", ISTS[3], ISTS[4]};
  private static final String[] IDX = {"1", "2", "3", "1", "2"};
  private static final String[] TITLES = {"Code", "Type", "Name", "Note", "Colour"};
  private static final String[] COLS = {"ITEM", "QTY", "PRICE"};
  private static final String[] COL_TITLES = {"Item", "Qty", "Price"};
  private static final String[] SIZES = {"Small", "Medium", "Large"};
  private static final String[] COLORS = {"Red", "Green", "Blue", "Yellow", "Black"};
  private static final String LIST_IST = "33.0.-1.-1";
  private static final int LIST_PAGE = 40;
  private static final int LIST_FIRST_CHUNK = 20;
  private static final int LIST_CHUNK = 5;

  private final CX3StandInServer pServer;
  private final Socket pSocket;
  private final int pNum;
  private StringBuilder pAnswer = null;
  private String pUser = null;
  private String pLang = "ENG";
  private final ArrayList<String> pWindows = new ArrayList<>();
  private final HashMap<String, String> pValues = new HashMap<>();
  private final ArrayList<String[]> pRows = new ArrayList<>();
  private int pRowsMade = 0;
  private String pFocus = ISTS[0];
  private boolean pQuestion = false;
  //  Left list: its rows, the first row of the page shown and the rows sent of that page
  private List<String[]> pList = null;
  private int pListFirst = 0;
  private int pListSent = 0;

  public CX3StandInSession(CX3StandInServer aServer, Socket aSocket, int aNum) {
    pServer = aServer;
    pSocket = aSocket;
    pNum = aNum;
  }

  @Override
  public void run() {
    CX3StandInServer.log("[" + pNum + "] Connected " + pSocket.getRemoteSocketAddress());
    try (Socket wSocket = pSocket;
        BufferedReader wIn = new BufferedReader(new InputStreamReader(wSocket.getInputStream(), StandardCharsets.UTF_8));
        Writer wOut = new OutputStreamWriter(wSocket.getOutputStream(), StandardCharsets.UTF_8)) {
      String wLine;
      boolean wEnd = false;
      while (!wEnd && (wLine = wIn.readLine()) != null) {
        CX3StandInServer.log("[" + pNum + "] < " + wLine);
        pAnswer = new StringBuilder();
        try {
          wEnd = request(split(wLine));
        } catch (RuntimeException e) {
          pAnswer = new StringBuilder();
          line("KO", "Bad request - " + e);
        }
        line("END");
        wOut.write(pAnswer.toString());
        wOut.flush();
      }
    } catch (Exception e) {
      CX3StandInServer.log("[" + pNum + "] " + e);
    }
    CX3StandInServer.log("[" + pNum + "] Disconnected");
  }

  /** Answers one request; true when the session ends. */
  private boolean request(String[] aReq) throws Exception {
    String wCmd = aReq[0];
    if (wCmd.equals("OPEN")) {
      open(arg(aReq, 1), arg(aReq, 3));
    } else if (wCmd.equals("END")) {
      line("OK");
      return true;
    } else if (wCmd.equals("DESCR")) {
      descr(arg(aReq, 1), arg(aReq, 2), arg(aReq, 3));
    } else if (pUser == null) {
      line("KO", "Not logged on");
    } else if (wCmd.equals("FUNC")) {
      function(arg(aReq, 1));
    } else if (wCmd.equals("ACT")) {
      action(aReq);
    } else if (wCmd.equals("NEXT")) {
      line("OK");
      if (pList != null && pListSent < pageSize()) {
        Thread.sleep(700);
        listData(Math.min(pListSent + LIST_CHUNK, pageSize()), "C");
      }
    } else if (wCmd.equals("STOP")) {
      line("OK");
    } else {
      line("KO", "Unknown request " + wCmd);
    }
    return false;
  }

  //  Logon: any user but BAD
  private void open(String aUser, String aLang) {
    // Logon here checks no password and no user list: any non-empty user but BAD is accepted,
    // while a real X3 server checks the user's credentials before opening a session.
    if (aUser.isEmpty() || aUser.equalsIgnoreCase("BAD")) {
      line("KO", "User [" + aUser + "] refused by the X3 server");
      return;
    }
    pUser = aUser;
    pLang = aLang.isEmpty() ? "ENG" : aLang.toUpperCase();
    pWindows.clear();
    line("OK");
    line("PROF", "STD", ts("prof", "STD"), "Test profile");
    line("STY", "STD", ts("sty", "STD"));
  }

  private void descr(String aKind, String aId, String aLang) throws Exception {
    File wFile = pServer.descrFile(aKind, aId, aLang.isEmpty() ? pLang : aLang);
    if (!wFile.isFile()) {
      line("KO", "Description not found - " + aKind + " " + aId);
      return;
    }
    line("OK");
    line("DOC", String.valueOf(wFile.lastModified()));
    for (String xLine : Files.readAllLines(wFile.toPath(), StandardCharsets.UTF_8))
      line("X", xLine);
  }

  //  Functions: 3073 entry, 3074 messages (voice, warning, then the same window on its second tab)
  private void function(String aCode) {
    if (!aCode.equals("3073") && !aCode.equals("3074")) {
      line("KO", "Function [" + aCode + "] not found");
      return;
    }
    line("OK");
    boolean wMess = aCode.equals("3074");
    if (wMess) {
      line("SYNC", "25", "Voice message from the X3 server");
      msg(1, "1", "1", "Warning", "Messages test: this warning needs no answer");
    }
    for (int xI = pWindows.size() - 1; xI >= 0; xI--)
      line("POP", pWindows.get(xI), ts("fent", pWindows.get(xI)));
    pWindows.clear();
    pValues.clear();
    pValues.put("TYPE", "1");
    pRows.clear();
    for (pRowsMade = 0; pRowsMade < 12; pRowsMade++)
      pRows.add(newRow(pRowsMade));
    pList = null;
    pQuestion = false;
    pWindows.add("XTEST");
    line("PUSH", "XTEST", ts("fent", "XTEST"));
    line("WIN", "XTEST", ts("fent", "XTEST"));
    screen(1);
    for (int xF = 0; xF < 3; xF++)
      var(xF);
    line("BLOC", "B2", "1.1.-1.-1", "I");
    line("SUP", "1.1.-1.-1");
    for (int xC = 0; xC < COLS.length; xC++)
      line("VAR", "1.1." + xC + ".-1", String.valueOf(xC + 1), COLS[xC], "", COL_TITLES[xC], "", "");
    for (int xR = 0; xR < pRows.size(); xR++)
      row(xR, "A");
    screen(2);
    var(3);
    var(4);
    line("BTN", "1028", "1", "");
    line("BTN", "1031", "1", "");
    target(wMess ? ISTS[3] : ISTS[0]);
  }

  private void action(String[] aReq) throws Exception {
    int wId = Integer.parseInt(arg(aReq, 1));
    String wDatas = arg(aReq, 2);
    String wIst = ist(arg(aReq, 3));
    if (pWindows.isEmpty()) {
      line("KO", "No window open");
      return;
    }
    line("OK");
    if (!top().equals("XTEST")) {
      listAction(wId, wIst, Arrays.copyOfRange(aReq, Math.min(4, aReq.length), aReq.length));
      return;
    }
    int wFld = focusField();
    if (wDatas.startsWith("k46:")) {
      boxAnswer(wDatas.substring(4));
      return;
    }
    //  "<flag>^<value>": flag 0 means no value
    int wSep = wDatas.indexOf('^');
    boolean wTyped = wSep > 0 && !wDatas.startsWith("0^") && wFld >= 0;
    if (wTyped)
      pValues.put(FIELDS[wFld], wDatas.substring(wSep + 1));
    if (wId == 1025 || wId == 1055) {
      fieldExit(wFld, wId == 1025 ? 1 : -1);
    } else if (wId == 1044 || wId == 1045) {
      if (wTyped)
        fieldData(wFld);
      if (!wIst.isEmpty())
        target(wIst);
    } else if (wId == 1026) {
      select(wFld);
    } else if (wId == 1028) {
      validate();
    } else if (wId == 1031) {
      line("POP", "XTEST", ts("fent", "XTEST"));
      pWindows.clear();
    }
  }

  //  Field exit: CODE is upper-cased, CODE "ERR" is an error, NAME "Q" asks a question, NAME "ABORT" aborts
  private void fieldExit(int aFld, int aStep) {
    //  Tab order: the fields of the first tab, the table (its first cell), the fields of the second tab
    int wPos = aFld < 0 ? 3 : aFld < 3 ? aFld : aFld + 1;
    String wNext = ORDER[(wPos + aStep + ORDER.length) % ORDER.length];
    if (aFld < 0) {
      target(wNext);
      return;
    }
    String wVal = value(aFld);
    if (aStep > 0 && aFld == 0) {
      wVal = wVal.toUpperCase();
      pValues.put("CODE", wVal);
    }
    fieldData(aFld);
    if (aStep > 0 && aFld == 0 && wVal.equals("ERR")) {
      msg(3, "1", "0", "Error", "Code ERR does not exist");
      target(ISTS[0]);
    } else if (aStep > 0 && aFld == 2 && wVal.equalsIgnoreCase("Q")) {
      pQuestion = true;
      msg(2, "1", "0", "Question", "Keep the name Q?");
      target(ISTS[2]);
    } else if (aStep > 0 && aFld == 2 && wVal.equalsIgnoreCase("ABORT")) {
      msg(99, "1", "0", "Abort", "X3 session aborted by the server");
      pWindows.clear();
      pUser = null;
    } else {
      target(wNext);
    }
  }

  //  Message box answer: Yes (4) to the question saves the name, No (3) stays on it
  private void boxAnswer(String aReply) {
    if (!pQuestion)
      return;
    pQuestion = false;
    if (aReply.equals("4")) {
      msg(0, "1", "0", "Information", "Name saved");
      target(ORDER[3]);
    } else {
      target(ISTS[2]);
    }
  }

  //  Validation: row 0 changes, the last row goes, a new row comes
  private void validate() {
    // Validation stores nothing: it only edits the table image sent back and reports the record as
    // saved, where an X3 server would write the record.
    String wCode = value(0);
    if (wCode.isEmpty()) {
      msg(3, "1", "0", "Error", "Code is mandatory");
      target(ISTS[0]);
      return;
    }
    line("WIN", "XTEST", ts("fent", "XTEST"));
    line("SCR", "XTEST1", "1.-1.-1.-1", "");
    line("BLOC", "B2", "1.1.-1.-1", "");
    String[] wRow0 = pRows.get(0);
    wRow0[1] = String.valueOf(Integer.parseInt(wRow0[1]) + 1);
    row(0, "M");
    int wLast = pRows.size() - 1;
    line("ROW", "1.1.-1." + wLast, "D", String.valueOf(wLast), "");
    pRows.remove(wLast);
    pRows.add(newRow(pRowsMade++));
    row(wLast, "A");
    msg(0, "1", "0", "Information", "Record " + wCode + " saved");
    target(pFocus);
  }

  //  Selection: a choose list on CODE, a selection box on COLOR
  private void select(int aFld) {
    if (aFld == 0) {
      listOpen("_CHOOSE", customers());
    } else if (aFld == 4) {
      ArrayList<String[]> wList = new ArrayList<>();
      for (String xColor : COLORS)
        wList.add(new String[] {xColor});
      listOpen("_SELBOX", wList);
    } else {
      msg(3, "1", "0", "Error", "No selection on this field");
      target(pFocus);
    }
  }

  //  The rows of the choose list: code and name of 100 customers
  private static List<String[]> customers() {
    // The choose list is 100 generated customers rather than rows read from a folder's tables, as
    // an X3 server would read them.
    ArrayList<String[]> wList = new ArrayList<>();
    for (int xI = 1; xI <= 100; xI++)
      wList.add(new String[] {String.format("C%03d", xI), "Customer " + xI});
    return wList;
  }

  private void listOpen(String aId, List<String[]> aList) {
    pList = aList;
    pListFirst = 0;
    pListSent = 0;
    pWindows.add(aId);
    line("PUSH", aId, ts("fent", aId));
    listData(Math.min(LIST_FIRST_CHUNK, pageSize()), "I");
    target(LIST_IST);
  }

  //  Actions on a left list: page, quick selection, line selection, close
  private void listAction(int aId, String aIst, String[] aStrings) {
    boolean wChoose = top().equals("_CHOOSE");
    if (aId == 1072 || aId == 1073) {
      int wFirst = aId == 1073 ? pListFirst + LIST_PAGE : pListFirst - LIST_PAGE;
      if (wFirst >= 0 && wFirst < pList.size())
        pListFirst = wFirst;
      listImage();
    } else if (aId == 1069 && wChoose) {
      List<String[]> wList = customers();
      wList.removeIf(aRow -> !aRow[0].startsWith(arg(aStrings, 0).toUpperCase())
          || !aRow[1].toUpperCase().contains(arg(aStrings, 1).toUpperCase()));
      pList = wList;
      pListFirst = 0;
      listImage();
    } else if (aId == 1052) {
      String[] wIst = aIst.split("\\.");
      int wIdx = pListFirst + (wIst.length == 4 ? Integer.parseInt(wIst[3]) : 0);
      if (wIdx < 0 || wIdx >= pList.size()) {
        msg(3, "1", "0", "Error", "No such line");
        return;
      }
      String[] wRow = pList.get(wIdx);
      listClose();
      if (wChoose) {
        pValues.put("CODE", wRow[0]);
        pValues.put("NAME", wRow[1]);
        fieldData(0, 2);
        target(ISTS[1]);
      } else {
        pValues.put("COLOR", wRow[0]);
        fieldData(4);
        target(ISTS[4]);
      }
    } else if (aId == 1031 || aId == 1058) {
      listClose();
      target(pFocus);
    }
  }

  private void listImage() {
    pListSent = 0;
    listData(pageSize(), "I");
    target(LIST_IST);
  }

  private void listClose() {
    String wId = pWindows.remove(pWindows.size() - 1);
    line("POP", wId, ts("fent", wId));
    pList = null;
  }

  /** Rows of the current page from pListSent up to aTo, with "LL" when more are to come. */
  private void listData(int aTo, String aFlags) {
    boolean wChoose = top().equals("_CHOOSE");
    String wCur = wChoose ? value(0) : value(4);
    line("WIN", top(), ts("fent", top()));
    line("SCR", "_SCRNLEFT", "33.-1.-1.-1", "");
    line("BLOC", "LIST", LIST_IST, aFlags);
    line("SUP", LIST_IST);
    int wNbCols = pList.isEmpty() ? (wChoose ? 2 : 1) : pList.get(0).length;
    for (int xC = 0; xC < wNbCols; xC++)
      line("VAR", "33.0." + xC + ".-1", String.valueOf(xC + 1), "COL" + xC, "", listTitle(wChoose, xC), "", "");
    for (int xI = pListSent; xI < aTo; xI++) {
      String[] wRow = pList.get(pListFirst + xI);
      boolean wSel = wRow[0].equals(wCur) || (xI == 0 && !listHas(wCur));
      line("ROW", "33.0.-1." + xI, "A", String.valueOf(xI), wSel ? "GS" : "");
      for (int xC = 0; xC < wRow.length; xC++)
        line("VAR", "33.0." + xC + "." + xI, String.valueOf(xC + 1), "COL" + xC, wRow[xC], listTitle(wChoose, xC), "", "");
    }
    pListSent = aTo;
    if (pListSent < pageSize())
      line("LL", LIST_IST);
  }

  private boolean listHas(String aValue) {
    for (int xI = pListFirst; xI < pListFirst + pageSize(); xI++)
      if (pList.get(xI)[0].equals(aValue))
        return true;
    return false;
  }

  private static String listTitle(boolean aChoose, int aCol) {
    return aChoose ? (aCol == 0 ? "Code" : "Description") : "";
  }

  private int pageSize() {
    return Math.min(LIST_PAGE, pList.size() - pListFirst);
  }

  //  Answer pieces

  /** Values of XTEST fields, as one window with their screen and block. */
  private void fieldData(int... aFlds) {
    line("WIN", "XTEST", ts("fent", "XTEST"));
    int wScreen = 0;
    for (int xF : aFlds) {
      if (xF < 0)
        continue;
      if (screenOf(xF) != wScreen) {
        wScreen = screenOf(xF);
        screen(wScreen);
      }
      var(xF);
    }
  }

  private void screen(int aScreen) {
    line("SCR", "XTEST" + aScreen, aScreen + ".-1.-1.-1", "");
    line("BLOC", "B" + (aScreen == 1 ? 1 : 3), aScreen + ".0.-1.-1", "");
  }

  /** A field; the local menu TYPE shows its item text, CODE "ERR" gets the style ERR. */
  private void var(int aFld) {
    String wVal = value(aFld);
    String wShown = aFld == 1 && wVal.matches("[1-3]") ? SIZES[Integer.parseInt(wVal) - 1] : wVal;
    String wStyle = aFld == 0 && wVal.equals("ERR") ? "ERR" : "";
    line("VAR", ISTS[aFld], IDX[aFld], FIELDS[aFld], wVal, TITLES[aFld], aFld == 1 ? "C" : "", "", wShown, wStyle);
  }

  private void row(int aIdx, String aMvt) {
    String[] wRow = pRows.get(aIdx);
    line("ROW", "1.1.-1." + aIdx, aMvt, String.valueOf(aIdx), "");
    for (int xC = 0; xC < COLS.length; xC++)
      line("VAR", "1.1." + xC + "." + aIdx, String.valueOf(xC + 1), COLS[xC], wRow[xC], COL_TITLES[xC], "", "");
  }

  private static String[] newRow(int aNum) {
    return new String[] {String.format("I%03d", aNum + 1), String.valueOf(2 * aNum + 1), (aNum + 1) + "0.50"};
  }

  /** Focus target, with the select button on when the field has a selection. */
  private void target(String aIst) {
    String[] wIst = aIst.split("\\.");
    boolean wCell = wIst.length == 4 && !wIst[2].equals("-1") && !wIst[3].equals("-1");
    if (!aIst.equals(LIST_IST))
      pFocus = aIst;
    int wFld = Arrays.asList(ISTS).indexOf(aIst);
    line("TARGET", aIst, wFld >= 0 ? FIELDS[wFld] : (wCell ? "B2" : "LIST"));
    if (!aIst.equals(LIST_IST))
      line("BTN", "1026", wFld == 0 || wFld == 4 ? "1" : "0", "");
  }

  private void msg(int aTyp, String aDefBtn, String aAuto, String aTitle, String aText) {
    line("MSG", String.valueOf(aTyp), aDefBtn, "0", aAuto, aTitle, aText);
  }

  private int focusField() {
    return Arrays.asList(ISTS).indexOf(pFocus);
  }

  private static int screenOf(int aFld) {
    return aFld < 3 ? 1 : 2;
  }

  private String value(int aFld) {
    return pValues.getOrDefault(FIELDS[aFld], "");
  }

  private String top() {
    return pWindows.get(pWindows.size() - 1);
  }

  private String ts(String aKind, String aId) {
    return String.valueOf(pServer.descrTs(aKind, aId, pLang));
  }

  /** IST text normalised to "s.b.f.i", "" when absent. */
  private static String ist(String aIst) {
    String[] wParts = aIst.trim().split("\\.");
    if (wParts.length != 4)
      return "";
    StringBuilder wSB = new StringBuilder();
    try {
      for (String xPart : wParts)
        wSB.append(wSB.length() == 0 ? "" : ".").append(Integer.parseInt(xPart.trim()));
    } catch (NumberFormatException e) {
      return "";
    }
    return wSB.toString();
  }

  private static String arg(String[] aReq, int aIdx) {
    return aIdx < aReq.length ? aReq[aIdx] : "";
  }

  //  Wire: TAB-separated fields, escaped as the client does

  private void line(String... aFields) {
    for (int xI = 0; xI < aFields.length; xI++) {
      if (xI > 0)
        pAnswer.append('\t');
      pAnswer.append(CAdapiClient.escape(aFields[xI]));
    }
    pAnswer.append('\n');
  }

  private static String[] split(String aLine) {
    String[] wFields = aLine.split("\t", -1);
    for (int xI = 0; xI < wFields.length; xI++)
      wFields[xI] = CAdapiClient.unescape(wFields[xI]);
    return wFields;
  }
}
