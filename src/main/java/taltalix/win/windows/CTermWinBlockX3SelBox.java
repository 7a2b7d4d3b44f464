package taltalix.win.windows;

import org.w3c.dom.Element;

/**
 * <p>
 * Class: CTermWinBlockX3SelBox
 * <p>
 * Description: _Selbox, column captions are not displayed
 *
 */
public class CTermWinBlockX3SelBox extends CTermWinBlockX3Choose {
	/**
	 * <p>
	 * Constructor: CTermWinBlockX3SelBox
	 * </p>
	 */
	public CTermWinBlockX3SelBox(CTermWindow aCreator, Element aElmt) throws Exception {
		super(aCreator, aElmt);
	}

	@Override
	public boolean displayColumnTitle() {
		// Captions are never shown, and the _Choose width pass ignores their length.
		return false;
	}
}
