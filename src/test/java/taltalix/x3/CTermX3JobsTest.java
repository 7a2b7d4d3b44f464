/*
 * Runs the X3 jobs, from logon to function windows, lists and message boxes, against the X3 server
 * that startX3 runs, and checks only the texts drawn on the terminal. Each test gets a fresh tree
 * and server in start and closes them in stop. logon goes through SOLUTIONS and LOGON, and
 * function goes on to one entry of the Tests menu, starting X3 itself. send waits for End after a
 * key, which shows that the reply to a key sent to X3 is queued, before the next key goes out.
 */
package taltalix.x3;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import taltalix.CTermTestTree;

/**
 * The X3 jobs from a terminal through the stand-in X3 server. Keys of VT100.evt: 0-3
 * arrows, 4 TAB, 5 back-TAB, 6/7 page up/down, 10 delete, 11 ENTER, 13 End, 19 detail view,
 * 101-104 F1-F4. After a key sent to X3, "End" (button bar) shows once the reply is queued.
 */
class CTermX3JobsTest {

  private CTermTestTree pTree = null;

  @BeforeEach
  void start() throws Exception {
    pTree = new CTermTestTree();
    //  A stop key of the left lists other than the shipped one (ENTER): F4
    pTree.put("INSTALLPARAMS.properties", "term.ctermconfig.misc.stopleftliskey", "104");
    pTree.startServer();
  }

  @AfterEach
  void stop() throws Exception {
    pTree.close();
  }

  //  SOLUTIONS, then LOGON with the proposed user: OK
  private CTermTestTree.CTerm logon() throws Exception {
    CTermTestTree.CTerm wTerm = pTree.open();
    wTerm.waitFor("Applications");
    wTerm.key(11);
    wTerm.waitFor("Password");
    // ENTER takes the proposed user; the caller waits for whatever the X3 connection brings.
    wTerm.key(11);
    return wTerm;
  }

  //  The function of the menu Tests: 0 Entry (XTEST on CODE), 1 Messages
  private CTermTestTree.CTerm function(int aIdx) throws Exception {
    pTree.startX3();
    CTermTestTree.CTerm wTerm = logon();
    wTerm.waitFor("More");
    // ENTER on the first entry opens the menu Tests, whose second entry is Messages; a down arrow
    // selects that entry before the last ENTER.
    wTerm.key(11);
    wTerm.waitFor("Messages");
    if (aIdx > 0) wTerm.key(1);
    wTerm.key(11);
    return wTerm;
  }

  private static void send(CTermTestTree.CTerm aTerm, int aKey) throws Exception {
    aTerm.key(aKey);
    aTerm.waitFor("End");
  }

  @Test
  void connect() throws Exception {
    CTermTestTree.CTerm wTerm = logon();
    // X3 is not started yet, so the connection fails and ENTER returns to LOGON.
    wTerm.waitFor("Connection failed");
    wTerm.key(11);
    wTerm.waitFor("Password");
    pTree.startX3();
    // Two deletes clear the proposed user before BAD is typed.
    wTerm.key(10, 10);
    wTerm.type("BAD");
    wTerm.key(11);
    wTerm.waitFor("User [BAD] refused by the X3 server");
    wTerm.key(11);
    wTerm.waitFor("Password");
    //  The cursor is after BAD: back-spaces
    wTerm.key(15, 15, 15);
    wTerm.type("VT");
    wTerm.key(11);
    // The screen that shows the profile also still shows the connect message.
    assertTrue(wTerm.waitFor("Test profile").contains("Connecting user VT to folder TEST"));
  }

  @Test
  void profile() throws Exception {
    pTree.startX3();
    CTermTestTree.CTerm wTerm = logon();
    wTerm.waitFor("More");
    // Down and ENTER open the sub menu; each F4 goes back one level.
    wTerm.key(1, 11);
    wTerm.waitFor("Sub menu");
    wTerm.key(11);
    wTerm.waitFor("Entry again");
    wTerm.key(104);
    wTerm.waitFor("Sub menu");
    wTerm.key(104);
    wTerm.waitFor("Tests");
    // Up and ENTER open Tests, and ENTER on its first entry opens a function whose screen shows
    // General.
    wTerm.key(0, 11);
    wTerm.waitFor("Messages");
    wTerm.key(11);
    wTerm.waitFor("General");
  }

  @Test
  void functionWindow() throws Exception {
    //  Its buttons described before its screens: the screens stay out of the button group
    Path wDescr = pTree.pRoot.resolve("files/INSTAL_DATA/SOURCE/SOLTEST/X3_PUB/TEST/GEN/ENG/FENT/XTEST.xml");
    // The block from the first BOU tag to the end of the window is cut out and put back before the
    // XTEST0 screen, so the file describes the buttons before the screens.
    String wXml = Files.readString(wDescr);
    String wButtons = wXml.substring(wXml.indexOf("  <BOU"), wXml.indexOf("</WIND>"));
    Files.writeString(wDescr, wXml.replace(wButtons, "").replace("  <SCRN NAM=\"XTEST0\"", wButtons + "  <SCRN NAM=\"XTEST0\""));
    CTermTestTree.CTerm wTerm = function(0);
    wTerm.waitFor("Price");
    //  Error box, the focus stays on CODE; the server upper-cases what it gets
    wTerm.type("err");
    wTerm.key(4);
    // TAB sends CODE to the server, which answers with an error box.
    wTerm.waitFor("Code ERR does not exist");
    wTerm.key(11);
    wTerm.waitFor("End");
    // Three deletes clear ERR, which stays in CODE after the error.
    wTerm.key(10, 10, 10);
    wTerm.type("abc");
    wTerm.key(4);
    wTerm.waitFor("ABC");
    //  Local menu TYPE, back-TAB to CODE
    wTerm.key(1);
    wTerm.waitFor("Medium");
    // Back-TAB returns to CODE, where typing x changes the code to XBC.
    send(wTerm, 5);
    wTerm.type("x");
    wTerm.key(4);
    wTerm.waitFor("XBC");
    //  Question on NAME, answered Yes
    send(wTerm, 4);
    wTerm.type("Q");
    wTerm.key(4);
    wTerm.waitFor("Keep the name Q?");
    wTerm.key(11);
    wTerm.waitFor("Name saved");
    wTerm.key(11);
    //  F1 validates, F4 closes: PROFILE again
    send(wTerm, 101);
    wTerm.waitFor("Record XBC saved");
    wTerm.key(11);
    wTerm.waitFor("End");
    wTerm.key(104);
    wTerm.waitFor("Messages");
  }

  @Test
  void table() throws Exception {
    CTermTestTree.CTerm wTerm = function(0);
    wTerm.waitFor("Price");
    wTerm.type("a");
    send(wTerm, 4);
    send(wTerm, 4);
    send(wTerm, 4);
    //  Cell of row 2: the server keeps it as focus through the validation
    send(wTerm, 1);
    wTerm.key(101);
    wTerm.waitFor("Record A saved");
    wTerm.key(11);
    String wScreen = wTerm.waitFor("I013");
    // Only the last drawing of the screen, from its last General on, is checked.
    wScreen = wScreen.substring(wScreen.lastIndexOf("General"));
    assertTrue(wScreen.contains("I001 2 10.50"));
    assertFalse(wScreen.contains("I012"));
    wTerm.key(19);
    // The detail view opens on row 2 of 12, the focus that the server kept.
    wTerm.waitFor("2/12");
    //  Row 4 chosen in the detail view: the server keeps it through the validation
    wTerm.key(1, 1);
    wTerm.waitFor("4/12");
    // ENTER through send selects row 4 and returns to the table; after F1, ENTER and the detail
    // view show 4/12 again.
    send(wTerm, 11);
    wTerm.key(101);
    wTerm.waitFor("Record A saved");
    wTerm.key(11, 19);
    wTerm.waitFor("4/12");
    wTerm.key(11);
    //  Page button F3: last row
    send(wTerm, 103);
    wTerm.key(19);
    wTerm.waitFor("12/12");
  }

  @Test
  void chooseList() throws Exception {
    CTermTestTree.CTerm wTerm = function(0);
    wTerm.waitFor("Price");
    //  F2 select on CODE; the stop key F4 stops the load after its first chunks
    wTerm.key(102);
    wTerm.waitFor("ENTER stops the loading of a long list.");
    // F4 stops the load before all customers are in.
    wTerm.key(104);
    wTerm.waitFor("C001");
    // Key 13 is End; the list ends short of C03, since the load was stopped.
    wTerm.key(13);
    assertFalse(wTerm.waitFor("C02").contains("C03"));
    // Page down shows C041, and page up brings C001 back.
    wTerm.key(7);
    wTerm.waitFor("C041");
    wTerm.key(6);
    wTerm.waitFor("C001");
    //  Quick selection F2 with its filter row: no customer Z, F2 again on the empty list, C05, then
    //  OK on the second line
    wTerm.key(102);
    wTerm.waitFor("End");
    // Z in the filter row matches no customer.
    wTerm.type("Z");
    wTerm.key(11);
    wTerm.waitFor("Description OK");
    wTerm.key(102);
    // F2 on the empty list shows the filter row again with Z; a back-space and C05 filter again.
    wTerm.waitFor("Z___");
    wTerm.key(15);
    wTerm.type("C05");
    wTerm.key(11);
    wTerm.waitFor("C059");
    // Down and ENTER take the second line, whose customer name then shows in the entry.
    wTerm.key(1, 11);
    wTerm.waitFor("Name Customer 51");
    //  End closes the list (F2 select on CODE again)
    send(wTerm, 5);
    wTerm.key(102);
    wTerm.waitFor("C001");
    wTerm.key(104);
    wTerm.waitFor("Price");
  }

  @Test
  void selectionBox() throws Exception {
    CTermTestTree.CTerm wTerm = function(1);
    // Messages starts with a warning box that ENTER closes.
    wTerm.waitFor("this warning needs no answer");
    wTerm.key(11);
    wTerm.waitFor("Colour");
    // TAB moves to the colour field, F2 opens its selection box, and two downs and ENTER pick
    // Blue.
    send(wTerm, 4);
    wTerm.key(102);
    wTerm.waitFor("Yellow");
    wTerm.key(1, 1, 11);
    wTerm.waitFor("Colour Blue");
  }

  @Test
  void abortVoiceBusy() throws Exception {
    CTermTestTree.CTerm wTerm = function(1);
    String wScreen = wTerm.waitFor("this warning needs no answer");
    // The warning screen also carries the voice message title and a star between spaces.
    assertTrue(wScreen.contains("Voice message from the X3 server"));
    assertTrue(wScreen.contains(" * "));
    wTerm.key(11);
    wTerm.waitFor("Colour");
    //  NAME ABORT
    send(wTerm, 4);
    send(wTerm, 4);
    send(wTerm, 4);
    send(wTerm, 4);
    wTerm.type("ABORT");
    wTerm.key(4);
    wTerm.waitFor("The connection to the application server is closed.");
    wTerm.key(11);
    wTerm.waitFor("Password");
  }
}
