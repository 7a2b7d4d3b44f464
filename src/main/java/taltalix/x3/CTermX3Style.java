/*
 * Builds one X3 style from a style element by reading its NAME and splitting its CSS attribute on
 * ";" into "name:value" pairs. font-weight, text-align and text-decoration values are turned into
 * a short attribute value, built with the CTermScrnElmt helpers, and an alignment code. Properties
 * or values that are not recognised are ignored, and the results are read back through the
 * getters.
 */
package taltalix.x3;

import com.ixvodex.util.CXStringUtils;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

import taltalix.screens.CTermScrnElmt;

/**
 * Class describing an X3 style
 */
public class CTermX3Style{

	/**
	 * Attribute and node names
	 */
	public static final String TAG_SHEET   = "SHEET";
	public static final String TAG_STYLE   = "STX";
	
	private static final String ATTR_NAME  = "NAME";
	private static final String ATTR_CSS   = "CSS";

	/**
	 * Contants
	 */
	private static final String STYLE_SEP_PROP = ";";
	private static final String STYLE_SEP_VAL  = ":";
	private static final String PROP_WEIGHT    = "font-weight";
	private static final String PROP_ALIGN     = "text-align";
	private static final String PROP_DECO      = "text-decoration";

	private static final String PROP_WEIGHT_BOLD    = "bold";
	private static final String PROP_WEIGHT_NORMAL  = "normal";
	private static final String PROP_WEIGHT_REVERSEVIDEO = "bolder";
	private static final String PROP_DECO_UNDERLINE = "underline";
	private static final String PROP_DECO_BLINK     = "blink";
	private static final String PROP_ALIGN_CENTER   = "center";
	private static final String PROP_ALIGN_LEFT     = "left";
	private static final String PROP_ALIGN_RIGHT    = "right";

	private String pName        = null;
	/**
	 * Starts at 0, and each recognised weight or decoration value updates it in the order the
	 * properties appear.
	 */
	private short  pAttributes  = 0;
	// 1 = center, 2 = left, 3 = right
	private int    pAlign       = 2;

	/**
	 * Constructor 
	 * @param aElmt XML Element description the style
	 */
	public CTermX3Style(Element aElmt){
		load(aElmt);
	}

	/**
	 * Load a style from an XMl Element 
	 * @param aElmt XML Element description the style
	 */
	private void load(Element aElmt){
		// With a null element the name stays null, so isValid returns false and getName returns an
		// empty result.
		if (aElmt != null){
			pName = aElmt.getAttribute(ATTR_NAME);
			String wCss = aElmt.getAttribute(ATTR_CSS);
			StringTokenizer wTok = new StringTokenizer(wCss,STYLE_SEP_PROP);
			while (wTok.hasMoreTokens()) {
				String wProperty = wTok.nextToken();
				// Tokens without ":" are skipped; for example, "font-weight:bold;text-align:right"
				// yields two pairs.
				if (wProperty.indexOf(STYLE_SEP_VAL) != -1){
					String wPropName = CXStringUtils.strFullTrim(CXStringUtils.strLeft(wProperty,STYLE_SEP_VAL));
					String wPropValue = CXStringUtils.strFullTrim(CXStringUtils.strRight(wProperty,STYLE_SEP_VAL));
					// Names and values are compared with case-sensitive equals, so "Bold" or
					// "CENTER" match nothing.
					if (wPropName.equals(PROP_WEIGHT)){
						if (wPropValue.equals(PROP_WEIGHT_BOLD)){
							pAttributes = CTermScrnElmt.addBold(pAttributes);
						}else
							if (wPropValue.equals(PROP_WEIGHT_NORMAL)){
								// "normal" clears every attribute set so far, so order matters:
								// "text-decoration:underline;font-weight:normal" ends with 0.
								pAttributes = 0;
							}else
								if (wPropValue.equals(PROP_WEIGHT_REVERSEVIDEO)){
									// "bolder" is mapped to reverse video, not to bold.
									pAttributes = CTermScrnElmt.addReverseVideo(pAttributes);
								}
					}
					else if (wPropName.equals(PROP_ALIGN)){
						// An unrecognised alignment value keeps the previous value, which starts
						// at 2 (left).
						if (wPropValue.equals(PROP_ALIGN_CENTER)){
							pAlign = 1;
						}else if (wPropValue.equals(PROP_ALIGN_LEFT)){
							pAlign = 2;
						}else if (wPropValue.equals(PROP_ALIGN_RIGHT)){
							pAlign = 3;
						}
					}
					else if (wPropName.equals(PROP_DECO)){
						if (wPropValue.equals(PROP_DECO_UNDERLINE)){
							pAttributes = CTermScrnElmt.addUnderline(pAttributes);
						}else if (wPropValue.equals(PROP_DECO_BLINK)){
							pAttributes = CTermScrnElmt.addBlinking(pAttributes);
						}
					}
				}
			}
		}	
	}

	/**
	 * @return true if te style was correctly loaded 
	 */
	public boolean isValid(){
		// CTermX3StyleManager stores only styles that pass this check, keyed by their name.
		return pName != null && pName.length() != 0;
	}
	/**
	 * @return the NAME attribute
	 */
	public String getName(){
		return pName == null ? "" : pName;
	}

	/**
	 * @return attribute
	 */
	public short getAttribute(){
		return pAttributes;
	}
	/**
	 * @return text alignement 
	 */
	public int getAlign(){
		return pAlign;
	}

	/**
	 * @return A short summary describing the style
	 */
	
	@Override
	public String toString() {
		return "Name="+pName + " - Attrib="+pAttributes+" - Align="+pAlign;
	}

}
