/*
 * Caption field used as a column title in the detailed table form, differing from its parent only
 * in its display attribute.
 */
package taltalix.win.windows;

import org.w3c.dom.Element;

import taltalix.win.fields.CTermWinFieldCap;

class CTermWinTabFormTitle extends CTermWinFieldCap {
	// ----------------------------------------------------------------------------------------------------------------------------------
	// Constructeurs
	// ----------------------------------------------------------------------------------------------------------------------------------
	public CTermWinTabFormTitle(CTermWindow aCreator, Element aElmt) throws Exception {
		super(aCreator, aElmt);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected short getVTAttribute() {
		// Reads the tab-form title attribute from the VT configuration, so titles render in their
		// own style rather than the value-cell one.
		return getVTConfig().getDispAttrTabFormTitle();
	}

}
