/*
 * Button group for server-driven windows: buttons loaded here start disabled unless contextual,
 * and server replies update them by NAC through a traverser before the layout is rebuilt. Tab
 * moves within the group and always reports the key as handled; past either end it replies with a
 * field-next or field-previous action, or backward it first tries the window's last field. A focus
 * reply makes this group the window's focus object and focuses the first enabled slot.
 */
package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButton;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButtonsGroup;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.protocol.CStructIst;

import org.w3c.dom.Element;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinObject;
import taltalix.x3.CTermX3Action;
import taltalix.x3.CTermX3ReplyTraverser;

public class CTermWinBtnGroupX3 extends CTermWinBtnGroup
{
	class CX3ReplyButtonProcessor extends CTermX3ReplyTraverser
	{
		//For each button call x3ReplyProcessButton method
		@Override
		public boolean process(Object aValue) throws Exception
		{
			CAdapiButton wAdapiBtn = (CAdapiButton)aValue;
			int wId = wAdapiBtn.getId();
			// Server buttons are matched by NAC number; an unknown id is traced and skipped.
			CTermWinButton wTermBtn =  btnGetByNAC(wId);			
			if(wTermBtn != null)	
				wTermBtn.x3ReplyProcessButton(wAdapiBtn);
			else if(traceOn())
				traceWrite("Button " + wId + " not found");		
			return false;
		}
	} // class CX3ReplyButtonProcessor
	
	public CTermWinBtnGroupX3(CTermWindow aWindow,Element aElmt) throws Exception
	{
		super(aWindow,aElmt);
	}
	
	@Override
	public void loadAddButton(CTermWinButton aButton) throws Exception
	{
		super.loadAddButton(aButton);
		if(!aButton.isContextual())
			aButton.setEnabled(false);
	}
    @Override
    protected boolean onTabRight(CTermEventWin aEvent) throws Exception
    {
    	if(traceOn())
    		traceBeginStep("TabRight on X3 BtnGrp");
    	if(!super.onTabRight(aEvent))
    	{
    		if(traceOn())
    			traceWrite("Send TAB to server");    		
    		// Only when no enabled slot follows the current one is a field-next action sent as the
    		// reply.
    		aEvent.createReply(new CTermX3Action(CTermX3Action.X3ACT_FIELD_NEXT));
    	}
    	if(traceOn())
    		traceEndStep();    		
		// The key is always reported as handled, whether focus moved or a reply was built.
		return true;
    }
    @Override
    protected boolean onTabLeft(CTermEventWin aEvent) throws Exception
    {
    	if(traceOn())
    		traceBeginStep("TabLeft on X3 BtnGrp");
    	if(!super.onTabLeft(aEvent))
    	{
    		// Moving backward past the first slot first tries to focus the window's last field;
    		// FIELD_PREV is sent only when that returns false.
    		if(!((CTermWindowX3)getWindow()).x3SendFocusLastField())
	    	{
    			if(traceOn())
	    			traceWrite("No focus field found - Try to send ShiftTab to server");
	    		aEvent.createReply(new CTermX3Action(CTermX3Action.X3ACT_FIELD_PREV));
	    	}
    	}
    	if(traceOn())
    		traceEndStep();    		
		return true;
    }
	@Override
	public void x3ReplyProcessButtons(CAdapiButtonsGroup aGroupButton) throws Exception
	{
		// Unmodified groups are skipped entirely, including the layout rebuild.
		if(aGroupButton.isModified())
		{
			if(traceOn())
				traceBeginStep("Process X3 button group");
			CTermX3ReplyTraverser wProcessor = null;
			wProcessor = new CX3ReplyButtonProcessor();			
			aGroupButton.traverseModifiedButtons(wProcessor);
			if(wProcessor != null)
				wProcessor.checkException();			
			// The layout is rebuilt once, after every modified button has been processed.
			loadCalculPositions(getWindow());
			if(traceOn())
				traceEndStep();
		}
	}
	@Override
	public CTermWinObject x3ReplyProcessFocus(CStructIst aIst,CAdapiEntity aAdapiEnt) throws Exception
	{
		getWindow().setFocusObject(this);
		x3SetStructIst(aIst);
		focusBtnSetFirst();
		return this;
	}
}
