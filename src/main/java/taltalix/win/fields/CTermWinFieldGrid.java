/*
 * A field used as a grid cell. It applies no formatter, and its next-field and previous-field
 * hooks do nothing. It asks for right-adjusted drawing whenever it is selected, and for combo
 * inputs its reply value comes from x3GetBrowserValue.
 */
package taltalix.win.fields;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;

import org.w3c.dom.Element;

import taltalix.win.windows.CTermWindow;

public class CTermWinFieldGrid extends CTermWinField
{
    private boolean pIsSelected = false;

	public CTermWinFieldGrid(CTermWindow aCreator, Element aElmt)
			throws Exception
	{
		super(aCreator, aElmt, true);
	}

	@Override
    protected boolean formaterApply()
	{
		return false;
	}

    @Override
	protected void processGotoNextField() throws Exception
	{
	}

    @Override
	protected void processGotoPrevField() throws Exception
	{
	}

	@Override
	public boolean drawAdjustRight()
	{
		return super.drawAdjustRight() || pIsSelected ;
	}

	public void setSelected(boolean aSelected)
	{
		pIsSelected = aSelected;
	}

    @Override
	protected String x3ReplyGetValue(CAdapiVariable aField) throws Exception
	{
		return (aField != null && aField.isInputTypeCombo() ? x3GetBrowserValue(aField) : super.x3ReplyGetValue(aField)) ;
	}

}
