/*
 * Holds a string together with a display cell count that the caller supplies rather than one
 * computed here, and can measure the cells taken by its leading characters.
 */
package taltalix.win.fields;

import taltalix.utils.CCharUtils;

public class CTermWinFieldDispStr
{
    private String pStr;
    private int    pDispCells;

    public CTermWinFieldDispStr(String aStr, int aDispCells)
    {
        pStr = aStr ;
        pDispCells = aDispCells ;
    }

    public int getDispCells() { return (pDispCells) ; }
    public boolean isEmpty()        { return (pStr.length() == 0) ; }
    public int getNbChars()         { return (pStr.length()) ; }
    public String getStr()          { return (pStr) ; }

    /**
     * Stops at the end of the string, so "ab" with an offset of 5 measures both characters.
     */
    public int getOffsetCells(int aOffsetChar)
    {
        int wOffsetCells = 0 ;
        for (int i = 0 ; i < pStr.length() && i < aOffsetChar ; i++)
            wOffsetCells += CCharUtils.charWidth(pStr.charAt(i)) ;
        return (wOffsetCells) ;
    }
}
