package taltalix.common;

import com.ixvodex.util.CResourcesXml;

public class CTermResourcesBase  extends CResourcesXml {
	// Id package for Keylist resources message
	public static final String	PACKAGE_ID                      = "com.ixvodex.x3web.taltalix.";   
	

	/**
	 * Constructor
	 */
	public CTermResourcesBase(Class<?> aClass, String aIxvodexLang, String aDefLang) {
		// For CTermResources this gives the bundle name
		// "com.ixvodex.x3web.taltalix.CTermResources".
		super(PACKAGE_ID + aClass.getSimpleName(), aIxvodexLang, aDefLang);
	}
}
