/*
 * Provides a placeholder button flagged as dummy whose isEnabled always returns false, so drawing
 * always uses the disabled attribute. getDummyButton builds its BOU element with a caption of
 * aLength copies of aFillChar.
 */
package taltalix.win.windows;

import com.ixvodex.util.CXStringUtils;

import org.w3c.dom.Element;

public class CTermWinButtonDummy extends CTermWinButton
{
	/**
	 * Private, so instances come only from getDummyButton.
	 */
	private CTermWinButtonDummy(CTermWindow aWin, Element aElmt) throws Exception
	{
		super(aWin, aElmt);
	}
	
	public boolean isDummy()
	{
		 return true;
	}
	
	public boolean isEnabled()
	{
	    return false;
	}

	
	public static CTermWinButtonDummy getDummyButton(CTermWinBtnGroup aGrp, char aFillChar, int aLength) throws Exception
	{
	    // Création d'une description XML d'un bouton bidon.
	    CTermWindow wWin = aGrp.getWindow();
	    Element wElmt = wWin.getWindowDom().createElement("BOU");
	    String wCaption = CXStringUtils.strFromChar(aFillChar, aLength);
	    wElmt.setAttribute("CAP", wCaption);
	    wElmt.setAttribute("AFLT", String.valueOf(wCaption.length()));
	    wElmt.setAttribute("BTX", "");
	    wElmt.setAttribute("AFLT", String.valueOf(aLength));
	    return new CTermWinButtonDummy(wWin, wElmt);
	}
}
