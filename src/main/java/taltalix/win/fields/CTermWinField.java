/*
 * Holds a field's text in a content object capped at a maximum number of chars, edits it from
 * typed characters and keys through a char cursor and a first-shown char index, and draws the
 * visible slice onto the screen matrix. Every cursor move goes through cursorShow so the
 * first-shown index follows the cursor. Focus in resets the cursor and may select the whole value;
 * focus out shows typed text again through the FMT formatter. X3 replies set the formatted value
 * and a style attribute and clear the modified flag, while getX3Value unformats the text before it
 * is sent back.
 */
package taltalix.win.fields;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

import org.w3c.dom.Element;

import taltalix.events.CTermEventWin;
import taltalix.screens.CTermScrnMatrix;
import taltalix.win.CTermWinObject;
import taltalix.win.windows.CTermWindow;
import taltalix.x3.CTermX3Style;

/*****************************************************************************************
 * Input and display field (FLD).
 * <br>The value is held in a content limited to getMaxChars() characters (SZ, else AFLT)
 * and shown over getScreenCells() cells (AFLT) with a horizontal scroll.
 * <br>Typed characters are inserted or overwrite following the window's insert mode.
 * <br>Attributes read: FMT (format of the X3 formatter), DISZO="1" (display only field),
 * PWD="1" (value shown as '*'). A TDO of 7 also makes the field display only (grid cells).
 *****************************************************************************************/
public class CTermWinField extends CTermWinObject {

  private static final char FILL_CHAR_DEF= '_';   // Fill char of empty cells of editable fields

  /**
   * Created by the constructor, so it is never null once the field exists.
   */
  private CTermWinFieldContent pContent= null;
  private boolean pInput= true;          // Typed characters accepted
  private char    pFillChar= FILL_CHAR_DEF;
  private boolean pDiszo= false;         // Display only
  private boolean pMasked= false;        // Password
  /**
   * Set by typing and deleting and cleared by x3ReplyProcessData; onFocusOut reformats only when
   * it is set.
   */
  private boolean pModified= false;
  private boolean pSelected= false;      // Whole value selected: the first char typed replaces it
  /**
   * Both indexes count chars, not cells, because one char may take several screen cells;
   * cursorShow keeps pFirstCharIdx at or before pCursorIdx.
   */
  private int     pFirstCharIdx= 0;      // First char displayed
  private int     pCursorIdx= 0;         // Char under the cursor
  /**
   * ORed into every attribute that getDrawAttrib returns.
   */
  private short   pStyleAttr= 0;         // VT attribute of the X3 style of the value, 0 if none

  /*****************************************************************************************
   * @param aCreator  Owning window
   * @param aElmt     FLD element
   * @param aInput    true if typed characters are accepted
   * @throws Exception
   ****************************************************************************************/
  public CTermWinField(CTermWindow aCreator, Element aElmt, boolean aInput) throws Exception {
    this(aCreator, aElmt, aInput, FILL_CHAR_DEF);
  }

  /*****************************************************************************************
   * @param aCreator  Owning window
   * @param aElmt     FLD element
   * @param aInput    true if typed characters are accepted
   * @param aFillChar Char shown in the empty cells of an editable field
   * @throws Exception
   ****************************************************************************************/
  public CTermWinField(CTermWindow aCreator, Element aElmt, boolean aInput, char aFillChar) throws Exception {
    super(aCreator, aElmt);
    pInput= aInput;
    pFillChar= aFillChar;
    // A TDO of 7 at creation or through setTDO makes the field display only, whatever DISZO says.
    pDiszo= getAttribute("DISZO").equals("1") || getTDO() == 7;
    pMasked= getAttribute("PWD").equals("1");
    // SZ wins when positive, then a positive AFL, then the window width; e.g. SZ 0 and AFL 12 give
    // 12 chars.
    int wMax= (getSZ() > 0 ? getSZ() : (hasAFL() && getAFL() > 0 ? getAFL() : getWindNCO()));
    pContent= new CTermWinFieldContent(wMax, getVTConfig().isUtf8());
  }

  @Override
  public boolean isField() {return true;}

  /** Editable: not display only and shown */
  @Override
  public boolean isEditable() {return !pDiszo && isVisible();}

  /** The field becomes editable (quick selection cells) */
  public void setStatusEditale() {pDiszo= false;}

  @Override
  public void setTDO(short aTDO) {
    super.setTDO(aTDO);
    // Only sets the flag: another TDO never clears display only, only setStatusEditale does.
    if(aTDO == 7) pDiszo= true;
  }

  /**
   * @param aDiszo  true if display only fields may get the focus
   * @return true if the field can take the focus
   */
  public boolean isX3FocusAllowed(boolean aDiszo) {
    // A display only field takes the focus only when the caller passes aDiszo true; visibility and
    // acceptFocus are required in every case.
    return isVisible() && acceptFocus() && (!pDiszo || aDiszo);
  }

  // -------------------------------------------------------------------------------------
  //  Value and content
  // -------------------------------------------------------------------------------------
  public String getValue() {return pContent.toString();}

  public void setValue(String aValue) {
    // A null value is stored as empty; the cursor, the scroll and the selection go back to the
    // start, but pModified is left as it is.
    pContent.setValue(aValue == null ? "" : aValue);
    pCursorIdx= 0;
    pFirstCharIdx= 0;
    pSelected= false;
    redraw();
  }

  public void setValue(int aValue) {setValue(String.valueOf(aValue));}
  public void clearValue() {setValue("");}
  public String getValueFullTrim() {return getValue().trim();}

  /**
   * The value is trimmed first, so " 42 " gives 42; text that is not a number posts a message and
   * gives 0.
   */
  public int getValueInt() throws Exception {
    try {
      return Integer.parseInt(getValueFullTrim());
    } catch(NumberFormatException e) {
      errPostMsg("Numeric value expected - NAM=" + getNAM() + " - Value=[" + getValue() + "]");
      return 0;
    }
  }

  public boolean isModified() {return pModified;}
  public void setModified(boolean aModified) {pModified= aModified;}

  public CTermWinFieldContent getContent() {return pContent;}
  public int getMaxChars() {return pContent.getMaxChars();}
  public int getFirstCharIdx() {return pFirstCharIdx;}
  /**
   * Negative indexes are stored as 0.
   */
  public void setFirstCharIdx(int aIdx) {pFirstCharIdx= max(aIdx, 0);}

  /** @return Number of cells shown (AFLT, else the max number of chars) */
  public int getScreenCells() {
    int wAFL= 0;
    // Any failure while reading AFL counts as no AFL.
    try {
      wAFL= (hasAFL() ? getAFL() : 0);
    } catch(Exception e) {
      wAFL= 0;
    }
    // Without a positive AFL the field shows one cell per char, and at least one cell; e.g. no AFL
    // and 0 max chars give 1.
    return (wAFL > 0 ? wAFL : max(getMaxChars(), 1));
  }

  /**
   * Compares the cells the content takes, not its char count, with the cells shown.
   */
  public boolean hasScrollHoriz() {return pContent.getNbCells() > getScreenCells();}

  /** The max number of chars follows the size */
  @Override
  public void setSZ(int aSZ) {
    super.setSZ(aSZ);
    // A size of 0 or less changes the attribute but keeps the content's current limit.
    if(aSZ > 0) pContent.setMaxChars(aSZ, getVTConfig().isUtf8());
  }

  /** Without size, the max number of chars follows the width */
  @Override
  public int setAFL(int aAFL) {
    // A positive SZ always takes precedence, so AFL resizes the content only while there is no
    // size.
    if(getSZ() <= 0 && aAFL > 0) pContent.setMaxChars(aAFL, getVTConfig().isUtf8());
    return super.setAFL(aAFL);
  }

  // -------------------------------------------------------------------------------------
  //  Formatter
  // -------------------------------------------------------------------------------------
  public String getFMT() {return getAttribute("FMT");}

  /** @return true if the typed text is formatted again when the field is left */
  protected boolean formaterApply() {return true;}

  /**
   * @param aX3Value  Value as X3 holds it
   * @return Value as shown, following the format FMT
   */
  public String getFormatedX3Value(String aX3Value) {
    if(aX3Value == null) return "";
    // An empty FMT, or a formatter that returns null, leaves the X3 value as it is.
    if(getFMT().length() == 0) return aX3Value;
    String wRes= getCtx().getFormater().format(getFMT(), aX3Value);
    return (wRes == null ? aX3Value : wRes);
  }

  /** @return Value to send to X3 (the text unformatted by FMT), null if it does not fit the format */
  public String getX3Value() {
    if(!formaterApply() || getFMT().length() == 0) return getValue();
    // Only onFocusOut here tests for the null that a value not matching the format gives.
    return getCtx().getFormater().unformat(getFMT(), getValue());
  }

  // -------------------------------------------------------------------------------------
  //  Focus and cursor
  // -------------------------------------------------------------------------------------
  /** @return true if the whole value is selected when the field gets the focus */
  protected boolean selectionAllowed() throws Exception {
    return isEditable() && getVTConfig().getMiscFieldSelection();
  }

  @Override
  public void onFocusIn() throws Exception {
    // Selection needs an editable field, the config switch and a non-empty value, so an empty
    // field is never selected.
    pSelected= selectionAllowed() && !pContent.isEmpty();
    pCursorIdx= 0;
    pFirstCharIdx= 0;
    redraw();
  }

  @Override
  public boolean onFocusOut(boolean aForce) throws Exception {
    //  Typed text shown again in its format
    if(pModified && formaterApply() && getFMT().length() != 0) {
      // If the text does not unformat, the typed text is kept as typed; setBuffer changes the text
      // without touching pModified.
      String wX3Value= getX3Value();
      if(wX3Value != null) pContent.setBuffer(getFormatedX3Value(wX3Value));
    }
    pSelected= false;
    pCursorIdx= 0;
    pFirstCharIdx= 0;
    redraw();
    return true;
  }

  @Override
  public boolean needCursor() {return isEditable();}

  @Override
  public void setCursorPostion(CTermScrnMatrix aScreen) throws Exception {
    // The cursor column is PCO plus the cells of the chars from the first shown one to the cursor,
    // so wide chars push it further right.
    aScreen.setCursor(getPLI(), getPCO() + cellsBetween(pFirstCharIdx, pCursorIdx));
  }

  //  Cells of the chars [aFrom, aTo[ (a char after the value counts one)
  private int cellsBetween(int aFrom, int aTo) {
    // Indexes past the end of the value have no char and count one cell each, which lets the
    // cursor sit after the value.
    int wCells= 0;
    for(int i= aFrom; i < aTo; i++) {
      CTermWinFieldChar wChar= pContent.getChar(i);
      wCells+= (wChar == null ? 1 : wChar.getNbCells());
    }
    return wCells;
  }

  //  Last position of the cursor: after the value, within the max number of chars
  private int cursorMax() {
    // The cursor may sit one char past the value only while the value has room; e.g. with 5 max
    // chars, 3 chars give 3, and 5 chars give 4, the last char.
    return max(0, min(pContent.getNbChars(), getMaxChars() - 1));
  }

  //  Scrolls so that the cursor is shown
  private void cursorShow() {
    // First scrolls left to the cursor, then moves the start right until the chars up to and
    // including the cursor fit; e.g. 4 cells, one cell per char, start 0 and cursor 5 need 6
    // cells, so the start goes to 2.
    if(pCursorIdx < pFirstCharIdx) pFirstCharIdx= pCursorIdx;
    while(pFirstCharIdx < pCursorIdx && cellsBetween(pFirstCharIdx, pCursorIdx + 1) > getScreenCells()) pFirstCharIdx++;
  }

  // -------------------------------------------------------------------------------------
  //  Events
  // -------------------------------------------------------------------------------------
  @Override
  public boolean processEvent(CTermEventWin aEvent) throws Exception {
    boolean wProcessed= false;
    if(aEvent.isInput()) {
      // Input on a field that does not accept it, or is not editable, is left unprocessed for the
      // window.
      if(pInput && isEditable()) {
        onInputChar(aEvent.getFirstParamChar().charValue());
        wProcessed= true;
      }
    } else if(aEvent.isKey()) {
      boolean wGotoNext= false;
      boolean wGotoPrev= false;
      // Assumed processed; the default branch turns it back to false for keys the field does not
      // handle.
      wProcessed= true;
      switch(aEvent.getFirstParamInt()) {
        case CTermEventWin.KEY_ARROW_UP:
          onArrowUp(aEvent);
          break;
        case CTermEventWin.KEY_ARROW_DOWN:
          onArrowDown(aEvent);
          break;
        case CTermEventWin.KEY_ARROW_LEFT:
          wGotoPrev= onArrowLeft(aEvent);
          break;
        case CTermEventWin.KEY_ARROW_RIGHT:
          wGotoNext= onArrowRight(aEvent);
          break;
        case CTermEventWin.KEY_BACKSPACE:
          wGotoPrev= onBackSpace(aEvent);
          break;
        case CTermEventWin.KEY_DELETE:
          onDelete();
          break;
        case CTermEventWin.KEY_END:
          pCursorIdx= cursorMax();
          cursorShow();
          break;
        default:
          wProcessed= false;
      }
      // Any handled key drops the selection, and the field is redrawn before the next or previous
      // field event is pushed.
      if(wProcessed) {
        pSelected= false;
        redraw();
        if(wGotoNext) processGotoNextField();
        else if(wGotoPrev) processGotoPrevField();
      }
    }
    if(traceOn()) traceWrite("Field [" + getNAM() + "] - Processed=" + wProcessed + " - Cursor=" + pCursorIdx);
    return wProcessed;
  }

  //  A char typed at the cursor
  private void onInputChar(char aChar) {
    // While the whole value is selected, the first char typed empties it and starts at the first
    // position.
    if(pSelected) {
      pContent.setBuffer("");
      pCursorIdx= 0;
      pFirstCharIdx= 0;
      pSelected= false;
    }
    StringBuilder wSb= pContent.getCopyBuffer();
    // Overwrite mode replaces the char under the cursor inside the value; past the value, or in
    // insert mode, the char is inserted only if the value has room, otherwise a beep and nothing
    // changes.
    if(pCursorIdx < wSb.length() && !getWindow().isInsertMode()) {
      wSb.setCharAt(pCursorIdx, aChar);
    } else if(wSb.length() < getMaxChars()) {
      // min puts a char typed beyond the value at its end.
      wSb.insert(min(pCursorIdx, wSb.length()), aChar);
    } else {
      getWindow().sendBeep();
      return;
    }
    pContent.setBuffer(wSb);
    pModified= true;
    // Capped by cursorMax, so on a value that has just become full the cursor stays on its last
    // char.
    pCursorIdx= min(pCursorIdx + 1, cursorMax());
    cursorShow();
    redraw();
  }

  //  Deletes the char under the cursor
  private void onDelete() {
    // Does nothing after the value or on a field that is not editable, and the cursor does not
    // move.
    if(isEditable() && pCursorIdx < pContent.getNbChars()) {
      pContent.setBuffer(pContent.getCopyBuffer().deleteCharAt(pCursorIdx));
      pModified= true;
    }
  }

  protected void onArrowUp(CTermEventWin aEvent) throws Exception {processGotoPrevField();}
  protected void onArrowDown(CTermEventWin aEvent) throws Exception {processGotoNextField();}

  /** @return true if the cursor could not move (leave the field) */
  protected boolean onArrowLeft(CTermEventWin aEvent) throws Exception {
    // At the first char, processEvent takes true as a request to go to the previous field.
    if(pCursorIdx <= 0) return true;
    pCursorIdx--;
    cursorShow();
    return false;
  }

  /** @return true if the cursor could not move (leave the field) */
  protected boolean onArrowRight(CTermEventWin aEvent) throws Exception {
    // At cursorMax, processEvent takes true as a request to go to the next field.
    if(pCursorIdx >= cursorMax()) return true;
    pCursorIdx++;
    cursorShow();
    return false;
  }

  /** @return true if nothing to erase (leave the field) */
  protected boolean onBackSpace(CTermEventWin aEvent) throws Exception {
    // At the first char, or on a field that is not editable, the key goes to the previous field
    // instead.
    if(pCursorIdx <= 0 || !isEditable()) return true;
    pCursorIdx--;
    // The cursor is moved first, so the char on its left is the one deleted.
    onDelete();
    cursorShow();
    return false;
  }

  /**
   * Focus moves through an event pushed to the window's events manager, not directly here.
   */
  protected void processGotoNextField() throws Exception {getWindow().getEventsMgr().pushGotoNextFieldEvent();}
  protected void processGotoPrevField() throws Exception {getWindow().getEventsMgr().pushGotoPrevFieldEvent();}

  // -------------------------------------------------------------------------------------
  //  Drawing
  // -------------------------------------------------------------------------------------
  /** @return true if the value is right-adjusted (a value wider than the field shows its end) */
  public boolean drawAdjustRight() {return false;}

  @Override
  public void draw(CTermScrnMatrix aScreen) throws Exception {
    try {
      if(isVisible()) drawThis(aScreen);
    } catch(Exception e) {
      winObjThrowErr(e);
    }
    super.draw(aScreen);
  }

  /**
   * Draws this field only
   * @param aScreen Matrix
   * @throws Exception
   */
  public void drawThis(CTermScrnMatrix aScreen) throws Exception {
    // Columns are counted from 1, hence the +1; e.g. 80 columns, PCO 75 and 10 cells give a width
    // of 6.
    int wWidth= min(getScreenCells(), aScreen.getNbCols() - getPCO() + 1);
    int wFirst= pFirstCharIdx;
    // A right-adjusted field that does not have the focus shows the end of its value instead of
    // the scroll position.
    if(drawAdjustRight() && !hasFocus()) wFirst= pContent.getLastFirstIdx(wWidth);
    CTermWinFieldBuffer wDisp= pContent.getDisplayStr(wFirst, wWidth);
    // Masked values show one '*' per char shown, so their length stays visible but not their text.
    StringBuilder wSb= new StringBuilder(pMasked ? CXStringUtils.strFromChar('*', wDisp.getNbChars()) : wDisp.toString());
    // Display only fields show spaces in their empty cells, editable ones the fill char.
    char wFill= (isEditable() ? pFillChar : ' ');
    // Padding is counted in cells, not chars; right-adjusted values are padded with spaces on the
    // left whatever the fill char.
    for(int i= wDisp.getNbCells(); i < wWidth; i++) {
      if(drawAdjustRight()) wSb.insert(0, ' '); else wSb.append(wFill);
    }
    //  Mark of a value cut on the right
    Character wTronc= getConfig().getDispCharTronc();
    // When chars remain after the slice shown, the last cell gets the configured mark; a null mark
    // from the config draws nothing.
    if(wTronc != null && wSb.length() > 0 && wFirst + wDisp.getNbChars() < pContent.getNbChars()) {
      wSb.setCharAt(wSb.length() - 1, wTronc.charValue());
    }
    aScreen.put(getPLI(), getPCO(), wWidth, CTermWinFieldBuffer.newInstance(wSb.toString()), getDrawAttrib());
  }

  //  VT attribute: display only, edit focused (selected or not), edit not focused
  private short getDrawAttrib() throws Exception {
    boolean wFocus= hasFocus();
    // Display only has its own focused and unfocused attributes; an editable field uses the
    // selected attribute only when it has the focus.
    if(pDiszo) return (short)(pStyleAttr | (wFocus ? getVTConfig().getDispAttrFieldDiszoFocus() : getVTConfig().getDispAttrFieldDiszoNotFocus()));
    if(!wFocus) return (short)(pStyleAttr | getVTConfig().getDispAttrFieldEditNotFocus());
    return (short)(pStyleAttr | (pSelected ? getVTConfig().getDispAttrFieldEditSelected() : getVTConfig().getDispAttrFieldEditFocus()));
  }

  // -------------------------------------------------------------------------------------
  //  X3
  // -------------------------------------------------------------------------------------
  /**
   * Data of the field in an X3 reply: address, value, disabled choices, GUI modifications
   * @param aVar  X3 variable
   * @throws Exception
   */
  public void x3ReplyProcessData(CAdapiVariable aVar) throws Exception {
    if(traceOn()) traceWrite("X3 field data - NAM=" + getNAM() + " - " + aVar.toStringDescr());
    x3SetStructIst(aVar.getAdxIst());
    // The value is replaced, and shown in its format, only when the server marks it modified.
    if(aVar.hasServerValueModification()) x3ReplySetValue(x3ReplyGetValue(aVar));
    if(aVar.getDisabledChoices() != null) x3ReplyDesabledChoices(aVar.getDisabledChoices());
    //  Style of the style sheet, added to the attribute of the field
    CTermX3Style wStyle= (aVar.getStyle() == null || aVar.getStyle().length() == 0) ? null : getCtx().getX3Manager().getStyle(aVar.getStyle());
    pStyleAttr= (wStyle == null ? 0 : wStyle.getAttribute());
    x3ReplyDoGuiMod(aVar);
    // Cleared last, so a value set by the server is not taken as typed by the user.
    pModified= false;
  }

  /** X3 gives the focus to the field */
  public CTermWinObject x3ReplyProcessFocus(CStructIst aIst, CAdapiEntity aAdapiEnt) throws Exception {
    x3SetStructIst(aIst);
    if(traceOn()) traceWrite("Focus on - Field=" + getNAM());
    // Returns the field itself as the object that takes the focus.
    return this;
  }

  /** @return X3 value of the variable */
  protected String x3ReplyGetValue(CAdapiVariable aVar) throws Exception {
    return (aVar.getValue() == null ? "" : aVar.getValue());
  }

  /** @param aValue X3 value, shown in its format */
  protected void x3ReplySetValue(String aValue) throws Exception {
    setValue(getFormatedX3Value(aValue));
  }

  /** @param aListIdx  Disabled choices of a local menu (1-based) */
  public void x3ReplyDesabledChoices(ArrayList<Integer> aListIdx) {
    // Only traced here; subclasses may override it.
    if(traceOn()) traceWrite("Disabled choices - NAM=" + getNAM() + " - " + aListIdx);
  }

  /** @return Value shown by the browser for the variable */
  public static String x3GetBrowserValue(CAdapiVariable aVar) {
    // A missing browser value gives an empty string.
    return (aVar.getBrowserValue() == null ? "" : aVar.getBrowserValue());
  }
}
