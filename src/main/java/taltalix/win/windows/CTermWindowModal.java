/*
 * Renders a modal message box into its own screen matrix: an optional centred title on the first
 * line, the message wrapped to the usable width and centred vertically, and a row of buttons on
 * the last line. The message type fixes the buttons and clamps the 1-based default button; title
 * and button presence set the top and bottom margins, so init sizes the text area after both are
 * known. F1 to F3 pick buttons by position, run the matching reply hook and queue a close event,
 * Return queues a function-key event for the default, and arrow or page keys scroll text that
 * overflows. Drawing happens only while the redraw flag is set, and draw clears it.
 */
package taltalix.win.windows;

import com.ixvodex.util.CXStringUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

import taltalix.common.CTermObject;
import taltalix.common.CTermResources;
import taltalix.events.CTermEventWin;
import taltalix.screens.CTermScrnMatrix;
import taltalix.win.fields.CTermWinFieldBuffer;

public class CTermWindowModal extends CTermObject {
	
	//Types de message
    public static final short MSG_TYP_SPLASH			=-1;
	public static final short MSG_TYP_INFORMATION		= 0;
	public static final short MSG_TYP_WARNING			= 1;
	public static final short MSG_TYP_QUESTION			= 2; // Réponse: No, Yes
	public static final short MSG_TYP_ERROR				= 3;
	public static final short MSG_TYP_STOP				= 4;
	public static final short MSG_TYP_ABORT             =99;

	public static final short MSG_BTN_REP_ABORT    = 0; // Abort - Annulé
	public static final short MSG_BTN_REP_CANCEL   = 1; // Cancel - Annulé
	public static final short MSG_BTN_REP_IGNORE   = 2; // Ignore - Ignoré
	public static final short MSG_BTN_REP_NO       = 3; // No - Non
	public static final short MSG_BTN_REP_YES      = 4; // Yes - Oui
	public static final short MSG_BTN_REP_OK	   = 5; // Ok - Valider
	public static final short MSG_BTN_REP_RETRY    = 6; // Retry - Relancer

	//Mode par défaut du message box
	private static final short MSG_DEF_1 = 1;
	private static final short MSG_DEF_2 = 2;

	/**
	 * Pairs a reply code with its localised label; its position in the button list decides which
	 * function key selects it and which default number highlights it.
	 */
	public class CTermWinMsgBoxBtn {
		private int pReply;
		private String pLabel;
		
		public CTermWinMsgBoxBtn(int aReply, String aLabel){
			pReply=aReply;
			pLabel=aLabel;
		}
		
		public int getReply(){
			return pReply;
		}
		
		public String getLabel(){
			return pLabel;
		}
		
		public boolean isButtonAbort(){
			return pReply==MSG_BTN_REP_ABORT;
		}
		
		public boolean isButtonCancel(){
			return pReply==MSG_BTN_REP_CANCEL;
		}
		
		public boolean isButtonIgnore(){
			return pReply==MSG_BTN_REP_IGNORE;
		}
		
		public boolean isButtonNo(){
			return pReply==MSG_BTN_REP_NO;
		}

		public boolean isButtonYes(){
			return pReply==MSG_BTN_REP_YES;
		}

		public boolean isButtonOk(){
			return pReply==MSG_BTN_REP_OK;
		}

		public boolean isButtonRetry(){
			return pReply==MSG_BTN_REP_RETRY;
		}
	}
	
	private boolean pNeedsRedraw = true;
	private String pMessage = null;
	/**
	 * Wrapped message lines built by setMessage; pFirstDispMessIndex is the index of the first one
	 * shown.
	 */
	private ArrayList<String> pMessLines = new ArrayList<String>();
	
	private ArrayList<CTermWinMsgBoxBtn> pButtonList = new ArrayList<CTermWinMsgBoxBtn>();
	
	private int pWinNbCols;
	private int pWinNbLines;
	/**
	 * Rows and columns left for text once the title and button lines are removed.
	 */
	private int pWinLinesUtil;
	private int pWinNbColsUtil;
	
	private int pFirstDispMessIndex = 0;
	/**
	 * Blank line of the text width, written over rows with no message line so earlier text is
	 * erased.
	 */
	private CTermWinFieldBuffer pEmptyLine = null;

	private CTermScrnMatrix pScrnMatrix = null;

	private CTermWinFieldBuffer pTitle;
	private int pType;
	/**
	 * 1-based position of the default button in pButtonList, clamped by setButtonList.
	 */
	private int pDefault;

	public CTermWindowModal(CTermWindow aCreator, String aTitle, int aType, int aDefault, int aTimeOut) throws Exception {
		super(aCreator);
		init(aCreator,aTitle,aType,aDefault,aTimeOut,aCreator.getNbCols(),aCreator.getNbLines());
	}

	public CTermWindowModal(CTermObject aCreator, String aTitle, int aType, int aDefault, int aTimeOut, int aNbCols, int aNbLines) throws Exception {
		super(aCreator);
		init(aCreator,aTitle,aType,aDefault,aTimeOut,aNbCols,aNbLines);
	}
	
	protected void init(CTermObject aCreator, String aTitle, int aType, int aDefault, int aTimeOut, int aNbCols, int aNbLines) throws Exception {
		setBounds(aNbCols,aNbLines);
		pScrnMatrix = new CTermScrnMatrix(aCreator,pWinNbCols, pWinNbLines);
		// The type is stored before setTitle and setButtonList, which both read it.
		pType = aType;
		pDefault = aDefault;
		setTitle(aTitle);
		setButtonList();
		// Margins read hasTitle and hasButtons, so this follows both setters; for example 24 lines
		// with a title and buttons leave 22 text rows.
		pWinLinesUtil = pWinNbLines - (getMarginBottom() + getMarginTop());
		pWinNbColsUtil = pWinNbCols - 2 * getMarginHoriz();
		pEmptyLine = CTermWinFieldBuffer.newInstance(CXStringUtils.strFromChar(' ',pWinNbColsUtil));
	}

	public boolean hasMessage() {
		return pMessage != null && pMessage.length() != 0;
	}

	public boolean hasTitle() {
		return pTitle != null && pTitle.getNbChars() != 0;
	}

	public boolean hasButtons() {
		return pButtonList.size() != 0;
	}

	protected void setBounds(int aNbCols, int aNbLines){
		pWinNbCols = aNbCols;
		pWinNbLines = aNbLines;
	}
	
	protected int getMarginBottom(){
		return hasButtons() ? 1 : 0;	
	}
	
	protected int getMarginTop(){
		return hasTitle() ? 1 : 0;	
	}

	protected int getMarginHoriz(){
		return 0;
	}

	protected int getFirstMessCol(){
		return getMarginHoriz() + 1;
	}

	protected int getFirstMessLine(){
		return getMarginTop() + 1;
	}
	
	public boolean processEvent(CTermEventWin aEvent) throws Exception {
		traceBeginStep("Process event - Modal window event ["+ pTitle + "]");
		boolean wProcessed = true;
		if (aEvent.isFunctionKey()) {
			// F1 to F3 select buttons 0 to 2; any other function key is reported as not processed.
			switch (aEvent.getFirstParamInt()) {
			case CTermEventWin.KEY_F1:
				onFunctionKey(0);
				break;
			case CTermEventWin.KEY_F2:
				onFunctionKey(1);
				break;
			case CTermEventWin.KEY_F3:
				onFunctionKey(2);
				break;
			default:
				wProcessed = false;
			}
		}
		else if (aEvent.isKey()){
			int wType = aEvent.getFirstParamInt();
			if ((wType==CTermEventWin.KEY_RETURN)||(wType==CTermEventWin.KEY_ENTER)){
				onReturn();
			}
			else {		
				// Défilement du message seulement s'il dépasse la zone affichable
				if ( pFirstDispMessIndex != 0 || pMessLines.size() > pWinLinesUtil ){
					int wPrevFirstLine = pFirstDispMessIndex ;
					switch (aEvent.getFirstParamInt()) {
					case CTermEventWin.KEY_ARROW_UP: 			// Scroll Up
						pFirstDispMessIndex--;
						break;
					case CTermEventWin.KEY_ARROW_DOWN: 			// Scroll Down
						pFirstDispMessIndex++;
						break;
					case CTermEventWin.KEY_PG_UP:
						pFirstDispMessIndex -= pWinLinesUtil;
						break;
					case CTermEventWin.KEY_PG_DOWN:
						pFirstDispMessIndex += pWinLinesUtil;
						break;
					default:
						wProcessed = false;
						break;
					}
					// Clamps between the first and last message line; e.g. 30 lines and 22 text
					// rows: Page Down from 0 gives 22, again gives 44, clamped to 29. A redraw is
					// asked only when the position moved.
					pFirstDispMessIndex = min(max(pFirstDispMessIndex,0),pMessLines.size()-1);
					if ( wPrevFirstLine != pFirstDispMessIndex ){
						setRedraw(true);
					}
				}
				else {
					wProcessed = false;
				}
			}		
		}
		else {
			wProcessed = false; 
		}
		traceWrite("Processed=" + wProcessed);
		traceEndStep();
		return wProcessed;
	}

	public void close(CTermWinMsgBoxBtn aButton) {
		// Queues a modal-close event on the context's events manager rather than closing directly.
		getCtx().getEventsMgr().pushCloseWindowModal();
	}

	protected void onReturn() throws Exception {
		// Queues a function-key event carrying the 1-based default button number instead of acting
		// on the button here.
		getCtx().getEventsMgr().pushFuncKeyEvent(pDefault);
	}

	protected void onFunctionKey(int aIndex) throws Exception {
		// An index past the last button is ignored and the box stays open; otherwise the reply
		// hook runs before the close event is queued.
		if ( pButtonList.size() > aIndex){
			CTermWinMsgBoxBtn wButton = pButtonList.get(aIndex);
			if ( wButton != null ){
				if ( wButton.isButtonAbort() ){
					onButtonAbort();
				}
				else if ( wButton.isButtonCancel() ){
					onButtonCancel();
				}
				else if ( wButton.isButtonIgnore() ){
					onButtonIgnore();
				}
				else if ( wButton.isButtonNo() ){
					onButtonNo();
				}
				else if ( wButton.isButtonYes() ){
					onButtonYes();
				}
				else if ( wButton.isButtonOk() ){
					onButtonOk();
				}
				else if ( wButton.isButtonRetry() ){
					onButtonRetry();
				}
			}
			close(wButton);
		}
	}


	/**
	 * Reply hooks left empty for subclasses; each runs just before close is queued.
	 */
	protected void onButtonAbort() throws Exception {
	}

	protected void onButtonCancel() throws Exception {
	}

	protected void onButtonIgnore() throws Exception {
	}

	protected void onButtonNo() throws Exception {
	}

	protected void onButtonYes() throws Exception {
	}

	protected void onButtonOk() throws Exception {
	}

	protected void onButtonRetry() throws Exception {
	}


	public CTermWinFieldBuffer getTitle() {
		// Created lazily so callers never get null.
		if ( pTitle == null ){
			pTitle = CTermWinFieldBuffer.newInstance("");
		}
		return pTitle;
	} 

	public boolean isReconnectMsgBox(){
		return false;
	}
	
	public void setRedraw(boolean aYes){
		pNeedsRedraw = aYes;
	}

	public boolean needsRedraw(){
		return pNeedsRedraw;
	}   
	
	public CTermScrnMatrix getScreenMatrix() throws Exception{
		// Clears and redraws only when flagged; otherwise the matrix is returned with its previous
		// content.
		if ( pNeedsRedraw ){
			traceBeginStep("Redraw - Modal [" + getTitle() +"]");
			pScrnMatrix.clear();
			draw(pScrnMatrix);
			traceEndStep();
		}
		return pScrnMatrix;
	}
	
	public boolean isSplash(){
		return pType==MSG_TYP_SPLASH;
	}

	protected CTermWinMsgBoxBtn getButton(short aReply, String aRsrcId) {
		return new CTermWinMsgBoxBtn(aReply,getCtx().getResources().getLabel(aRsrcId));
	}

	protected void setTitle(String aTitle) {
		pTitle = CTermWinFieldBuffer.newInstance(aTitle);
		// An empty title is replaced by the localised title for the message type.
		if (pTitle.getNbChars()==0) {
			titleAddType();
		}
	}
	
	protected void titleAddType() {
		String wRsrcId = null;
		switch (pType) {
		case MSG_TYP_SPLASH:
			wRsrcId = CTermResources.RSRC_TITLE_SPLASH;
			break;
		case MSG_TYP_INFORMATION:
			wRsrcId = CTermResources.RSRC_TITLE_INFO;
			break;
		case MSG_TYP_WARNING:
			wRsrcId = CTermResources.RSRC_TITLE_WARN;
			break;
		case MSG_TYP_QUESTION:
			wRsrcId = CTermResources.RSRC_TITLE_QUEST;
			break;
		case MSG_TYP_ERROR:
			wRsrcId = CTermResources.RSRC_TITLE_ERR;
			break;
		case MSG_TYP_STOP:
			wRsrcId = CTermResources.RSRC_TITLE_END;
			break;
		case MSG_TYP_ABORT:
			wRsrcId = CTermResources.RSRC_TITLE_ABORT;
			break;
		default:
			wRsrcId = CTermResources.RSRC_TITLE_UNKNOWN;
		}
		// The current title text is kept in front of the type's resource title.
		if (wRsrcId != null) {
			String wTitle = getTitle().toString();
			pTitle = CTermWinFieldBuffer.newInstance(wTitle + getCtx().getResources().getTitle(wRsrcId)); 
		}
	}
	/**
	 * Crée les boutons selon le type du message et borne le bouton par défaut
	 */
	protected void setButtonList() {
		// Example: a question with default 0 becomes 1 (Yes), with 2 stays 2 (No), with 5 falls
		// back to 1; single-button types always get 1.
		pDefault = max(pDefault,1);
		switch (pType) {
		case MSG_TYP_INFORMATION:
		case MSG_TYP_ERROR:
		case MSG_TYP_STOP:
		case MSG_TYP_ABORT:
			pButtonList.add(getButton(MSG_BTN_REP_OK,CTermResources.RSRC_LABEL_OK));
			pDefault = MSG_DEF_1;				
			break;
		case MSG_TYP_WARNING:
			pButtonList.add(getButton(MSG_BTN_REP_OK,CTermResources.RSRC_LABEL_OK));
			pButtonList.add(getButton(MSG_BTN_REP_CANCEL,CTermResources.RSRC_LABEL_CANCEL));
			if (pDefault > MSG_DEF_2) {
				pDefault = MSG_DEF_1;				
			}
			break;
		case MSG_TYP_QUESTION:
			pButtonList.add(getButton(MSG_BTN_REP_YES,CTermResources.RSRC_LABEL_YES));
			pButtonList.add(getButton(MSG_BTN_REP_NO,CTermResources.RSRC_LABEL_NO));
			if (pDefault > MSG_DEF_2) {
				pDefault = MSG_DEF_1;
			}
			break;
		default:
			pButtonList.add(getButton(MSG_BTN_REP_OK,CTermResources.RSRC_LABEL_OK));
			pDefault = MSG_DEF_1;				
			break;
		}
	}

	/**
	 * Affiche le message utilisateur de la ressource aRsrcId
	 */
	public void setMessageRsrc(String aRsrcId) {
		setMessage(getResources().getUserMsg(aRsrcId));
	}

	/**
	 * Découpe le message brut en lignes correspondant à la largeur utile du message box
	 */
	public void setMessage(String aMessage) {
		traceBeginStep("MsgBox");
		// A null message becomes empty, and the scroll position resets so a new message shows from
		// its top.
		pMessage = aMessage == null ? "" : aMessage;
		pMessLines.clear();
		pFirstDispMessIndex = 0;
		StringBuilder wLine = new StringBuilder();
		// CR, LF and tab each end a line; StringTokenizer skips empty tokens, so blank lines are
		// dropped.
		StringTokenizer wStokLines = new StringTokenizer(pMessage,"\r\n\t");
		while ( wStokLines.hasMoreTokens() ){
			StringTokenizer wStokWords = new StringTokenizer(wStokLines.nextToken()," ");
			wLine.setLength(0);
			while (wStokWords.hasMoreTokens()){
				String wTok = wStokWords.nextToken();
				// The separating space is counted only when the line already holds a word.
				int wNewLineLength = wLine.length() + wTok.length();
				if ( wLine.length() != 0 ){ //espace à placer avant le token
					wNewLineLength++;
				}
				if ( wNewLineLength <= pWinNbColsUtil){
					if ( wLine.length() != 0){
						wLine.append(' ');
					}
					wLine.append(wTok);
				}
				else {
					if ( wLine.length() != 0 ){
						addMsgPart(wLine.toString());
					}
					wLine.setLength(0);
					// A word too long for the line is emitted in full-width chunks; e.g. width 10
					// and a 23-char word give two 10-char lines, and its last 3 chars start the
					// line that following words join.
					int wNbLines = wTok.length()/pWinNbColsUtil;
					for ( int i = 0 ; i < wNbLines; i++ ){
						addMsgPart(wTok.substring(i*pWinNbColsUtil,(i+1)*pWinNbColsUtil));
					}
					if (wTok.length() % pWinNbColsUtil != 0 ){
						wLine.append(wTok.substring(wNbLines*pWinNbColsUtil));
					}
				}
			}
			// Flushes the last partial line of each input line.
			if ( wLine.length() != 0 ){
				addMsgPart(wLine.toString());
			}
		}
		traceEndStep();
	}
	
	public void setMessageCenter(String aMessage) {
		setMessage(aMessage);
		for ( int i = 0; i < pMessLines.size(); i++ ){
			String wLine = CXStringUtils.strFullTrim(pMessLines.get(i));
			// Each line is trimmed then left-padded by half the spare width; e.g. width 20 and
			// "abc" gets 8 spaces.
			int wNbLeadingSpaces = max((pWinNbColsUtil-wLine.length())/2,0);
			if ( wNbLeadingSpaces != 0){
				pMessLines.set(i,CXStringUtils.strFromChar(' ',wNbLeadingSpaces) + wLine);
			}
		}
	}

	private void addMsgPart(String aMsg) {
		traceWrite(aMsg);
		pMessLines.add(aMsg);
	}

	
	public boolean draw(CTermScrnMatrix aScreen) throws Exception {
		// The flag is cleared first; each part is drawn only when present, and the cursor is then
		// hidden.
		if (pNeedsRedraw) {
			setRedraw(false);
			if (hasTitle()) {
				drawTitle(aScreen);
			}
			if (hasMessage()) {
				drawText(aScreen);
			}
			if (hasButtons()) {
				drawButtons(aScreen);
			}
			aScreen.hideCursor();
			return true;
		}
		return false;
	}

	public void drawTitle(CTermScrnMatrix aScreen) throws Exception {
		// Matrix columns are 1-based; e.g. width 40 and a 10-char title start at column 16.
		int wOffset = max((pWinNbCols-pTitle.getNbChars())/2,0);
		aScreen.put(1, wOffset+1, pWinNbCols, pTitle, getVTConfig().getDispAttrModalTitle());
	}

	public void drawText(CTermScrnMatrix aScreen) throws Exception {
		int wFirstMessCol = getFirstMessCol();
		int wFirstMessLine = getFirstMessLine();
		// Centres the text vertically in the usable rows; e.g. 22 rows, 4 message lines and first
		// row 2 start at row 11. When the text overflows, the negative half is clamped to the
		// first row.
		int wStartScreenLine = max((pWinLinesUtil - pMessLines.size())/2 + wFirstMessLine,wFirstMessLine);
		int wLastMessLine = pWinNbLines - getMarginBottom();
		short wAttrib = getVTConfig().getDispAttrModalText();
		for ( int wI = wFirstMessLine; wI <= wLastMessLine; wI++ ){
			// Row wI shows message index pFirstDispMessIndex plus (wI minus the start row); rows
			// above the start or past the last line get the blank line.
			int wFirstLineIdx = pFirstDispMessIndex + wI - wStartScreenLine;
			if ( ( wFirstLineIdx >= pFirstDispMessIndex )
			  && ( wFirstLineIdx < pMessLines.size())){
				CTermWinFieldBuffer wTmp = CTermWinFieldBuffer.newInstance(CXStringUtils.strAdjustLeft(pMessLines.get(wFirstLineIdx),pWinNbColsUtil,' '));
				aScreen.put(wI,wFirstMessCol,pWinNbColsUtil,wTmp,wAttrib);
			}
			else {
				aScreen.put(wI,wFirstMessCol,pWinNbColsUtil,pEmptyLine,wAttrib);
			}
		}
	}

	public void drawButtons(CTermScrnMatrix aScreen) throws Exception {
		int wOffset = getFirstMessCol();
		for (int wI = 0; wI < pButtonList.size(); wI++) {
			CTermWinFieldBuffer wLbl = CTermWinFieldBuffer.newInstance(pButtonList.get(wI).getLabel());
			short wAttrib = (wI + 1 == pDefault) ? getVTConfig().getDispAttrDefButton() : getVTConfig().getDispAttrButton();
			// Buttons go left to right on the last row from column 1, one cell apart, sized by
			// display cells; the one at the 1-based default position uses the default-button
			// attribute.
			aScreen.put(pWinNbLines,wOffset,wLbl.getNbCells(), wLbl, wAttrib);
			wOffset = wOffset + wLbl.getNbCells() + 1;
		}
	}
}
