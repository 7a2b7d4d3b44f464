/*
 * A grid column title that also builds the cells of its column. It keeps two widths: the inherited
 * AFL, read by getAFLInit, and a local pAFL behind the getAFL and setAFL overrides, so drawing
 * through CTermWinFieldCap uses the local one. Each cell is a new grid field made from a shallow
 * copy of this title's description element, renamed for its row and column.
 */
package taltalix.win.fields;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;

import org.w3c.dom.Element;

import taltalix.win.windows.CTermWinBlockTab;
import taltalix.win.windows.CTermWindow;

public class CTermWinFieldGridTitle extends CTermWinFieldCap
{
    private int pAFL = 0;

	public CTermWinFieldGridTitle(CTermWindow aCreator, Element aElmt) throws Exception
	{
		super(aCreator, aElmt);
		// Without AFL, the title sets AFL, NCO and SZ to 0; in either case it is placed at
		// position 0,0.
		if (!hasAFL())
		{
			super.setAFL(0);
			super.setNCO(0);
			super.setSZ(0);
			pAFL = 0;
		}
		else pAFL = super.getAFL();
		setPCO(0);
		setPLI(0);
	}

	@Override
	protected boolean acceptFocus()
	{
		return false;
	}

	public int getAFLInit() throws Exception
	{
		return super.getAFL();
	}

	/**
	 * Updates both the local and the inherited width, whereas setAFL leaves the inherited one
	 * unchanged.
	 */
	public int setAFLInit(int aWidth)
	{
		pAFL = aWidth;
		return super.setAFL(aWidth);
	}

	@Override
	public int getAFL() throws Exception
	{
		return pAFL;
	}

	@Override
	public int setAFL(int aWidth)
	{
		pAFL = aWidth;
		return pAFL;
	}

	public CTermWinFieldGrid createX3FieldCell(int aRawIdx, int aColIdx, CAdapiVariable aField) throws Exception
	{
		assertNotNull(aField);
		String wValue = CTermWinField.x3GetBrowserValue(aField);
		CTermWinFieldGrid wFld = createFieldCell(aRawIdx, aColIdx);
        wFld.setValue(wValue);
        // These are the same TDO and TYP codes that newFieldCapCell gives to titles.
        wFld.setTDO((short) 7);
        wFld.setTYP((short) 6);
        wFld.x3SetStructIst(aField.getAdxIst());
        if (traceOn()) traceWrite("Create X3 field - Ist=" + aField.getAdxIst().getAlphanumCodage() + " - Id=" + aField.getId() + " [" + wValue + "]");
		return wFld;
	}

	public CTermWinFieldGrid createLocalFieldCell(int aRawIdx, int aColIdx, String aValue) throws Exception
	{
		CTermWinFieldGrid wFld = createFieldCell(aRawIdx, aColIdx);
        // The raw value passes through the new cell's getFormatedX3Value before being stored.
        wFld.setValue(wFld.getFormatedX3Value(aValue));
		return wFld;
	}

	private CTermWinFieldGrid createFieldCell(int aRawIdx, int aColIdx) throws Exception
	{
		// cloneNode(false) copies attributes but no children. The name joins the window name, row
		// and column with dots, for example "W.2.3".
		Element wElmtField = (Element) getDescrElmt().cloneNode(false);
		wElmtField.setAttribute("NAM", getWindow().getNAM() + "." + aRawIdx + "." + aColIdx);
        return new CTermWinFieldGrid(getWindow(), wElmtField);
	}

	public static CTermWinFieldGridTitle newFieldCapCell(CTermWinBlockTab aFather, String aCaption) throws Exception
	{
		CTermWindow wWin = aFather.getWindow();
		// A fresh GCO element from the window's DOM; the title is attached to aFather before it is
		// returned.
		Element wElmt = wWin.getWindowDom().createElement("GCO");
		CTermWinFieldGridTitle wTitle = new CTermWinFieldGridTitle(wWin, wElmt);
		wTitle.setCAP(aCaption);
        wTitle.setTDO((short) 7);
        wTitle.setTYP((short) 6);
		aFather.appendChild(wTitle);
		return wTitle;
	}

}
