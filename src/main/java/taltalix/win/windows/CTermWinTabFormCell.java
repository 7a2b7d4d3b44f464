/*
 * Caption field used as a value cell in the detailed table form, differing from its parent only in
 * its display attribute.
 */
package taltalix.win.windows;

import org.w3c.dom.Element;

import taltalix.win.fields.CTermWinFieldCap;

class CTermWinTabFormCell extends CTermWinFieldCap {
	// ----------------------------------------------------------------------------------------------------------------------------------
	// Constructeurs
	// ----------------------------------------------------------------------------------------------------------------------------------
	public CTermWinTabFormCell(CTermWindow aCreator, Element aElmt) throws Exception {
		super(aCreator, aElmt);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected short getVTAttribute() {
		// The VT display attribute comes from the configuration's tab-form value setting, keeping
		// value cells styled apart from titles.
		return getVTConfig().getDispAttrTabFormValue();
	}
}
