/*
 * Pairs one character with its cell width, which CCharUtils.charWidth computes once at
 * construction.
 */
package taltalix.win.fields;

import taltalix.utils.CCharUtils;

public class CTermWinFieldChar
{
    private char pChar;
    private int  pNbCells;

    public CTermWinFieldChar(char aChar)
    {
        pNbCells = CCharUtils.charWidth(aChar);
        pChar = aChar;
    }

    public int getNbCells() { return (pNbCells); }

    public char getChar()   { return (pChar); }
}
