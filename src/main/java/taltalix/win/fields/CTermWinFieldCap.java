/*
 * Draws a static caption that declines focus. When visible, it hands getPLI(), getPCO(), getAFL(),
 * getCAP() and getVTAttribute() to the screen matrix.
 */
package taltalix.win.fields;

import org.w3c.dom.Element;

import taltalix.screens.CTermScrnMatrix;
import taltalix.win.CTermWinObject;
import taltalix.win.windows.CTermWindow;

public class CTermWinFieldCap extends CTermWinObject
{
	public CTermWinFieldCap(CTermWindow aCreator, Element aElmt)
			throws Exception
	{
		super(aCreator, aElmt);
	}

	@Override
	protected boolean acceptFocus()
	{
		return false;
	}

	@Override
	public void draw(CTermScrnMatrix aScreen) throws Exception
	{
		try
		{
			if (isVisible())
				aScreen.put(getPLI(), getPCO(), getAFL(), getCAP(),
						getVTAttribute());
		}
		catch (Exception e)
		{
			// Errors from the screen go to winObjThrowErr; super.draw follows the try block.
			winObjThrowErr(e);
		}
		super.draw(aScreen);
	}

	/**
	 * Attribute 0 by default; protected so a subclass can supply another.
	 */
	protected short getVTAttribute()
	{
		return 0;
	}

}
