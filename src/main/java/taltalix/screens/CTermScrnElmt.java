/*
 * Holds one screen cell: the character shown there and a short of attribute bit flags. A null
 * character marks a cell covered by the previous wide character, and such cells are skipped when
 * output is built. Static helpers test and add flags on raw attribute values.
 */
package taltalix.screens;

import taltalix.win.fields.CTermWinFieldChar;

public class CTermScrnElmt
{
	/**
	 * The flags are single bits combined with OR; 20 equals bold (4) plus reverse video (16).
	 */
	static public final short ATTR_OFF 			  = 0 ;
	static public final short ATTR_UDERLINE 	  = 2 ;
	static public final short ATTR_BOLD  		  = 4 ;
	static public final short ATTR_BLINKING 	  = 8 ;
	static public final short ATTR_REVERSEVIDEO   = 16 ;
	static public final short ATTR_BOLD_REVERSE   = 20 ;
	
	/**
	 * Null sentinel: isDisplayed compares the character against it.
	 */
	static public final CTermWinFieldChar CHAR_NODISPLAY = null ;
	
    private CTermWinFieldChar pChar ;
    /**
     * Kept so that clear() can restore the cell to the configured filling character.
     */
    private CTermWinFieldChar pEmptyChar ;
    private short pAttributes = 0 ;
    
    public CTermScrnElmt(CTermWinFieldChar aEmptyChar)
	{
    	pEmptyChar = aEmptyChar ;
    	pChar = aEmptyChar ;
	}
    
    public CTermWinFieldChar getChar()
    {
    	return pChar ;
    }
    
    public boolean isDisplayed()
    {
    	return pChar != CHAR_NODISPLAY ; 
    }
    
	public short getAttribute()
	{
		return pAttributes ;
	}
    
    public void set(CTermWinFieldChar aChar)
    {
    	pChar = aChar ;
    }
    
    public void setNoDisplay()
    {
        pChar = CHAR_NODISPLAY ;
    }
    
    public void set(CTermWinFieldChar aChar, short aAttrib)
    {
        // A null character turns the cell into a non-displayed one, and the attributes are always
        // replaced; the one-argument set keeps the existing attributes.
        pChar = (aChar == null?CHAR_NODISPLAY:aChar) ;
    	pAttributes = aAttrib ;
    }
    
    public boolean hasAttribute()
	{
		return pAttributes != 0 ;
	}
	
	public boolean isBold()
	{
		return isBold(pAttributes) ;
	}
	
	public boolean isUnderline()
	{
		return isUnderline(pAttributes) ;
	}
	
	public boolean isBlinking()
	{
		return isBlinking(pAttributes) ;
	}
	
	public boolean isReverseVideo()
	{
		return isReverseVideo(pAttributes) ;
	}
    
    public void clear()
    {
        pChar = pEmptyChar ;
    	pAttributes = 0 ;
    }
    
    public void copy(CTermScrnElmt aElmt)
    {
    	if(aElmt != null)
    	{
    		// The source's character reference is shared rather than duplicated.
    		pChar = aElmt.getChar() ;
    		pAttributes = aElmt.getAttribute() ;
    	}
    }
    
	static public boolean isBold(short aAttrib)
	{
		// The masked value is either 0 or the flag itself, so dividing gives 0 or 1; for example,
		// 20 & 4 = 4 and 4 / 4 = 1 gives true, while 20 & 2 = 0 gives false for underline.
		return (aAttrib & ATTR_BOLD) / ATTR_BOLD == 1;
	}
	
	static public boolean isUnderline(short aAttrib)
	{
		return (aAttrib & ATTR_UDERLINE) / ATTR_UDERLINE == 1;
	}
	
	static public boolean isBlinking(short aAttrib)
	{
		return (aAttrib & ATTR_BLINKING) / ATTR_BLINKING == 1;
	}
	
	static public boolean isReverseVideo(short aAttrib)
	{
		return (aAttrib & ATTR_REVERSEVIDEO) / ATTR_REVERSEVIDEO == 1;
	}
	
	static public short addAttribute(short aAttrib, short aAttrToAdd)
	{
		return (short)(aAttrib | aAttrToAdd) ;
	}
	
	static public short addBold(short aAttrib)
	{
		return addAttribute(aAttrib,ATTR_BOLD) ;
	}
	
	static public short addUnderline(short aAttrib)
	{
		return addAttribute(aAttrib,ATTR_UDERLINE) ;
	}
	
	static public short addBlinking(short aAttrib)
	{
		return addAttribute(aAttrib,ATTR_BLINKING) ;
	}
	
	static public short addReverseVideo(short aAttrib)
	{
		return addAttribute(aAttrib,ATTR_REVERSEVIDEO) ;
	}
	
}
