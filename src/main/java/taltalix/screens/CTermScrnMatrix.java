/*
 * Models the terminal screen as a grid of cells addressed from 1 by line and column, plus a cursor
 * and a beep flag. put writes a field buffer into one line, marking the extra cells of wide
 * characters as not displayed, after checkPut has validated the span. toString walks the grid and
 * feeds each displayed cell, the attribute switches, the cursor and the beep into the output
 * buffer to produce the screen stream. toText and toTrace produce plain characters without
 * attributes.
 */
package taltalix.screens;

import com.ixvodex.util.CXStringUtils;

import taltalix.common.CTermObject;
import taltalix.win.fields.CTermWinFieldBuffer;
import taltalix.win.fields.CTermWinFieldChar;

public class CTermScrnMatrix extends CTermObject
{
    private CTermScrnElmt[][] pMatrix = null ;
    private int pNbCols = 0 ;
    private int pNbLines = 0 ;
    private CTermScrnOutputBuffer pOutputBuffer = null ;
    /**
     * The cursor is 1-based, like the put coordinates.
     */
    private int pCursLine = 1 ;
    private int pCursCol = 1 ;
    private boolean pDrawCursor = true ;
    private boolean pBeep = false ;
    private CTermWinFieldChar pEmptyChar ;
    
    public CTermScrnMatrix(CTermObject aFather, int aNbCols, int aNbLines) throws Exception
    {
    	super(aFather) ;
    	init(aNbCols, aNbLines) ;
    }
    
    private void init(int aNbCols, int aNbLines) throws Exception
    {
    	// Every cell shares this one empty-character instance, which clear() restores.
    	pEmptyChar = new CTermWinFieldChar(getConfig().getDispScreenFillingChar()) ;
        pOutputBuffer = new CTermScrnOutputBuffer() ;
        pNbCols = aNbCols ;
        pNbLines = aNbLines ;
        pMatrix = new CTermScrnElmt[aNbLines][aNbCols] ;
        for(int i = 0 ; i < pNbLines ; i++)
        {
        	for(int j = 0 ; j < pNbCols ; j++)
        	{
        		pMatrix[i][j] = new CTermScrnElmt(pEmptyChar) ;
        	}
        }
    }
    
    public CTermScrnElmt[][] getMatrix()
    {
    	return pMatrix ;
    }
    
    public void setBeep(boolean aOn)
    {
    	// The flag can only be raised here; a call with false leaves an earlier true in place.
    	pBeep = pBeep || aOn ;
    }
    
    public void hideCursor()
    {
        traceWrite("Hide cursor") ;
    	pDrawCursor =false ;
    }
    
    public void showCursor()
    {
        traceWrite("Show cursor") ;
    	pDrawCursor =true ;
    }
    
    public void setCursor(int aLine, int aCol)
    {
        showCursor() ;
        // The value is clamped into 1..pNbLines: with 24 lines, 30 becomes 24 and 0 becomes 1.
        pCursLine = max(min(pNbLines,aLine),1) ;
        pCursCol = max(min(pNbCols,aCol),1) ;
    }
    
    public int getCursLine()
    {
    	return pCursLine ;
    }
    
    public int getCursCol()
    {
    	return pCursCol ;
    }
    
    public int getNbLines()
    {
    	return pNbLines ;
    }
    
    public int getNbCols()
    {
    	return pNbCols ;
    }
    
    public boolean isSameSize(CTermScrnMatrix aMtrx)
    {
        return (getNbCols() == aMtrx.getNbCols() && getNbLines() == aMtrx.getNbLines()) ;
    }

    public void doBeforeSend() 
    {
    }
    
    public void doAfterSend() 
    {
    	// setBeep only accumulates, so the flag is reset directly once the screen is sent
    	pBeep = false ;
    }
    
    public void copy(CTermScrnMatrix aSrcMatrix) throws Exception
    {
    	// Both grids must have the same dimensions; otherwise an error message is posted and
    	// nothing is copied.
    	if(aSrcMatrix != null && aSrcMatrix.getNbCols() == getNbCols() && aSrcMatrix.getNbLines() == getNbLines())
    	{
        	CTermScrnElmt[][] wSrcMatrix = aSrcMatrix.getMatrix() ;
        	for(int i = 0 ; i < pNbLines ; i++)
        	{
        		for(int j = 0 ; j < pNbCols ; j++)
        		{
        			pMatrix[i][j].copy(wSrcMatrix[i][j]) ;
        		}
        	}
    	}else
    	{
		    errPostMsg("Can't copy screen matrix") ;
    	}
    }
    
    public void putFillingChars(int aLine, int aCol, int aSize, char aAsciiChar, short aAttrib) throws Exception
    {
        // The character is repeated aSize times, so a run of spaces can blank an area.
        put(aLine, aCol, aSize, CTermWinFieldBuffer.newInstance(CXStringUtils.strFromChar(aAsciiChar,aSize)),aAttrib) ;
    }
    
    public void put(int aLine, int aCol, int aNbCells, CTermWinFieldBuffer aStr, short aAttrib) throws Exception 
    {
    	if(aStr == null) return ;
    	// The number of cells written is the smaller of the buffer's cell count and the requested
    	// count; for example, a 10-cell buffer with aNbCells 4 writes 4 cells.
    	int wNbCells = min(aStr.getNbCells(), aNbCells) ;
    	if(wNbCells > 0 && checkPut(aLine,aCol,wNbCells))
    	{
        	CTermScrnElmt[] wLine = pMatrix[aLine - 1] ;
        	boolean wContinue = true ;
        	int wCellIdx = 0 ;
        	int wNbChars = aStr.getNbChars() ;
        	int wCharIdx = 0 ;
        	CTermWinFieldChar wChar ;
        	while(wContinue)
        	{
        		wChar = aStr.getChar(wCharIdx) ;
        		if(wChar != null)
                {
                	// The cell index is zero-based: aCol 1 plus wCellIdx 0 gives index 0.
                	wLine[(aCol + wCellIdx) - 1].set(wChar,aAttrib) ;
                    wCellIdx ++ ;
                	// A character spanning n cells fills one cell and marks the next n-1 as not
                	// displayed, stopping at the cell limit; a 2-cell character at column 80 of an
                	// 80-column line with one cell left keeps only its first cell.
                	int wNbNoDisplay = wChar.getNbCells() - 1 ;
                    if(wNbNoDisplay > 0)
                    {
                        for(int j = 0 ; j < wNbNoDisplay ; j++)
                        {
                        	if(wCellIdx >= wNbCells) break ;
                        	wLine[(aCol + wCellIdx) - 1].setNoDisplay() ;
                            wCellIdx ++ ;
                        }
                    }
                    wCharIdx ++ ;
                    // The loop ends when the cells or the characters run out, or when getChar
                    // returns null.
                    wContinue = (wCellIdx < wNbCells && wCharIdx < wNbChars) ;
                }else
                {
                	wContinue = false ;
                }
        	}
    	}
    }
    
    public boolean checkPut(int aLine, int aCol, int aSize)
	{
		StringBuilder wMsg = null ;
		// Rejects a start outside the grid, then a negative size or a span past the last column:
		// column 75 with size 10 on 80 columns gives 75 + 10 - 1 = 84 > 80, so false.
		if(aLine <= 0 || aCol <= 0 || aCol > pNbCols || aLine > pNbLines)
		{
			wMsg = new StringBuilder("Bad screen position - Line=").append(aLine)
												.append(" - Col=").append(aCol) ;
		}else if(aSize < 0 || aCol + aSize - 1 > pNbCols)
		{
			wMsg = new StringBuilder("Screen position error - Column overflow - (Col=").append(aCol)
			    				 .append(")+(Length=").append(aSize)
			    				 .append(")>(NbCols=").append(pNbCols)
				 				 .append(")") ;
		}
		if(wMsg != null && traceOn())
		{
		    traceWrite("!!! Draw screen error - Class=" + getClassName()) ;
			traceWrite("[" + wMsg.toString() + "]") ;
		}
		return wMsg == null ;
	}
    
    public void clear()
    {
        for(int i = 0 ; i < pNbLines ; i++)
        {
        	for(int j = 0 ; j < pNbCols ; j++)
        	{
        		pMatrix[i][j].clear() ;
        	}
        }
    }
    
    public void toTrace()
    {
        for(int i = 0 ; i < pNbLines ; i++)
        {
            CTermScrnElmt wElmt ;
    		StringBuilder wLine = new StringBuilder(pNbCols) ;
        	for(int j = 0 ; j < pNbCols ; j++)
        	{
        		wElmt = pMatrix[i][j] ;
        		if(wElmt.isDisplayed())
        		    wLine.append(wElmt.getChar()) ;
        	}
    		traceWrite(wLine.toString()) ;
        }
    }
    
    public String toText()
    {
		CTermScrnElmt wElmt ;
		StringBuilder wTmp = new StringBuilder(512) ;
        for(int i = 0 ; i < pNbLines ; i++)
        {
    		// Every line, including the first, starts with a newline, so the text begins with
    		// '\n'.
    		wTmp.append('\n') ;
        	for(int j = 0 ; j < pNbCols ; j++)
        	{
        		wElmt = pMatrix[i][j] ;
        		if(wElmt.isDisplayed())
        		    wTmp.append(wElmt.getChar()) ;
        	}
        }
        return wTmp.toString() ;
    }
    
    @Override
    public String toString()
    {
        pOutputBuffer.beginScreen() ;
		CTermScrnElmt wElmt ;
		short wPrevAttrib = 0;
		short wCurAttrib;
		StringBuilder wTmp = new StringBuilder(); 
        for(int i = 0 ; i < pNbLines ; i++)
        {        	
        	pOutputBuffer.appendNewLine(i+1) ;
        	for(int j = 0 ; j < pNbCols ; j++)
        	{
        		wElmt = pMatrix[i][j] ;
        		if(wElmt.isDisplayed())
        		{
        			wCurAttrib = wElmt.getAttribute() ;
        			// The output switches attributes only when the value changes: it turns off the
        			// previous non-zero set, then turns on the new set if any, so a run of bold
        			// cells emits one switch.
        			if(wCurAttrib != wPrevAttrib)
        			{
        				if(wPrevAttrib != CTermScrnElmt.ATTR_OFF) pOutputBuffer.appendAttributeOff() ;
        				if(wElmt.hasAttribute()) pOutputBuffer.appendAttribute(wElmt) ;            				
        			}
    			    wTmp.append(wElmt.getChar()) ;
    			    pOutputBuffer.appendChar(wElmt) ;
        			wPrevAttrib = wCurAttrib ;
        		}        			
        	}
        }
    	// Ends with either a cursor position or a hide-cursor sequence, then a beep if one was
    	// requested since the last doAfterSend.
    	if(pDrawCursor)
    	{
        	pOutputBuffer.appendPosCursor(getCursLine(),getCursCol()) ;
    	}else
    	{
        	pOutputBuffer.appendHideCursor() ;    		    		
    	}
    	if(pBeep) pOutputBuffer.appendBeep() ;
        pOutputBuffer.endScreen() ;
        return pOutputBuffer.toString() ;
    }
    
}
