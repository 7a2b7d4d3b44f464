/*
 * Resolves window labels from a bundle named after this class; getCaption passes null as
 * getString's second argument.
 */
package taltalix.common;

public class CTermResourcesWin extends CTermResourcesBase {

	/**
	 * Constructor
	 */
	public CTermResourcesWin(String aIxvodexLang, String aDefLang) {
		super(CTermResourcesWin.class, aIxvodexLang, aDefLang);
	}

	/*
	 * Give label resource w/o parameter
	 */
	public String getCaption(final String aKey) {
		return getString(aKey, null);
	}
}
