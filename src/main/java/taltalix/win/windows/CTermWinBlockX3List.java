package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;
import com.ixvodex.x3.comm.protocol.CStructIst;

import org.w3c.dom.Element;

import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinField;

/**
 * <p>
 * Class: CTermWinBlockX3List
 * <p>
 * Description: Patch for X3 grid content (Fields exist, but no Grid)
 *
 */
public class CTermWinBlockX3List extends CTermWinBlockList {
	/**
	 * <p>
	 * Constructor: CTermWinBlockX3List
	 * </p>
	 *
	 * @param aCreator Window reference
	 * @param aElmt    XML definition
	 */
	public CTermWinBlockX3List(CTermWindow aCreator, Element aElmt) throws Exception {
		super(aCreator, aElmt);
	}

	public void x3ReplyProcessField(CAdapiVariable aField) throws Exception {
		// X3 entity indexes are one-based, so entity 1 maps to field 0.
		CTermWinField wField = getFieldByIdx(aField.getEntityIndexBaseOne() - 1, true);
		wField.x3ReplyProcessData(aField);
	}

	@Override
	public CTermWinObject x3ReplyProcessFocus(CStructIst aIst, CAdapiEntity aAdapiEnt) throws Exception {
		// Parent focus processing runs first, whether or not a matching field is found.
		super.x3ReplyProcessFocus(aIst, aAdapiEnt);

		// Focus on the field matching the IST, or on the block when not found
		int wIndex = aIst.getFieldZeroBase();
		// The lookup may return null, in which case the block itself takes focus.
		CTermWinField wField = getFieldByIdx(wIndex, false);

		if (wField != null) {
			return wField.x3ReplyProcessFocus(aIst, aAdapiEnt);

		} else {
			traceWrite("No field found with index=" + wIndex + " - Focus on Block");
			return this;

		}
	}
}
