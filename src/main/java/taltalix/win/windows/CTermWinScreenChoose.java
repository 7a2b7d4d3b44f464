/*
 * Screen for choice windows whose title appears only when the constructor allows it and a later
 * server reply supplies a non-empty title.
 */
package taltalix.win.windows;

import org.w3c.dom.Element;

public class CTermWinScreenChoose extends CTermWinScreen {
	private boolean pHasTitle = false;
	private boolean pDisplayTitle = false;

	// ----------------------------------------------------------------------------------------------------------------------------------
	// Constructeurs
	// ----------------------------------------------------------------------------------------------------------------------------------
	public CTermWinScreenChoose(CTermWindow aCreator, Element aElmt, boolean aDisplayTitle)
			throws Exception {
		super(aCreator, aElmt);
		pDisplayTitle = aDisplayTitle;
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean titleDisplay() {
		// Both flags must hold; until x3ReplyProcessNdOWinComplement runs, pHasTitle is false and
		// no title shows.
		return pHasTitle && pDisplayTitle;
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	public void x3ReplyProcessNdOWinComplement(String aTitle, Integer aWidth, Integer aHeigth)
			throws Exception {
		// A null or empty title clears pHasTitle, so a title set by an earlier reply stops
		// showing.
		pHasTitle = (aTitle != null && aTitle.length() != 0);
		if (pHasTitle) {
			x3ReplySetTitle(aTitle == null ? "" : aTitle);
			titleSetDisplay(true, 1);
		}
	}

}
