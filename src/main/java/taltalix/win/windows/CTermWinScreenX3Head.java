/*
 * Header screen that reports itself as a header, never takes focus and draws nothing of its own,
 * passing each draw call to the screen that follows it.
 */
package taltalix.win.windows;

import org.w3c.dom.Element;

import taltalix.screens.CTermScrnMatrix;

public class CTermWinScreenX3Head extends CTermWinScreen {
	// ----------------------------------------------------------------------------------------------------------------------------------
	// Constructeurs
	// ----------------------------------------------------------------------------------------------------------------------------------
	public CTermWinScreenX3Head(CTermWindow aCreator, Element aElmt) throws Exception {
		super(aCreator, aElmt);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean isHeader() {
		return true;
	}

	@Override
	public boolean hasFocus() {
		return false;
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void draw(CTermScrnMatrix aScreen) throws Exception {
		// Unlike the parent, this skips the isCurrent check, so the header is never the screen
		// that renders; a following sibling must exist.
		getNextSibling().draw(aScreen);
	}
}
