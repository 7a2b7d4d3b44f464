/*
 * Represents a button inside a button group of a terminal window, built from an XML element. On
 * init it registers itself with its parent group. A CAdapiButton reply updates its enabled state
 * and caption. Layout places it on the window's row, just after its previous sibling. Drawing
 * writes the aligned caption, or a run of filling characters when hidden, using a display
 * attribute chosen from its enabled state and the group's focus.
 */
package taltalix.win.windows;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButton;

import org.w3c.dom.Element;

import taltalix.screens.CTermScrnMatrix;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinFieldBuffer;

public class CTermWinButton extends CTermWinObject
{
	private boolean pEnabled = false;
	/**
	 * Column gap left after the previous sibling; positionReset sets it back to 1 and each
	 * positionIncrement widens it by one.
	 */
	private int     pSeparator = 1;
	private char    pFillingChar;
	/**
	 * Value 2 keeps the caption as cut to the field width; 3 right-aligns it and 1 centres it,
	 * padding with pFillingChar.
	 */
	private int     pDrawAlign = 2;
	
	public CTermWinButton(CTermWindow aWindow, Element aElmt) throws Exception
	{
		super(aWindow, aElmt);
		
		pFillingChar = getConfig().getDispBtnFilling();
	}
	
	public void loadInitObject() throws Exception
	{
		// The button joins its group before the base initialisation runs.
		getGroup().loadAddButton(this);
		super.loadInitObject();
	}
	
	public boolean equals(Object aObj)
	{
		try 
		{
			if(aObj == null)
			{
				return false;
			}
			
			if(!(aObj instanceof CTermWinButton)) 
			{
				return false;
			}
			
			// Objects the base class sees as equal match at once; otherwise two buttons match only
			// when both have an integer NAC with the same value, and any exception counts as not
			// equal.
			if(super.equals(aObj)) 
			{
				return true;
			}
			
			if(((CTermWinButton)aObj).hasNAC() == false || hasNAC() == false) 
			{
				return false;
			}
			
			return (((CTermWinButton)aObj).getNACNum() == getNACNum());
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public boolean hasNAC()
	{
		return hasAttribute("NAC") && CXStringUtils.strIsInt(getAttribute("NAC"));
	}
	
	public String getNAC()
	{
		return getAttribute("NAC");
	}
	
	public int getNACNum() throws Exception
	{
		return getAttribInt("NAC");
	}
	
	public String getBTX()
	{
		return getAttribute("BTX");
	}
	
	public boolean hasBTX()
	{
		return hasAttribute("BTX");
	}
	
	public boolean isEnabled()
	{
		return pEnabled;
	}
	
	public boolean isDummy()
	{
		return false;
	}
	
	public boolean isContextual()
	{
		return false;
	}
	
	public void setEnabled(boolean aEnable)
	{
		pEnabled = aEnable;
	}
	
	public CTermWinBtnGroup getGroup()
	{
		return (CTermWinBtnGroup)getParentNode();
	}
	
	public void setAlign(int aAlign)
	{
		pDrawAlign = aAlign;
	}
	
	public void x3ReplyProcessButton(CAdapiButton aButton) throws Exception
	{
		if(traceOn()) traceBeginStep("X3reply process button - ID="+getCAP());
		setEnabled(aButton.getEnable());
		if(traceOn()) traceWrite("Enabled="+ isEnabled());
		String wLib = aButton.getLibelle();
		// A null or empty label leaves the current caption unchanged.
		if(wLib != null && wLib.length() != 0)
		{
			setCAP(wLib);
			if(traceOn()) traceWrite("New caption="+ wLib);
		}
		if(traceOn()) traceEndStep();
	}

	public void loadCalculPositions(CTermWinObject aPositionReference) throws Exception
	{
		CTermWinObject wPrev = getPreviousSibling();
		// The first button starts at column 0; e.g. a previous button at column 4 with width 10
		// and separator 1 puts this one at column 15.
		if(wPrev == null)
		{
			setPCO(0);
		}
		else
		{
			setPCO(wPrev.getPCO() + wPrev.getAFL() + pSeparator);
		}
		super.loadCalculPositions(aPositionReference);
	}
	
	public void positionReset() throws Exception
	{
		// Every button is placed on the row given by getWindNLI.
		setPLI(getWindNLI());
		pSeparator = 1;
	}
	
	public void positionIncrement()
	{
		pSeparator++;
	}
	
	public void draw(CTermScrnMatrix aScreen) throws Exception
	{
		try
		{
			if(showButton())
			{
				CTermWinFieldBuffer wCap = getDrawLabel();
				if(traceOn()) traceWrite("Show button - ID="+ wCap +" - HasFocus="+ getGroup().hasFocus(this) +" - Attrib="+ getVTAttrib());
				aScreen.put(getPLI(), getPCOFirstChar(), getAFL(), wCap, getVTAttrib());
			}
			else
			{
				if(traceOn()) traceWrite("Hide button - ID="+ getCAP() +" - HasFocus="+ getGroup().hasFocus(this) +" - Attrib="+ getVTAttrib());
				// A hidden button still overwrites its cells with filling characters, so no
				// earlier text stays on screen.
				aScreen.putFillingChars(getPLI(), getPCOFirstChar(), getAFL(), pFillingChar, getVTAttrib());
			}
		}
		catch(Exception e)
		{
			winObjThrowErr(e);
		}
		super.draw(aScreen);
	}
	
	protected CTermWinFieldBuffer getDrawLabel() throws Exception
	{
		int wSize = getAFL();
		CTermWinFieldBuffer wCap = getCAP().getDisplayStr(0, wSize);
		// Fields of width 0 or 1 skip realignment.
		if(wSize > 1 && pDrawAlign != 2)
		{
			if(pDrawAlign == 3)
			{
				wCap = CTermWinFieldBuffer.newInstance(strAlignRight(wCap.toString(), wSize, pFillingChar));
			}
			else if(pDrawAlign == 1)
			{
				wCap = CTermWinFieldBuffer.newInstance(strAlignCenter(wCap.toString(), wSize, pFillingChar));
			}
		}
		return wCap;
	}
	
	protected short getVTAttrib() throws Exception
	{
		short wAttrib;
		if(isEnabled())
		{
			if(acceptFocus())
			{
				// The focused button gets the default-button attribute; a button that refuses
				// focus always gets it.
				wAttrib = getGroup().hasFocus(this) ? getVTConfig().getDispAttrDefButton(): getVTConfig().getDispAttrButton();
			}
			else
			{
				wAttrib = getVTConfig().getDispAttrDefButton();
			}
		}
		else
		{
			wAttrib = getVTConfig().getDispAttrButtonDisable();
		}
		return wAttrib;
	}
	
	protected boolean showButton()
	{
	    // Disabled buttons still show their text when the configuration flag is set.
	    return isEnabled() || getVTConfig().getMiscBtnDisableShowTxt();
	}
}
