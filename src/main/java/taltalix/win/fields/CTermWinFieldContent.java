/*
 * Extends the buffer with a character limit: getNbChars, getChar and getNbCells see only the first
 * pMaxChars characters, while getNbCellsValue reports the whole value. The clear and addChar
 * overrides keep pNbCellsMaxChars in step, and setMaxChars recomputes it. The object also carries
 * a separate displayed buffer and the last string passed to setValue.
 */
package taltalix.win.fields;

import taltalix.utils.CCharUtils;

public class CTermWinFieldContent extends CTermWinFieldBuffer
{
    private CTermWinFieldBuffer pDisplayedStr   ;
    /**
     * Changed only by setValue and reset, since setBuffer and the string constructor call
     * super.setValue.
     */
    private String              pLastFormatedValue ;
    private int                 pMaxCells        = 0 ;
    private int                 pMaxChars        = 0 ;
    private int                 pNbCellsMaxChars = 0 ;

    public CTermWinFieldContent(int aMaxChars, boolean aIsUtf8)
    {
        setMaxChars(aMaxChars, aIsUtf8);
        reset();
    }

    public CTermWinFieldContent(String aStr, boolean aIsUtf8)
    {
        // The overridden clear and addChar still run inside super.setValue, so the limited cell
        // count is filled while pLastFormatedValue keeps the empty string from reset.
        this(aStr == null ? 0 : aStr.length(), aIsUtf8) ;
        super.setValue(aStr);
    }

    @Override
    public void clear()
    {
        super.clear();
        pNbCellsMaxChars = 0;
    }

    @Override
    public void setValue(String aStr)
    {
        pLastFormatedValue = (aStr == null ? "" : aStr);
        super.setValue(aStr);
    }

    public void setMaxChars(int aMaxChars, boolean aIsUtf8)
    {
        pMaxChars = aMaxChars;
        int wNbChars = super.getNbChars();
        if (wNbChars != 0)
        {
            pNbCellsMaxChars = 0;
            // Recounts the widths of the stored characters inside the new limit; for widths 1,2,1
            // and a limit of 2, the count is 3.
            for (int i = 0 ; i < pMaxChars && i < wNbChars ; i++)
            {
                pNbCellsMaxChars += getChar(i).getNbCells();
            }
        }
        else
        {
            pNbCellsMaxChars = 0;
        }
        // The limit times the widest possible character gives an upper bound on the cells the
        // field can need.
        pMaxCells = pMaxChars * CCharUtils.maxCharWidth(aIsUtf8);
    }

    public int getMaxChars()
    {
        return pMaxChars;
    }

	@Override
	protected boolean addChar(int aIdx, CTermWinFieldChar aChar)
	{
		if (super.addChar(aIdx, aChar))
		{
			// Only characters inside the limit count toward getNbCells.
			if (aIdx < pMaxChars)
				pNbCellsMaxChars += aChar.getNbCells() ;
			return (true) ;
		}
		else return (false) ;
	}

	@Override
	public CTermWinFieldChar getChar(int aIdx)
    {
    	// Characters at or past the limit read as null even though they are stored.
    	if (aIdx >= pMaxChars) return (null) ;
        return (super.getChar(aIdx));
    }

    @Override
    public int getNbChars()
    {
        return (min(super.getNbChars(), pMaxChars)) ;
    }

    @Override
    public int getNbCells()
    {
        return pNbCellsMaxChars;
    }

    /**
     * Cells of the whole stored value, including characters past the limit.
     */
    public int getNbCellsValue()
    {
        return super.getNbCells() ;
    }

    public int getMaxCells()
    {
        return pMaxCells;
    }

    public void reset()
    {
        // Unlike clear, this also empties the displayed buffer and forgets the last formatted
        // value.
        clear();
        pDisplayedStr = new  CTermWinFieldBuffer();
        pLastFormatedValue = "" ;
    }

    public void setBuffer(StringBuilder aBuffer)
    {
        if (aBuffer != null)
            setBuffer(aBuffer.toString());
    }

    public void setBuffer(String aString)
    {
        if (aString != null)
        	super.setValue(aString);
    }

    public StringBuilder getCopyBuffer()
    {
        return new StringBuilder(toString()) ;
    }

    public void setDisplayedStr(String aStr)
    {
        pDisplayedStr = CTermWinFieldBuffer.newInstance(aStr);
    }

    public CTermWinFieldBuffer getDisplayedStr()
    {
        return pDisplayedStr;
    }

    public String getLastFormatedValue()
    {
        return (pLastFormatedValue);
    }
}
