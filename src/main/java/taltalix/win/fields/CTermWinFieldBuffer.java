/*
 * Holds a field's text as an array of characters, each paired with the number of screen cells it
 * occupies, and keeps a running total of those cells. setValue rebuilds the array from a string
 * through addChar, which a subclass can override to keep totals of its own. The cell-walking
 * methods then answer layout questions: how much text fits from a start index, which start index
 * shows the tail, and how many cells lie before a character. Several of them read getNbChars()
 * rather than the array length, so a subclass that lowers that count also shortens what toString,
 * getDisplayStr and getLastFirstIdx see.
 */
package taltalix.win.fields;

public class CTermWinFieldBuffer
{
    private CTermWinFieldChar[] pChars   = null;
    /**
     * Sum of the widths of every stored character, not only a visible part.
     */
    private int              pNbCells ;

    public CTermWinFieldBuffer()
    {
        clear() ;
    }

    public void clear()
    {
        pChars   = null ;
        pNbCells = 0 ;
    }

    public void setValue(String aStr)
    {
        // clear() runs first so the total restarts at zero before addChar adds to it. A null
        // string gives an empty array rather than a null one.
        clear() ;
        aStr = (aStr == null ? "" : aStr) ;
        pChars = new CTermWinFieldChar[aStr.length()] ;
        for (int i = 0 ; i < aStr.length() ; i++)
            addChar(i, new CTermWinFieldChar(aStr.charAt(i))) ;
    }

    /**
     * Stores one character and adds its width to the total. Returning true lets an overriding
     * version decide whether to count the character itself.
     */
    protected boolean addChar(int aIdx, CTermWinFieldChar aChar)
    {
        pChars[aIdx] = aChar ;
        pNbCells += aChar.getNbCells() ;
        return true ;
    }

    public boolean isEmpty()
    {
        return (getNbChars() == 0) ;
    }

    public int getNbChars()
    {
        return (pChars == null ? 0 : pChars.length) ;
    }

    public int getNbCells()
    {
        return pNbCells ;
    }

    public CTermWinFieldChar getChar(int aIdx)
    {
        // An empty buffer or an out-of-range index gives null instead of an exception.
        if (pChars == null || aIdx < 0 || aIdx >= pChars.length)
            return null ;
        else
            return pChars[aIdx] ;
    }

    @Override
    public String toString()
    {
        StringBuilder wSb = new StringBuilder() ;
        int wNbChars = getNbChars() ;
        for (int i = 0 ; i < wNbChars ; i++)
        {
            wSb.append(pChars[i].getChar()) ;
        }
        return wSb.toString() ;
    }

    /**
     * Sums widths from aFromIdx through aFromIdx + aOffsetChar inclusive, capped at the last
     * character, so an offset of 0 still counts one character. For widths 1,2,1, the call (0,1)
     * gives 3, and an empty buffer gives 0.
     */
    public int getNbCells(int aFromIdx, int aOffsetChar)
    {
        aFromIdx = (aFromIdx < 0 ? 0 : aFromIdx) ;
        int wToIdx = min(aFromIdx + aOffsetChar, getNbChars() - 1) ;
        int wNbCells = 0 ;
        for (int i = aFromIdx ; i <= wToIdx ; i++)
            wNbCells += pChars[i].getNbCells() ;
        return wNbCells ;
    }

    /**
     * Collects characters from aFromIdx until one would push the total past aMaxCells, and returns
     * them as a new buffer. For widths 1,2,1 with start 0 and 2 cells, the second character
     * overflows (1+2=3), so the result holds only the first.
     */
    public CTermWinFieldBuffer getDisplayStr(int aFromIdx, int aMaxCells)
    {
        StringBuilder wSb = new StringBuilder() ;
        int wNbChars = getNbChars() ;
        if (wNbChars != 0)
        {
            aMaxCells = (aMaxCells < 0 ? 0 : aMaxCells) ;
            aFromIdx = (aFromIdx < 0 ? 0 : aFromIdx) ;
            int wCptCells = 0 ;
            for (int i = aFromIdx ; i < wNbChars ; i++)
            {
                CTermWinFieldChar wChar = pChars[i] ;
                wCptCells += wChar.getNbCells() ;
                if (wCptCells > aMaxCells)
                    break ;
                wSb.append(wChar.getChar()) ;
            }
        }
		return (CTermWinFieldBuffer.newInstance(wSb.toString())) ;
    }

    /**
     * Returns the index of the first character that does not fit in aMaxCells from aFromIdx; for
     * widths 1,2,1 from 0 with 2 cells, that index is 1. When everything fits, the start index
     * itself comes back, not the end.
     */
    public int getLastIdx(int aFromIdx, int aMaxCells)
    {
        int wNbChars = getNbChars() ;
        if (wNbChars != 0)
        {
            aMaxCells = (aMaxCells < 0 ? 0 : aMaxCells) ;
            aFromIdx = (aFromIdx < 0 ? 0 : aFromIdx) ;
            int wCptCells = 0 ;
            for (int i = aFromIdx ; i < wNbChars ; i++)
            {
                CTermWinFieldChar wChar = pChars[i] ;
                wCptCells += wChar.getNbCells() ;
                if (wCptCells > aMaxCells)
                    return (i == aFromIdx ? aFromIdx : i) ;
            }
        }
		return (aFromIdx) ;
    }

    /**
     * Walks back from the end to find the smallest start index whose tail fits in aMaxCells. For
     * widths 1,2,1,1 and 2 cells, the sum passes 2 at index 1, giving 2. A string that fits whole
     * gives 0, and a last character wider than the limit still gives the last index.
     */
    public int getLastFirstIdx(int aMaxCells)
    {
        int wNbChars = getNbChars() ;
        if (wNbChars != 0)
        {
            aMaxCells = (aMaxCells < 0 ? 0 : aMaxCells) ;
            int wCptCells = 0 ;
            for (int i = wNbChars - 1 ; i >= 0 ; i--)
            {
                CTermWinFieldChar wChar = pChars[i] ;
                wCptCells += wChar.getNbCells() ;
                if (wCptCells > aMaxCells)
                    return min(i + 1, wNbChars - 1) ;
            }
        }
		return (0) ;
    }

    /**
     * Cells taken by aOffsetChar characters from aFromIdx; an offset that reaches past the end
     * counts through the final character. For widths 1,2,1 from 0, an offset of 2 gives 3 and any
     * offset of 3 or more gives 4.
     */
    public int getOffsetCell(int aFromIdx, int aOffsetChar)
    {
        if (aOffsetChar <= 0)
            return 0 ;
        int wNbChars = getNbChars() ;
        if (wNbChars == 0)
            return 0 ;
        int wToIdx = min(aFromIdx + aOffsetChar, wNbChars - 1) ;
        int wNbCells = 0 ;
        for (int i = aFromIdx ; i < wToIdx ; i++)
        {
            wNbCells += pChars[i].getNbCells() ;
        }
        if (wNbChars != 0 &&  aFromIdx + aOffsetChar >= wNbChars)
            wNbCells += pChars[wNbChars - 1].getNbCells() ;
        return (wNbCells) ;
    }

    public static int min(int a, int b)
    {
        return (a < b ? a : b) ;
    }

    public static int max(int a, int b)
    {
        return (a > b ? a : b) ;
    }


    public static CTermWinFieldBuffer newInstance(String aStr)
    {
    	CTermWinFieldBuffer wRes = new CTermWinFieldBuffer() ;
    	wRes.setValue(aStr) ;
    	return (wRes) ;
    }
}
