/*
 * Queues terminal events and hands them out one at a time to whoever calls popEvent. Ordinary
 * window and X3 events go into a concurrent FIFO queue. Session events live in three single-event
 * slots (reconnect, pending, stop), and popEvent and peekEvent serve these first, in that fixed
 * order. The pushSession methods fill a slot only when it is empty and also move the session
 * terminal's status. The typed push helpers build an event with a factory and route it through
 * pushEvent.
 */
package taltalix.events;

import com.ixvodex.x3.comm.protocol.CConnServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import taltalix.common.CTermObject;
import taltalix.connection.CTermConnSender;
import taltalix.sessions.CTermSessTerminal;
import taltalix.win.windows.CTermWindowModal;
import taltalix.x3.CTermX3Action;
import taltalix.x3.CTermX3ReplyIxvodex;

public class CTermEvtManager extends CTermObject
{	
    // Properties
    private ConcurrentLinkedQueue<CTermEvent> pEventsQueue = new ConcurrentLinkedQueue<CTermEvent>() ;
    /**
     * Created by setEvtCnxListener around a sender and destroyed by clearReferences;
     * razEvtCnxListener only drops the reference without destroying it.
     */
    private CTermEvtCnxListener pCnxEvtListener = null ;
    /**
     * Each slot holds at most one event and bypasses the queue, so a stop, pending or reconnect
     * event is returned before any event queued earlier.
     */
    private CTermEvent pStopSessionEvent= null ;
    private CTermEvent pPendingSessionEvent= null ;
    private CTermEvent pReconnectSessionEvent = null ;
    
    public CTermEvtManager(CTermObject aFather) throws Exception
	{
    	super(aFather) ;
	}
	
    @Override
	protected void clearReferences()
	{
	    super.clearReferences() ;	    
		// The queue is emptied and then set to null; pushEvent, popEvent, hasEvent and the clear
		// helpers use it without a null check, so they must not run after this.
		if(pEventsQueue != null) pEventsQueue.clear() ;
		pEventsQueue = null ;	
        if(pCnxEvtListener != null) 
        {
        	pCnxEvtListener.destroy() ;
        	pCnxEvtListener = null ;
        }
		pStopSessionEvent= null ;
		pPendingSessionEvent= null ;
		pReconnectSessionEvent = null ;
	}
	
	public void close()
	{
	    if(traceOn()) traceBeginStep("Close Event manager") ;
	    if(traceOn()) traceEndStep() ;
		clearReferences() ;
	}

	public CTermEvtCnxListener getEvtCnxListener()
	{
		return pCnxEvtListener ;
	}
	
    public void setTraceVTSeq(boolean aEnable)
    {
        if(pCnxEvtListener != null)
            pCnxEvtListener.setTraceVTSeq(aEnable) ;
    }
	
	public void razEvtCnxListener()
	{
		pCnxEvtListener = null ;
	}
	
	public void setEvtCnxListener(CTermConnSender aSender) throws Exception
	{
		if(aSender == null)
		{
			razEvtCnxListener() ;
		}else
		{
		    pCnxEvtListener = new CTermEvtCnxListener(this,aSender) ;
		}
	}

	public void pushEvent(CTermEvent aEvt)
    {
	    if(aEvt != null)
	    {
            if(traceOn()) traceWrite("Push event [" + aEvt.getIdLabel() + "] NbEvts[" + pEventsQueue.size() + "]") ;
	        // A stop event given here replaces any stop event already in the slot, whereas
	        // pushSessionStopEvent keeps the first one and ignores later ones.
	        if(aEvt.isSessionEvent() && ((CTermEventSess)aEvt).isStopEvent())
	            pStopSessionEvent = aEvt ;
	        else
	            pEventsQueue.add(aEvt) ;
	    }else
	    {
	        if(traceOn()) traceWrite("!! TRY TO PUSH NULL EVENT") ;
	    }
    }
	
	public CTermEvent popEvent()
	{
	    CTermEvent wEvt = null ;
	    
	    // Priority chain: with both pending and stop slots set, the first call returns the pending
	    // event, the second the stop event, and the third the queue head.
	    if(pReconnectSessionEvent != null)
	    {
	        wEvt = pReconnectSessionEvent ;
	        pReconnectSessionEvent = null ;
	    }else if(pPendingSessionEvent != null)
	    {
	        wEvt = pPendingSessionEvent ;
	        pPendingSessionEvent = null ;
	    }else if(pStopSessionEvent != null)
	    {
	        wEvt = pStopSessionEvent ;
	        pStopSessionEvent = null ;
	    }else
	    {
	        wEvt = pEventsQueue.poll() ;
	    }
	    if(wEvt != null && traceOn()) traceWrite("Pop event - " + wEvt.toString() + " - NbEvts=" + pEventsQueue.size()) ;
	    return wEvt ;
	}
	
	/**
	 * Returns without removing anything, in the order of popEvent: reconnect, pending and stop
	 * slots, then the head of the queue.
	 */
	public CTermEvent peekEvent()
	{
	    if(pReconnectSessionEvent != null) return pReconnectSessionEvent ;
	    if(pPendingSessionEvent != null) return pPendingSessionEvent ;
	    if(pStopSessionEvent != null) return pStopSessionEvent ;
	    return pEventsQueue.peek() ;
	}

	public boolean hasEvent()
	{
		// Only the queue is consulted, so an event waiting in one of the three slots still gives
		// false here; peekEvent() != null covers the slots too.
		return !pEventsQueue.isEmpty() ;
	}
	
	public void clearEvents()
	{
		if(traceOn()) traceBeginStep("Clear all events") ;
        if(traceOn()) traceEvents("Before") ;
        // The stop and pending slots are emptied, but the reconnect slot keeps its event.
        pStopSessionEvent = null ;
        pPendingSessionEvent= null ;
        if(pEventsQueue != null) pEventsQueue.clear() ;
        if(traceOn()) traceEvents("After") ;
		if(traceOn()) traceEndStep() ;
	}
	
	public void clearAllWindowEvents()
	{
        if(traceOn()) traceBeginStep("Clear all window events") ;
		if(traceOn()) traceEvents("Before") ;
		// Matching events are collected first and then removed in one pass by
		// clearEvents(ArrayList).
		ArrayList<CTermEvent> wTmp = new ArrayList<CTermEvent>() ;
	    Iterator<CTermEvent> wIt = pEventsQueue.iterator() ;
	    CTermEvent wEvt ;
	    while(wIt.hasNext())
	    {
	        wEvt = wIt.next() ;
	        if(wEvt.isWindowEvent()) wTmp.add(wEvt) ;
	    }
        clearEvents(wTmp) ;
        if(traceOn()) traceEvents("After") ;
        if(traceOn()) traceEndStep() ;
	}
	
	public void clearAllX3Events()
	{
        if(traceOn()) traceBeginStep("Clear all X3 events") ;
		if(traceOn()) traceEvents("Before") ;
		ArrayList<CTermEvent> wTmp = new ArrayList<CTermEvent>() ;
	    Iterator<CTermEvent> wIt = pEventsQueue.iterator() ;
	    CTermEvent wEvt ;
	    while(wIt.hasNext())
	    {
	        wEvt = wIt.next() ;
	        if(wEvt.isX3Event()) wTmp.add(wEvt) ;
	    }
        clearEvents(wTmp) ;
        if(traceOn()) traceEvents("After") ;
        if(traceOn()) traceEndStep() ;
	}
	
	private void clearEvents(ArrayList<CTermEvent> aEvtList)
	{
	    if(aEvtList != null)
	    {
    		int wSize = aEvtList.size() ;
    		if(wSize == 0) return ;
            // remove() deletes the first queued element equal to each collected event; the lock
            // serializes concurrent runs of this loop.
            synchronized(pEventsQueue) 
            {
                for(int i = 0 ; i < wSize ; i++)
                {
                    pEventsQueue.remove(aEvtList.get(i)) ;
                }
            }
	    }
	}
	
	public void traceEvents(String aTitle)
	{
		if(traceOn())
		{
			CTermEvent[] evts ;			
			// Tolerates a null queue; the array is sized from this snapshot, and toArray allocates
			// a larger one if the queue grew in the meantime.
			int wSize = (pEventsQueue == null) ? 0 : pEventsQueue.size() ;
	        traceBeginStep("Events stack - Size[" + wSize + "]") ;
	        if(aTitle != null && aTitle.length() != 0)
	        {
	            traceWrite("[" + aTitle + "]") ;
	        }
			if(wSize > 0)
			{
				evts = pEventsQueue.toArray(new CTermEvent[wSize]) ;
				for(int i = 0 ; i < evts.length ; i++)
					traceWrite("[" + i + "] " + evts[i].getIdLabel()) ;
			}
	        traceEndStep() ;
		}
	}
	
	public void pushSessionStopEvent(String aReason)
	{
	    // The first reason wins: while the slot is full, later calls change neither the slot nor
	    // the terminal status.
	    if(pStopSessionEvent == null)
	    {
	        if(traceOn()) traceWrite("Push stop session event" + (aReason==null?"":" [" + aReason + "]")) ;
	        getCtx().getSessTerminal().statusSetWaitClose() ;
	        pStopSessionEvent = CTermEventSess.getStopEvent(aReason) ;
	    }
	}
	
	public void pushSessionDisconnectEvent(String aReason)
	{
        if(traceOn()) traceBeginStep("pushSessionDisconnectEvent") ;
	    // Whether the session goes pending or is stopped depends on the value returned by
	    // reconnectSetPendingEnabled.
	    if(getCtx().getSessTerminal().reconnectSetPendingEnabled())
	    {
	        if(traceOn()) traceWrite("Reconnect mode enabled --> Set session pending") ;
	        getCtx().getSessTerminal().statusSetWaitPending() ;
	        if(pPendingSessionEvent == null)
	        {
	            // Newlines in the reason become spaces so the trace stays on one line.
	            if(traceOn()) traceWrite("Push pending session event[" + ((aReason == null || aReason.length() == 0)?"unknown reason":aReason.replace('\n',' ')) + "]") ;
	            pPendingSessionEvent = CTermEventSess.getPendingEvent(aReason) ;
	        }else
	        {
	            if(traceOn()) traceWrite("A previous PedingSessionEvent is being processed") ;
	        }
	    }else
	    {
	        if(traceOn()) traceWrite("Reconnect mode not enabled --> Close session") ;
	        pushSessionStopEvent(aReason) ;
	    }
        if(traceOn()) traceEndStep() ;
	}
	
	public void pushSessionReconnectEvent(CTermSessTerminal aSessToReconnect)
	{
	    // Ignored when a reconnect event is already held or the argument is null; unlike the
	    // CConnServer overload, this one leaves the terminal status unchanged.
	    if(pReconnectSessionEvent == null && aSessToReconnect != null)
	    {
	        if(traceOn()) traceWrite("Push reconnect event - SessionToReconnectId[" + aSessToReconnect.getSessionId() + "]") ;
	        pReconnectSessionEvent = CTermEventSess.getReconnectEvent(aSessToReconnect) ;
	    }
	}
	
	public void pushSessionReconnectEvent(CConnServer aServerConn)
	{
	    if(pReconnectSessionEvent == null && aServerConn != null)
	    {
	        if(traceOn()) traceWrite("Push reconnect event - Current session") ;
            // The status is set to wait-active before the reconnect event is stored.
            getCtx().getSessTerminal().statusSetWaitActive() ;
	        pReconnectSessionEvent = CTermEventSess.getReconnectEvent(aServerConn) ;
	    }
	}
	
	public void pushX3ReplyEvent(CTermX3ReplyIxvodex aReply)
	{
		pushEvent(CTermEventWin.getWinEvtX3Reply(aReply)) ;
	}

	public void pushX3ConnectEvent()
	{
		pushEvent(CTermEventX3.getX3EvtConnect()) ;
	}
	
	public void pushX3FunctionEvent(String aFunctionId)
	{
		pushEvent(CTermEventX3.getX3EvtSendFunction(aFunctionId)) ;
	}
	
	public void pushX3SendActionEvent(CTermX3Action aX3Action)
	{
		pushEvent(CTermEventX3.getX3EvtSendAction(aX3Action)) ;
	}
	
    public void pushOpenLocalWindowEvent(String aWinID)
	{
		pushEvent(CTermEventWin.getWinEvtOpenLocal(aWinID)) ;
	}
    
    /**
     * The two flags are passed unchanged to the factory; the one-argument overload leaves them to
     * the factory's defaults.
     */
    public void pushOpenLocalWindowEvent(String aWinID
            						   , boolean aClearEvents
            						   , boolean aNeedsRedraw)
	{
		pushEvent(CTermEventWin.getWinEvtOpenLocal(aWinID, aClearEvents, aNeedsRedraw)) ;
	}
	
	public void pushCloseLocalWindowEvent()
	{
		pushEvent(CTermEventWin.getWinEvtCloseLocal()) ;
	}
	
	public void pushOpenWindowModal(CTermWindowModal aModal)
	{
		pushEvent(CTermEventWin.getWinEvtOpenModal(aModal)) ;
	}
	
	public void pushCloseWindowModal()
	{
		pushEvent(CTermEventWin.getWinEvtCloseModal()) ;
	}
	
	public void pushGotoNextFieldEvent()
	{
		pushEvent(CTermEventWin.getWindEvtNextField()) ;
	}
	
	public void pushGotoPrevFieldEvent()
	{
		pushEvent(CTermEventWin.getWindEvtPrevField()) ;
	}
	
	public void pushFuncKeyEvent(int aKeyNum)
	{
		pushEvent(CTermEventWin.getWinEvtFuncInputKey(aKeyNum)) ;
	}
	
	public void pushX3SetProfileTitle(String aTitle)
	{
		pushEvent(CTermEventWin.getWinEvtX3SetProfileTitle(aTitle)) ;
	}
	
	public void pushTabFormSelLine(int aLineIdx)
	{
		pushEvent(CTermEventWin.getWinEvtTabFormSelLine(aLineIdx)) ;
	}
	
}
