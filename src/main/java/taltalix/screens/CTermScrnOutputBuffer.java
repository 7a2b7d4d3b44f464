/*
 * Builds VT100-style terminal output: escape sequences for cursor moves, screen clearing, display
 * attributes and local echo are joined into one instance StringBuilder, or returned as standalone
 * strings by static helpers. A screen render starts with beginScreen, which drops earlier content
 * and homes and clears the display, then mixes cursor moves, appendAttribute and appendChar calls,
 * then ends with endScreen; callers read the result through toString or getBuffer. The static
 * methods build connection-hold, user-message and configuration-trace strings and touch no
 * instance state.
 */
package taltalix.screens;

import com.ixvodex.util.CXStringUtils;

public class CTermScrnOutputBuffer {
	
	//-----------------------------------------------------------------
	// CONSTANTS
	//-----------------------------------------------------------------
	//VT Control sequences
	private final static String sSeqCtrl            = new String( new byte[] { 27, '[' } ); //<ESC>[
	private final static String sSeqHome            = sSeqCtrl + "1;1H";
	private final static String sSeqClearScreen     = sSeqCtrl + "2J"; 
	private final static String sSeqShowCursor      = sSeqCtrl + "?25h";
	private final static String sSeqHideCursor      = sSeqCtrl + "?25l";
	private final static String sSeqLocalEchoOff    = sSeqCtrl + "12h"; 
	private final static String sSeqBeep            = new String( new byte[] { 7 } ); //<BEL>
	
	//VT Attributs
	private final static char   sAttribOff           = '0';
	private final static char   sAttribBold          = '1';
	private final static char   sAttribUnderline     = '4';
	private final static char   sAttribBlinking      = '5';
	private final static char   sAttribReverseVideo  = '7';
	private final static char   sAttribEndSeq        = 'm';
	private final static String sSeqAttributeOff         = sSeqCtrl + sAttribOff          + sAttribEndSeq; //<ESC>[0m 
	private final static String sSeqAttributeBold        = sSeqCtrl + sAttribBold         + sAttribEndSeq; //<ESC>[1m
	private final static String sSeqAttributeUnderline   = sSeqCtrl + sAttribUnderline    + sAttribEndSeq; //<ESC>[4m
	private final static String sSeqAttributeBlinking    = sSeqCtrl + sAttribBlinking     + sAttribEndSeq; //<ESC>[5m
	private final static String sSeqAttributeReverseVideo= sSeqCtrl + sAttribReverseVideo + sAttribEndSeq; //<ESC>[7m
	
	//WATERM Session management
	public final static String SEQ_CLOSE_CNX          = sSeqClearScreen; //<ESC>[2J 
	public final static String SEQ_CNX_HOLD_BEGIN     = sSeqHome;
	public final static String SEQ_CNX_HOLD_MIDDLE    = sSeqCtrl + "2;1H"; 
	/**
	 * Ends a hold message by resetting attributes, returning to home, hiding the cursor and
	 * sending the local echo off sequence, so no attribute carries into later output.
	 */
	public final static String SEQ_CNX_HOLD_END       = sSeqAttributeOff + sSeqHome + sSeqHideCursor + sSeqLocalEchoOff;
	public final static String SEQ_REPORT_DEVICE      = sSeqCtrl + "0c";
	//-----------------------------------------------------------------
	// MEMBERS
	//-----------------------------------------------------------------
	private StringBuilder pOutputBuffer;
	
	//-----------------------------------------------------------------
	// CONSTRUCTORS
	//-----------------------------------------------------------------
	public CTermScrnOutputBuffer() {
		// Starts with room for 1024 characters; the builder grows if a screen needs more.
		pOutputBuffer = new StringBuilder(1024);
		pOutputBuffer.setLength(0);
	}
	
	//-----------------------------------------------------------------
	// PUBLIC METHODS
	//-----------------------------------------------------------------
	public StringBuilder getBuffer() {
		// Returns the live builder, so text the caller appends goes into the same output and is
		// wiped by the next beginScreen.
		return pOutputBuffer;
	}
	@Override
	public String toString() {
		return pOutputBuffer.toString();
	}
	
	public void appendSessionEnd(String aMsg) {
		// beginScreen empties the buffer first, so anything appended before this call is lost; the
		// message shows bold, then endScreen resets the attributes.
		beginScreen(); 
		pOutputBuffer.append( sSeqAttributeBold ); 
		pOutputBuffer.append( aMsg );
		endScreen();
	}
	public void beginScreen() {
		// Clearing the length here is what lets one instance serve screen after screen; every
		// render must start with this call.
		pOutputBuffer.setLength(0);
		pOutputBuffer.append( sSeqHome );
		pOutputBuffer.append( sSeqClearScreen );
	}
	public void endScreen() {
		pOutputBuffer.append( sSeqAttributeOff );
		pOutputBuffer.append( sSeqLocalEchoOff );
	}
	/**
	 * Moves the cursor to column 1 of the given 1-based row without emitting any newline
	 * character, e.g. aLine 5 gives <ESC>[5;1H.
	 */
	public void appendNewLine(int aLine) {
		pOutputBuffer.append( sSeqCtrl );
		pOutputBuffer.append( aLine );
		pOutputBuffer.append( ';' );
		pOutputBuffer.append( 1 );
		pOutputBuffer.append( 'H' );
	}	
	
	/**
	 * The cursor is made visible before it is placed, e.g. (3, 10) emits <ESC>[?25h<ESC>[3;10H.
	 */
	public void appendPosCursor(int aLine, int aCol) {
		pOutputBuffer.append( sSeqShowCursor );
		pOutputBuffer.append( sSeqCtrl );
		pOutputBuffer.append( aLine );
		pOutputBuffer.append( ';' );
		pOutputBuffer.append( aCol );
		pOutputBuffer.append( 'H' );
	}	
	/**
	 * The cursor is parked at home before it is hidden.
	 */
	public void appendHideCursor() {
		pOutputBuffer.append( sSeqHome );
		pOutputBuffer.append( sSeqHideCursor );
	}
	public void appendBeep() {
		pOutputBuffer.append( sSeqBeep );                                    
	}
	
	public void appendAttributeOff() {	
		pOutputBuffer.append( sSeqAttributeOff );
	}	
	public void appendAttributeBold() {	
		pOutputBuffer.append( sSeqAttributeBold );
	}	
	public void appendAttributeUnderline() {
		pOutputBuffer.append( sSeqAttributeUnderline );
	}
	public void appendAttributeBlinking() {
		pOutputBuffer.append( sSeqAttributeBlinking );
	}
	public void appendAttributeReverseVideo() {
		pOutputBuffer.append( sSeqAttributeReverseVideo );
	}
	/**
	 * Attributes add up, so a bold underlined element emits <ESC>[1m<ESC>[4m; the reset <ESC>[0m
	 * is emitted only for an element with no attribute at all.
	 */
	public void appendAttribute(CTermScrnElmt aElmt) { 
		if( aElmt.hasAttribute() ) {
			if( aElmt.isBold()           ) appendAttributeBold(); 
			if( aElmt.isUnderline()      ) appendAttributeUnderline(); 
			if( aElmt.isBlinking()       ) appendAttributeBlinking(); 
			if( aElmt.isReverseVideo()   ) appendAttributeReverseVideo();
		} else {
			appendAttributeOff();	
		}
	}

    public void appendChar(CTermScrnElmt aElmt) {
        // Elements that are not displayed output nothing, not even a space.
        if( aElmt.isDisplayed() )
            pOutputBuffer.append( aElmt.getChar().getChar() );
    }
	
	//-----------------------------------------------------------------
	// STATIC 
	//-----------------------------------------------------------------
	public static String getUserMessage(String aMsg) {
		// A null or empty message gives an empty string with no escape codes; otherwise the output
		// matches appendSessionEnd but is built in a fresh builder.
		if( ( aMsg == null ) || ( aMsg.length() == 0 ) ) return "";
		StringBuilder wTmp = new StringBuilder();
		wTmp.append( sSeqHome);  //<ESC>[1;1H   
		wTmp.append( sSeqClearScreen );  //<ESC>[2J 
		wTmp.append( sSeqAttributeBold );
		wTmp.append( aMsg );
		wTmp.append( sSeqAttributeOff );
		wTmp.append( sSeqLocalEchoOff ); //<ESC>[12h
		return wTmp.toString();
	}

	/**
	 * Connection hold message
	 * @param aMsg, the message to display
	 * @param aAttrib, the display attribute
	 * @return connection hold message
	 */
	public static String getConnexionHold(String aMsg, short aAttrib) { 
		if( ( aMsg == null ) || ( aMsg.length() == 0 ) ) return "";
		// The message starts at row 1, column 1 with the attributes decoded from aAttrib.
		return SEQ_CNX_HOLD_BEGIN + toVtAttribute(aAttrib) 
			+ aMsg 
			+ SEQ_CNX_HOLD_END;
	}
	/**
	 * Connection hold message on one or two lines
	 * @param aMsg1, the message to display
	 * @param aMsg2, the message to display
	 * @param aAttrib, the display attribute
	 * @return connection hold message
	 */
	public static String getConnexionHold(String aMsg1, String aMsg2, short aAttrib) {
		String wStr;
		// If the first line is null or empty, the one-message overload is used with aMsg2, which
		// returns an empty string when both are empty.
		if( ( aMsg1 != null ) && ( aMsg1.length() != 0 ) ) {
			wStr = SEQ_CNX_HOLD_BEGIN + toVtAttribute(aAttrib)
			+ aMsg1;
			if( ( aMsg2 != null ) && ( aMsg2.length() != 0 ) ) {
				// The second line goes to row 2, column 1; no reset comes between the two lines,
				// so the attributes apply to both.
				wStr += SEQ_CNX_HOLD_MIDDLE + aMsg2;
			}
			return wStr + SEQ_CNX_HOLD_END;
		}
		return getConnexionHold(aMsg2, aAttrib);
	}

	/**
	 * Convert an watermtools code attribute to a VT100 attribute 
	 * @param aAttrib The watermtools code attribute : 
	 *        bold, underline, blinking, reverse video.
	 * @return The VT100 string attribute
	 */
	public static String toVtAttribute( short aAttrib) {
		StringBuilder wBuff = new StringBuilder();
		// Each flag is tested on its own, so several sequences can be joined; if no test matches,
		// the result is empty and no reset is emitted.
		if( CTermScrnElmt.isBold( aAttrib )           ) 
			wBuff.append( sSeqAttributeBold );
		if( CTermScrnElmt.isUnderline( aAttrib )      ) 
			wBuff.append( sSeqAttributeUnderline );
		if( CTermScrnElmt.isBlinking( aAttrib )       ) 
			wBuff.append( sSeqAttributeBlinking );
		if( CTermScrnElmt.isReverseVideo( aAttrib )   ) 
			wBuff.append( sSeqAttributeReverseVideo );
		return wBuff.toString();
	}

	public static String vtConfigMsgTrace( String aStr1, String aStr2, int aNbScreenCols, int aNbScreenLines, boolean aReverseVideo) { 
		// Null texts become empty before being adjusted to the screen width with spaces.
		aStr1 = CXStringUtils.strAdjustLeft(aStr1!=null ? aStr1 : "", aNbScreenCols, ' '); 
		aStr2 = CXStringUtils.strAdjustLeft(aStr2!=null ? aStr2 : "", aNbScreenCols, ' '); 
		String wAttib = aReverseVideo ? sSeqAttributeReverseVideo : sSeqAttributeOff; 
		// Places the two trace lines on the third-last and second-last rows, e.g. rows 22 and 23
		// on a 24-row screen; a single attribute covers both lines, then output resets and homes
		// the cursor.
		return  
			sSeqCtrl + (aNbScreenLines-2) + ";1H" + 
			wAttib + aStr1 + 
			sSeqCtrl + (aNbScreenLines-1) + ";1H" + 
			aStr2 + 
			sSeqAttributeOff + sSeqHome; 
		} 
	public static String vtConfigGetReportSeq() {
		return SEQ_REPORT_DEVICE;
	}
	public static String vtConfigMsgReport(String aStr, int aNbScreenCols, int aNbScreenLines, boolean aReverseVideo) {
		String wTmp = aStr != null ? aStr : "";
		String wStr1 = CXStringUtils.strAdjustLeft(wTmp, aNbScreenCols, ' ');
		String wAttib = aReverseVideo ? sSeqAttributeReverseVideo : sSeqAttributeOff;
		// Uses the fourth-last row, e.g. row 21 of 24, just above the two rows used by
		// vtConfigMsgTrace.
		return sSeqCtrl + (aNbScreenLines-3) + ";1H" +
				wAttib + wStr1 +
				sSeqAttributeOff + sSeqHome;
	}
}
