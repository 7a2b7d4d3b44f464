/*
 * Carries the result of handling an event: an optional X3 action to send, plus a stop-session flag
 * and its message, which are set together.
 */
package taltalix.events;

import taltalix.x3.CTermX3Action;

public class CTermEvtReply 
{
	private CTermX3Action pX3Action = null ;
	private boolean pStopSession = false ;
	private String pStopSessionMsg = null ;
	
	public CTermEvtReply()
	{
		
	}	
	
	public void setStopSession(boolean aStop, String aMessage)
	{
		pStopSession = aStop ;
		pStopSessionMsg = aMessage ;
	}
	
	public boolean hasStopSession()
	{
		return pStopSession ;
	}
	
	public String getStopSessionMsg()
	{
		return pStopSessionMsg ;
	}
	
	public boolean hasX3Action()
	{
		// A null action means there is nothing to send.
		return pX3Action != null ;
	}
	
	public CTermX3Action getX3Action()
	{
		return pX3Action ;
	}
	
	public void setX3Action(CTermX3Action aAct)
	{
		pX3Action = aAct ;
	}
	
	public void clearX3Action()
	{
		pX3Action = null ;
	}
	
}
