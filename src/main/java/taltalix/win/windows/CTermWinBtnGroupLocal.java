/*
 * Local-window button group that enables every button as it is loaded and always reports having
 * focus, so focus on a button depends only on configuration and the focused button.
 */
package taltalix.win.windows;

import org.w3c.dom.Element;

public class CTermWinBtnGroupLocal extends CTermWinBtnGroup
{
	public CTermWinBtnGroupLocal(CTermWindow aWindow,Element aElmt) throws Exception
	{
		super(aWindow,aElmt);
	}
	@Override
	public void loadAddButton(CTermWinButton aButton) throws Exception
	{
		super.loadAddButton(aButton);
		aButton.setEnabled(true);
	}
	@Override
	public boolean hasFocus()
	{
		return true;
	}
}
