/*
 * Creates a contextual button from a BOU element built in code from an action number, caption and
 * id. It is enabled at construction, but isEnabled also requires setDisplay(true), so it stays
 * hidden until then. Unlike the base class, it never shows its text while disabled.
 */
package taltalix.win.windows;

import org.w3c.dom.Element;

public class CTermWinButtonCtx extends CTermWinButton
{
	private boolean pDisplay = false;
	
	public CTermWinButtonCtx(CTermWindow aWindow, int aAction, String aCaption, String aBtnId) throws Exception
	{
		super(aWindow, getContextBtnElmt(aWindow, aAction, aCaption, aBtnId));		
		setEnabled(true);
	}
	
	protected boolean showButton()
	{
		return isEnabled();
	}

	public boolean isContextual()
	{
		return true;
	}
	
	public void setDisplay(boolean aYes)
	{
		pDisplay = aYes;
	}
	
	public boolean isEnabled()
	{
		return super.isEnabled() && pDisplay;
	}
	
	public static Element getContextBtnElmt(CTermWindow aWindow, int aAction, String aCaption, String aBtnId) throws Exception
	{
		Element wResult = aWindow.getWindowDom().createElement("BOU");
		
		wResult.setAttribute("NAC", String.valueOf(aAction));
		wResult.setAttribute("CAP", aCaption);
		// Sets the field width to exactly the caption length.
		wResult.setAttribute("AFLT", String.valueOf(aCaption.length()));
		wResult.setAttribute("BTX", aBtnId);
		return wResult;
	}

}
