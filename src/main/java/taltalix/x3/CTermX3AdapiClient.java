/*
 * Connects the terminal's window manager to the ADAPI client; the constructor registers this
 * object as synchronous-message listener and left-list controller, so the base client calls back
 * into it. Before each request except action 1075, it sends a hold message to the VT and tells the
 * window manager a call is beginning. During left-list loading, startLoading shows a hold message
 * and registers a stop-key handler. The key sets a synchronized flag that mustLoadingContinue
 * reads, and stopLoading unregisters the handler and clears the flag. initConfig builds the hold
 * messages and stop key; tracing is delegated to the window manager.
 */
package taltalix.x3;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiClientConfig;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessage;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiLeftListControler;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiSynchronousMessListner;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiRequest;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.sage.x3.comm.protocol.client.IIxvodexClient;
import com.sage.x3.comm.protocol.client.IIxvodexRequest;

import taltalix.common.CTermContext;
import taltalix.events.CTermEventSess;
import taltalix.events.CTermEvtCnxListener;
import taltalix.screens.CTermScrnOutputBuffer;
import taltalix.win.CTermWinManager;

public class CTermX3AdapiClient extends CAdapiClient
		implements IAdapiSynchronousMessListner, IAdapiLeftListControler, CTermEvtCnxListener.ITermWinEvtHandler
{
	/**
	 * Default stop key, used until initConfig reads the configured one and restored if reading the
	 * configuration fails.
	 */
	private static final int KEY_STOP_LEFTLIST = 11;

	/**
	 * Set from the key-handler path and read by the loading loop, so it is touched only in the
	 * constructor and in synchronized methods.
	 */
	private boolean pLeftListStopLoad;
	/**
	 * Both hold messages stay null until initConfig succeeds, and are reset to null if it fails.
	 */
	private String pLeftListHoldMsg;
	private String pX3CnxHoldMsg;
	private int pStopLeftListKey;

	private CTermX3ResourcesMgr pTermX3DomMgr;
	private CTermWinManager pWinMgr;

	public CTermX3AdapiClient(CTermWinManager aWinMgr, CTraceCli aTraceCli,
			CAdapiClientConfig aAdapiConfig, CTermX3ResourcesMgr aTermX3DomMgr)
	{
		super(aTraceCli, aAdapiConfig, aTermX3DomMgr, IIxvodexClient.ETypeClient.JULIET);
		pLeftListHoldMsg = null;
		pLeftListStopLoad = false;
		pStopLeftListKey = KEY_STOP_LEFTLIST; // defaut...
		pTermX3DomMgr = null;
		pWinMgr = null;
		pX3CnxHoldMsg = null;

		pWinMgr = aWinMgr;
		pTermX3DomMgr = aTermX3DomMgr;
		// Registering here makes the base client route synchronous messages and left-list loading
		// decisions to this object.
		setSynchronousMessListner(this);
		setLeftListControler(this);
	}

	public CTermEvtCnxListener getEvtCnxListener()
	{
		return getSessionCtx().getEventsMgr().getEvtCnxListener();
	}
	public CTermContext getSessionCtx()
	{
		return pWinMgr.getCtx();
	}
	public CTermX3ResourcesMgr getTermX3DomMgr()
	{
		return pTermX3DomMgr;
	}

	public void initConfig()
	{

		if (traceOn())
			traceBeginStep("Set configuration");
		try
		{
			pStopLeftListKey = getSessionCtx().getConfig().getDispLeftListStopKey();

			int wCols = getSessionCtx().getWindowsMgr().getNbScreenCols();
			String wMsg1 = getSessionCtx().getResources().getUserMsg("win.splash.leftlist1");
			String wMsg2 = getSessionCtx().getResources().getUserMsg("win.splash.leftlist2");

			// A missing message becomes ""; otherwise strAdjustLeft fits it to the screen column
			// count with space fill.
			wMsg1 = wMsg1 == null ? "" : CXStringUtils.strAdjustLeft(wMsg1, wCols, ' ');
			wMsg2 = wMsg2 == null ? "" : CXStringUtils.strAdjustLeft(wMsg2, wCols, ' ');

			short wAttrib = getSessionCtx().vtGetConfig().getDispAttrWaitX3Reply();

			pLeftListHoldMsg = CTermScrnOutputBuffer.getConnexionHold(wMsg1, wMsg2, wAttrib);
			pX3CnxHoldMsg = CTermScrnOutputBuffer.getConnexionHold("*", wAttrib);

		}
		catch (Exception e)
		{
			// Any configuration failure falls back to no hold messages and the default stop key,
			// so the client can still run.
			if (traceOn())
				traceWrite("Error reading configuration", e);
			pLeftListHoldMsg = null;
			pX3CnxHoldMsg = null;
			pStopLeftListKey = KEY_STOP_LEFTLIST;
		}
		if (traceOn())
		{
			traceWrite("StopLeftListKey=" + pStopLeftListKey);
			traceWrite("X3CnxHoldMsg=" + pX3CnxHoldMsg);
			traceWrite("X3LeftListHoldMsg=" + pLeftListHoldMsg);
			traceEndStep();
		}
	}
	public void leftListAddEvtHandler()
	{
		// Uses the current stop key, so add and remove must run with the same pStopLeftListKey
		// value or the removal will not match.
		getEvtCnxListener().handlerAdd(pStopLeftListKey, this);
	}

	public synchronized void leftListLoadStopReset()
	{
		pLeftListStopLoad = false;
	}
	public synchronized void leftListLoadStopSet()
	{
		if (traceOn())
			traceWrite("X3LeftList - Set stop loading by user");
		pLeftListStopLoad = true;
	}
	public void leftListRemoveEvtHandler()
	{
		getEvtCnxListener().handlerRemove(pStopLeftListKey, this);
	}
	public synchronized boolean leftListStopLoad()
	{
		return pLeftListStopLoad;
	}
	
	/**
	 * The list structure is not consulted; loading continues until the user presses the stop key.
	 */
	public boolean mustLoadingContinue(CStructIst aLeftListIst)
	{
		return !leftListStopLoad();
	}

	public void sendVTString(String aString)
	{
		// Send failures are swallowed so a display problem does not stop the X3 request or
		// left-list load that triggered it.
		try
		{
			getSessionCtx().getConnectionMgr().sendString(aString);
		}
		catch (Exception e)
		{
			// ignored
		}
	}

	// IIxvodexClient

	public IIxvodexRequest setActiveRequest(IAdapiRequest aRequest)
	{
		// A null request skips the hold message and the begin-call notification but is still
		// passed to the base class.
		if (aRequest != null && aRequest.getActionId() != 1075)
		{
			// no hold message for action 1075
			sendVTString(pX3CnxHoldMsg);
			pWinMgr.x3BeginX3Call(aRequest.getActionId());
		}
		return super.setActiveRequest(aRequest);
	}

	// IAdapiSynchronousMessListner
	public void showSynchronousMess(CAdapiMessage aMessage)
	{
		// Only messages of type 25 with non-empty text are turned into a voice event and pushed to
		// the events manager; all others are dropped.
		if (aMessage != null && aMessage.getTyp() == 25)
		{
			String wMsg = aMessage.getMess();
			if (wMsg != null && wMsg.length() != 0)
			{
				if (traceOn())
					traceBeginStep("Received voice message");
				pWinMgr.getCtx().getEventsMgr().pushEvent(CTermEventSess.getVoiceMsgEvent(wMsg));
				if (traceOn())
					traceEndStep();
			}
		}

	}

	// IAdapiLeftListControler
	public void startLoading(CStructIst aLeftListIst)
	{
		if (traceOn())
			traceWrite("X3LeftList - StartLoad");
		sendVTString(pLeftListHoldMsg);
		leftListAddEvtHandler();
		// Clearing the flag after registering the handler discards a stop left over from a
		// previous load.
		leftListLoadStopReset();

	}
	public void stopLoading(CStructIst aLeftListIst)
	{
		if (traceOn())
			traceWrite("X3LeftList - StopLoad - ByUser=" + leftListStopLoad());
		leftListRemoveEvtHandler();
		leftListLoadStopReset();
	}

	// From CTermEvtCnxListener.ITermWinEvtHandler
	public boolean termWinEvtHandler(int aUserKey) throws Exception
	{
		// Any key routed to this handler requests a stop; the flag is only read by
		// mustLoadingContinue.
		leftListLoadStopSet();
		return true;
	}

	// PROXY TRACE
	public void traceBeginStep(String aStr)
	{
		pWinMgr.traceBeginStep(aStr);
	}
	public void traceEndStep()
	{
		pWinMgr.traceEndStep();
	}
	public boolean traceOn()
	{
		return pWinMgr.traceOn();
	}
	public void traceWrite(String aStr)
	{
		pWinMgr.traceWrite(aStr);
	}
	public void traceWrite(String aStr, Exception e)
	{
		pWinMgr.traceWrite(aStr, e);
	}
}
