/*
 * Defines the window-side terminal events: each instance carries an integer id from the private
 * EVT_WIN_* set plus parameters, and static factory methods are the only public way to build each
 * kind with the right parameter types. The is* tests compare the id, and consumers then read the
 * first parameter as the type its factory stored, for example an Integer key code, a Character, a
 * window id String or a reply object. Key codes, VT report codes and specific sequence codes use
 * separate numeric bands (0..20, 101..112, 200..299, 300..399), so a single integer can be
 * classified with isFunctionKey, isVTReportSeq or isVTIxvodexSeq. Readable labels come from static
 * maps that the constructor fills.
 */
package taltalix.events;

import java.nio.charset.Charset;
import java.util.HashMap;

import taltalix.win.windows.CTermWindowModal;
import taltalix.x3.CTermX3ReplyIxvodex;

// Evenements type fenetres
// - les parametres des evenements clavier sont de type Integer (touche) ou Character (caractere saisi)

public class CTermEventWin extends CTermEvent {
  // ========================================================================
  // == Declarations preliminaires
  // ========================================================================
  // Events
  private static final int   EVT_WIN_PUSHLOCAL               = 0;                                    // Param 1=winid Param 2=clear events Param 3=redraw
  /**
   * Indexes of the clear and redraw flags among a PUSHLOCAL event's params, counted from zero in
   * the order getWinEvtOpenLocal passes them to setParam, so the window id sits at index 0.
   */
  public static final int       EVT_WIN_PUSHLOCAL_PARAM_CLEAR  = 1;
  public static final int       EVT_WIN_PUSHLOCAL_PARAM_REDRAW = 2;
  private static final int   EVT_WIN_POPLOCAL                = 1;
  private static final int   EVT_WIN_KEY                     = 2;                                    // KeyCode
  private static final int   EVT_WIN_INPUT                   = 3;                                    // Char
  private static final int   EVT_WIN_X3REPLY                 = 4;                                    // ReplyIxvodex()
  private static final int   EVT_WIN_PUSHMODAL               = 5;                                    // Param 1= Win modale à ouvrir
  private static final int   EVT_WIN_POPMODAL                = 6;
  private static final int   EVT_WIN_VT_TRACESEQ             = 7;                                    // Param 1=Buffer
  private static final int   EVT_WIN_VT_REPORT               = 8;                                    // Param 1=REP
  private static final int   EVT_WIN_SETX3PROFILE_TITLE      = 9;                                    // Param 1=Title
  private static final int   EVT_WIN_TABFORM_SELECTLINE      = 10;                                   // Param 1=Position ligne de message (>= 0)
  

  // ========================================================================
  // == Keys
  // ========================================================================
  public static final int                            KEY_NONE                  = -1;
  public static final int                            KEY_ARROW_UP              = 0;
  public static final int                            KEY_ARROW_DOWN            = 1;
  public static final int                            KEY_ARROW_LEFT            = 2;
  public static final int                            KEY_ARROW_RIGHT           = 3;
  //Tabulations normales
  public static final int                            KEY_TAB_RIGHT             = 4;
  public static final int                            KEY_TAB_LEFT              = 5;
  //Pages UP DOWN HOME
  public static final int                            KEY_PG_UP                 = 6;                    // Page UP
  public static final int                            KEY_PG_DOWN               = 7;                    // Page DOWN
  public static final int                            KEY_PG_HOME               = 8;                    // Premier
  //Insert / Substitution
  public static final int                            KEY_INSERT                = 9;
  public static final int                            KEY_DELETE                = 10;
  //ENTREE / RETURN
  public static final int                            KEY_ENTER                 = 11;
  public static final int                            KEY_RETURN                = 12;
  public static final int                            KEY_END                   = 13;                   // Dernier
  public static final int                            KEY_PAUSE                 = 14;
  public static final int                            KEY_BACKSPACE             = 15;                   //Back
  //Forcer interruption session
  public static final int                            KEY_STOPSESSION           = 16;
  //Bascule EXPERT MODE
  public static final int                            KEY_EXPERTMODE            = 17;
  public static final int                            KEY_INFOSESSION           = 18;
  //Bascule TABFORM MODE
  public static final int                            KEY_TABFORMMODE           = 19;
  public static final int                            KEY_SELECTPROTOCOL        = 20;
  //---------
  //Touches de fonction F1-F12 : KEY_FBASE + numero
  public static final int                            KEY_FBASE                 = 100;
  public static final int                            KEY_F1                    = 101;
  public static final int                            KEY_F2                    = 102;
  public static final int                            KEY_F3                    = 103;
  public static final int                            KEY_F4                    = 104;
  public static final int                            KEY_F5                    = 105;
  public static final int                            KEY_F6                    = 106;
  public static final int                            KEY_F7                    = 107;
  public static final int                            KEY_F8                    = 108;
  public static final int                            KEY_F9                    = 109;
  public static final int                            KEY_F10                   = 110;
  public static final int                            KEY_F11                   = 111;
  public static final int                            KEY_F12                   = 112;
  //Mins-Maxes
  public static final int                            KEY_FMIM                  = 1;
  public static final int                            KEY_FMAX                  = 12;
  // LUT numero touche de fonction => key
  public static final int[]                          sKeyFunc                  = { KEY_F1, KEY_F2, KEY_F3, KEY_F4, KEY_F5, KEY_F6, KEY_F7, KEY_F8, KEY_F9, KEY_F10,
      KEY_F11, KEY_F12 };

  
 
  // ========================================================================
  // == Reports
  // ========================================================================
  // Reports Virtual terminal
  // On retourne un event VT avec en paramètre integer le type report
  private static final int                           REP_VT_MIN                            = 200;
  /**
   * Only 200..206 get labels below, so a code such as 207 still passes isVTReportSeq while
   * reportToLabel returns an empty string for it.
   */
  public static final int                            REP_VT_VT100                          = REP_VT_MIN;   // +0
  public static final int                            REP_VT_VT101                          = REP_VT_MIN + 1;
  public static final int                            REP_VT_VT102                          = REP_VT_MIN + 2;
  public static final int                            REP_VT_VT220                          = REP_VT_MIN + 3;
  public static final int                            REP_VT_VT320                          = REP_VT_MIN + 4;
  public static final int                            REP_VT_VT420                          = REP_VT_MIN + 5;
  public static final int                            REP_VT_VT520                          = REP_VT_MIN + 6;
  private static final int                           REP_VT_MAX                            = 299;          // Valeur max (inclus)
  // ========================================================================
  // == Vt Sequences specifiques
  // ========================================================================
  private static final int                           ADX_SEQ_MIN                           = 300;          // Hors plage des reports standards 200..299
  /**
   * Specific sequences use 300..399, so isVTIxvodexSeq and isVTReportSeq never both hold for the
   * same value.
   */
  public static final int                            ADX_SEQ_LOAD                          = ADX_SEQ_MIN;  // +0
  private static final int                           ADX_SEQ_MAX                           = 399;
  // ========================================================================
  // == Statics LUTs
  // ========================================================================
  private final static HashMap < Integer, String >   KEY_LABELS                            = new HashMap < Integer, String > ();
  /**
   * Like KEY_LABELS, these maps are static and shared by every instance, and only the constructor
   * fills them.
   */
  private final static HashMap < Integer, String >   REP_VT_LABELS                         = new HashMap < Integer, String > ();
  private final static HashMap < Integer, String >   ID_LABELS                             = new HashMap < Integer, String > ();
  // ========================================================================
  // == Constructeur
  // ========================================================================
  public CTermEventWin(int aId) {
    super(aId);
    // Keys
    KEY_LABELS.put(new Integer(KEY_NONE), "KEY_NONE");
    KEY_LABELS.put(new Integer(KEY_ARROW_UP), "KEY_ARROW_UP");
    KEY_LABELS.put(new Integer(KEY_ARROW_DOWN), "KEY_ARROW_DOWN");
    KEY_LABELS.put(new Integer(KEY_ARROW_LEFT), "KEY_ARROW_LEFT");
    KEY_LABELS.put(new Integer(KEY_ARROW_RIGHT), "KEY_ARROW_RIGHT");
    KEY_LABELS.put(new Integer(KEY_TAB_RIGHT), "KEY_TAB_RIGHT");
    KEY_LABELS.put(new Integer(KEY_TAB_LEFT), "KEY_TAB_LEFT");
    KEY_LABELS.put(new Integer(KEY_PG_UP), "KEY_PG_UP");
    KEY_LABELS.put(new Integer(KEY_PG_DOWN), "KEY_PG_DOWN");
    KEY_LABELS.put(new Integer(KEY_PG_HOME), "KEY_PG_HOME");
    KEY_LABELS.put(new Integer(KEY_INSERT), "KEY_INSERT");
    KEY_LABELS.put(new Integer(KEY_DELETE), "KEY_DELETE");
    KEY_LABELS.put(new Integer(KEY_ENTER), "KEY_ENTER");
    KEY_LABELS.put(new Integer(KEY_RETURN), "KEY_RETURN");
    KEY_LABELS.put(new Integer(KEY_END), "KEY_END");
    KEY_LABELS.put(new Integer(KEY_PAUSE), "KEY_PAUSE");
    KEY_LABELS.put(new Integer(KEY_BACKSPACE), "KEY_BACKSPACE");
    KEY_LABELS.put(new Integer(KEY_STOPSESSION), "KEY_STOPSESSION");
    KEY_LABELS.put(new Integer(KEY_EXPERTMODE), "KEY_EXPERTMODE");
    KEY_LABELS.put(new Integer(KEY_INFOSESSION), "KEY_INFOSESSION");
    KEY_LABELS.put(new Integer(KEY_TABFORMMODE), "KEY_TABFORMMODE");
    KEY_LABELS.put(new Integer(KEY_SELECTPROTOCOL), "KEY_SELECTPROTOCOL");
    KEY_LABELS.put(new Integer(KEY_F1), "KEY_F1");
    KEY_LABELS.put(new Integer(KEY_F2), "KEY_F2");
    KEY_LABELS.put(new Integer(KEY_F3), "KEY_F3");
    KEY_LABELS.put(new Integer(KEY_F4), "KEY_F4");
    KEY_LABELS.put(new Integer(KEY_F5), "KEY_F5");
    KEY_LABELS.put(new Integer(KEY_F6), "KEY_F6");
    KEY_LABELS.put(new Integer(KEY_F7), "KEY_F7");
    KEY_LABELS.put(new Integer(KEY_F8), "KEY_F8");
    KEY_LABELS.put(new Integer(KEY_F9), "KEY_F9");
    KEY_LABELS.put(new Integer(KEY_F10), "KEY_F10");
    KEY_LABELS.put(new Integer(KEY_F11), "KEY_F11");
    KEY_LABELS.put(new Integer(KEY_F12), "KEY_F12");
    // Reports
    REP_VT_LABELS.put(new Integer(REP_VT_VT100), "VT100");
    REP_VT_LABELS.put(new Integer(REP_VT_VT101), "VT101");
    REP_VT_LABELS.put(new Integer(REP_VT_VT102), "VT102");
    REP_VT_LABELS.put(new Integer(REP_VT_VT220), "VT220");
    REP_VT_LABELS.put(new Integer(REP_VT_VT320), "VT320");
    REP_VT_LABELS.put(new Integer(REP_VT_VT420), "VT420");
    REP_VT_LABELS.put(new Integer(REP_VT_VT520), "VT520");
    // Ids
    ID_LABELS.put(new Integer(EVT_WIN_PUSHLOCAL), "EVT_WIN_PUSHLOCAL");
    ID_LABELS.put(new Integer(EVT_WIN_POPLOCAL), "EVT_WIN_POPLOCAL");
    ID_LABELS.put(new Integer(EVT_WIN_KEY), "EVT_WIN_KEY");
    ID_LABELS.put(new Integer(EVT_WIN_INPUT), "EVT_WIN_INPUT");
    ID_LABELS.put(new Integer(EVT_WIN_X3REPLY), "EVT_WIN_X3REPLY");
    ID_LABELS.put(new Integer(EVT_WIN_PUSHMODAL), "EVT_WIN_PUSHMODAL");
    ID_LABELS.put(new Integer(EVT_WIN_POPMODAL), "EVT_WIN_POPMODAL");
    // The label text for this id and for TABFORM_SELECTLINE below differs from the constant name,
    // so toString output shows EVT_WIN_TRACEVTSEQ and EVT_WIN_TAB_SELECTLINE.
    ID_LABELS.put(new Integer(EVT_WIN_VT_TRACESEQ), "EVT_WIN_TRACEVTSEQ");
    ID_LABELS.put(new Integer(EVT_WIN_VT_REPORT), "EVT_WIN_VT_REPORT");
    ID_LABELS.put(new Integer(EVT_WIN_SETX3PROFILE_TITLE), "EVT_WIN_SETX3PROFILE_TITLE");
    ID_LABELS.put(new Integer(EVT_WIN_TABFORM_SELECTLINE), "EVT_WIN_TAB_SELECTLINE");
  }
  
  
  @Override
  public String getIdLabel() {
    // Window ids 0..10 overlap the X3 event ids 0..2. Each class keeps its own map, so id 2 reads
    // EVT_WIN_KEY here but EVT_X3_SENDACTION in CTermEventX3. An unmapped id falls back to
    // getIdStr.
    String wLabel = ID_LABELS.get(getIdObj());
    return wLabel == null ? getIdStr() : wLabel;
  }
  
  
  /**
   * Expects the first parameter to be the Integer key code that getWinEvtInputKey stores. A null
   * parameter or an unknown code gives an empty string.
   */
  public String getKeyLabel() {
    // Etiquettes lut keys
    return keyToLabel((Integer) getFirstParam());
  }
  
  
  @Override
  public boolean isWindowEvent() {
    return true;
  }
  
  
  public boolean isX3Reply() {
    return getId() == EVT_WIN_X3REPLY;
  }
  
  public boolean isTraceVTSeq() {
    return getId() == EVT_WIN_VT_TRACESEQ;
  }
  
  public boolean isOpenLocalWindow() {
    return getId() == EVT_WIN_PUSHLOCAL;
  }
  
  public boolean isCloseLocalWindow() {
    return getId() == EVT_WIN_POPLOCAL;
  }
  
  public boolean isOpenModal() {
    return getId() == EVT_WIN_PUSHMODAL;
  }
  
  public boolean isCloseModal() {
    return getId() == EVT_WIN_POPMODAL;
  }
  
  /**
   * True for both keyboard forms: a special key (EVT_WIN_KEY, Integer parameter) or a typed
   * character (EVT_WIN_INPUT, Character parameter).
   */
  public boolean isKeyboardEvt() {
    return isKey() || isInput();
  }
  
  public boolean isKey() {
    return getId() == EVT_WIN_KEY;
  }
  
  public boolean isInput() {
    return getId() == EVT_WIN_INPUT;
  }
  
  public boolean isVTReport() {
    return getId() == EVT_WIN_VT_REPORT;
  }
  
  public boolean isX3SetProfileTitle() {
    return getId() == EVT_WIN_SETX3PROFILE_TITLE;
  }
  
  public boolean isTabFormSelLine() {
    return getId() == EVT_WIN_TABFORM_SELECTLINE;
  }
  
  /**
   * Only key events are inspected, so a character event never counts. The test is the inclusive
   * range 101..112, so 105 (F5) passes and 100 (KEY_FBASE alone) does not.
   */
  public boolean isFunctionKey() throws Exception {
    if (isKey()) {
      int wParam = getFirstParamInt();
      return wParam >= KEY_F1 && wParam <= KEY_F12;
    }
    return false;
  }
  
  
  /**
   * Compares against KEY_FBASE + aNum without checking aNum, for example aNum 3 matches code 103,
   * KEY_F3. An aNum of 0 matches 100, which no factory here produces.
   */
  public boolean isFunctionKey(int aNum) throws Exception {
    // Test touche de fonction donnee
    // 1 => KEY_F1
    if (isKey()) {
      return getFirstParamInt() == KEY_FBASE + aNum;
    }
    return false;
  }
  
  
  /**
   * Inclusive band 200..299, for example 203 (REP_VT_VT220) gives true and 300 gives false.
   */
  public static boolean isVTReportSeq(int aKey) {
    return aKey >= REP_VT_MIN && aKey <= REP_VT_MAX;
  }
  
  
  /**
   * Inclusive band 300..399, which ADX_SEQ_LOAD (300) falls in.
   */
  public static boolean isVTIxvodexSeq(int aKey) {
    return aKey >= ADX_SEQ_MIN && aKey <= ADX_SEQ_MAX;
  }
  
  
  // ========================================================================
  // == Tools
  // ========================================================================
  @Override
  public String toString() {
    // The branch for each event type casts the first parameter to the type its factory stored:
    // Integer for keys and reports, Character for input, String for the local window id. Other
    // event types print only the id label.
    StringBuilder wTmp = new StringBuilder("EvtWin ").append(getIdLabel());
    if (isKey()) {
      wTmp.append("[").append(keyToLabel((Integer) getFirstParam())).append("]");
    } else if (isInput()) {
      wTmp.append("[").append(((Character) getFirstParam()).toString()).append("]");
    } else if (isVTReport()) {
      wTmp.append("[").append(reportToLabel((Integer) getFirstParam())).append("]");
    } else if (isOpenLocalWindow()) {
      wTmp.append("[").append((String) getFirstParam()).append("]");
    }
    return wTmp.toString();
  }
  
  
  /**
   * Both a null argument and a code missing from KEY_LABELS give an empty string rather than null,
   * so callers can append the result directly.
   */
  public static String keyToLabel(Integer aKey) {
    // Convertir LUT keys => desc
    if (aKey == null) {
      return "";
    }
    Object wLabel = KEY_LABELS.get(aKey);
    if (wLabel == null) {
      return "";
    }
    return (String) wLabel;
  }
  
  
  /**
   * Same contract as keyToLabel but over REP_VT_LABELS, for example 201 gives VT101 and 250 gives
   * an empty string.
   */
  public static String reportToLabel(Integer aKey) {
    // Convertir LUT reports => desc
    if (aKey == null) {
      return "";
    }
    Object wLabel = REP_VT_LABELS.get(aKey);
    if (wLabel == null) {
      return "";
    }
    return (String) wLabel;
  }
  
  
  // ========================================================================
  // == FACTORY
  // ========================================================================
  public static CTermEvent getWinEvtX3Reply(CTermX3ReplyIxvodex aReply) {
    // Carries the reply object as the only parameter, which isX3Reply consumers read back.
    CTermEvent wEvt = new CTermEventWin(EVT_WIN_X3REPLY);
    wEvt.setParam(aReply);
    return wEvt;
  }
  
  
  public static CTermEvent getWinEvtOpenLocal(String aWinID) {
    // Defaults to clearing pending events and redrawing.
    return getWinEvtOpenLocal(aWinID, true, true);
  }
  
  
  /**
   * Sets the three parameters in the order that the PARAM_CLEAR and PARAM_REDRAW indexes assume.
   * Reordering these calls would change what readers of those indexes get.
   */
  public static CTermEvent getWinEvtOpenLocal(String aWinID, boolean aClearEvents, boolean aNeedsRedraw) {
    // Programme un event "Ouvrir fenêtre locale" vers le term
    // ==> CallOut
    CTermEvent wEvt = new CTermEventWin(EVT_WIN_PUSHLOCAL);
    wEvt.setParam(aWinID);
    wEvt.setParam(new Boolean(aClearEvents));
    wEvt.setParam(new Boolean(aNeedsRedraw));
    return wEvt;
  }
  
  
  /**
   * Opens the local window whose id is _TABFORM, using the default clear and redraw flags.
   */
  public static CTermEvent getWinEvtOpenTabFormWin() {
    // Programme un event "Ouvrir fenêtre locale TABFORM" vers le term
    // ==> CallOut
    return getWinEvtOpenLocal("_TABFORM");
  }
  
  
  /**
   * The modal window to open travels as the only parameter. The matching close event carries none.
   */
  public static CTermEvent getWinEvtOpenModal(CTermWindowModal aModal) {
    CTermEvent wEvt = new CTermEventWin(EVT_WIN_PUSHMODAL);
    wEvt.setParam(aModal);
    return wEvt;
  }
  
  
  public static CTermEvent getWinEvtCloseModal() {
    return new CTermEventWin(EVT_WIN_POPMODAL);
  }
  
  
  public static CTermEvent getWinEvtCloseLocal() {
    return new CTermEventWin(EVT_WIN_POPLOCAL);
  }
  
  
  /**
   * Produces the same event as a real Tab key press, so handlers cannot tell the two apart.
   */
  public static CTermEvent getWindEvtNextField() {
    // Programme un event "champ suivant"
    // ==> CallOut
    return getWinEvtInputKey(KEY_TAB_RIGHT);
  }
  
  
  public static CTermEvent getWindEvtPrevField() {
    // Programme un event "champ precedent"
    // ==> CallOut
    return getWinEvtInputKey(KEY_TAB_LEFT);
  }
  
  
  /**
   * Returns the concrete CTermEventWin type, unlike the other factories, so callers can use
   * window-specific tests without a cast.
   */
  public static CTermEventWin getWinEvtInputKey(int aKey) {
    // ==> CallOut
    CTermEventWin wEvt = new CTermEventWin(EVT_WIN_KEY);
    wEvt.setParam(new Integer(aKey));
    return wEvt;
  }
  
  
  /**
   * Maps a function-key number to its code through sKeyFunc, for example 5 gives sKeyFunc[4] =
   * 105. Numbers outside 1..12, such as 0 or 13, give null, so callers must check the result.
   */
  public static CTermEvent getWinEvtFuncInputKey(int aKeyNum) {
    // ==> CallOut
    // Numero touche de fonction : 1 => KEY_F1
    if (aKeyNum >= KEY_FMIM && aKeyNum <= KEY_FMAX) {
      return getWinEvtInputKey(sKeyFunc[aKeyNum - 1]);
    }
    return null;
  }
  
  
  public static CTermEvent getWinEvtInputChar(byte aByte, Charset aCharset) {
    // ==> CallOut
    char wChar = new String(new byte[] { aByte }, aCharset).charAt(0);
    return getWinEvtInputChar(wChar);
  }
  
  
  public static CTermEvent getWinEvtInputChar(char aChar) {
    // ==> CallOut
    CTermEvent wEvt = new CTermEventWin(EVT_WIN_INPUT);
    wEvt.setParam(new Character(aChar));
    return wEvt;
  }
  
  
  public static CTermEvent getWinEvtVTTraceSeq(String aBuffer) {
    // ==> CallOut
    CTermEvent wEvt = new CTermEventWin(EVT_WIN_VT_TRACESEQ);
    wEvt.setParam(aBuffer);
    return wEvt;
  }
  
  
  /**
   * The code is stored as given, with no isVTReportSeq check, so a null or out-of-band value
   * reaches the event unchanged.
   */
  public static CTermEvent getWinEvtVTReport(Integer aKey) {
    // Event report / terminal
    // ==> CallOut
    CTermEvent wEvt = new CTermEventWin(EVT_WIN_VT_REPORT);
    wEvt.setParam(aKey);
    return wEvt;
  }
  
  
  public static CTermEvent getWinEvtX3SetProfileTitle(String aTitle) {
    // Event X3 update titre Title passé en parametre
    // ==> CallOut
    CTermEvent wEvt = new CTermEventWin(EVT_WIN_SETX3PROFILE_TITLE);
    wEvt.setParam(aTitle);
    return wEvt;
  }
  
  
  /**
   * Clamps the index before storing it, for example -3 is stored as 0 and 7 stays 7, so readers
   * always get a value of zero or more.
   */
  public static CTermEvent getWinEvtTabFormSelLine(int aLineIdx) {
    // Selection ligne TABFORM (index negatif ramene a 0)
    // ==> CallOut
    CTermEvent wEvt = new CTermEventWin(EVT_WIN_TABFORM_SELECTLINE);
    wEvt.setParam(new Integer(aLineIdx < 0 ? 0 : aLineIdx));
    return wEvt;
  }

}
