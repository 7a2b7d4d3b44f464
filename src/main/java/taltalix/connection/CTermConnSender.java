package taltalix.connection;

import com.ixvodex.x3.comm.protocol.CConnServer;
import com.ixvodex.x3.comm.protocol.CSegmentFlow;

import taltalix.common.CTermObject;
import taltalix.sessions.CTermSessTerminal;
import taltalix.utils.CBytesUtils;

/**
 * Owns the CConnServer used for writes and tracks the last send time and the bytes sent. All three
 * are reset by close().
 */
public class CTermConnSender extends CTermObject {
	private CConnServer   pConnServer   = null;

	/**
	 * Sending thread update Time at each string sent
	 * Allow knowing if user has activity or not
	 */
	private long          pTimeActivity = 0l;
	
	/** Sent size to client since CConnServer opening */
	private long          pSentSize     = 0;

	public CTermConnSender(CTermObject aObject, CConnServer aConnServer) throws Exception {
		super(aObject);
		pConnServer = aConnServer;
	}

	@Override
	protected void clearReferences() {
		super.clearReferences();
		pConnServer = null;
	}

	/**
	 * Close connection send/receive by closong socket and clean window references.<br>
	 * If abnormal session ending : -> never return null !!<br>
	 * If graceful ending, if asked, close socket<br>
	 * don't clean from session reference, some infos are needed to next reconnection<br>
	 * Can be called twice...
	 * @param aCloseSocket : ask function to close connection (from session and server side) 
	 */
	public CConnServer close(boolean aCloseSocket) {
		if (traceOn()) {
			traceBeginStep("Close VT client connexion - CloseSocket[" + aCloseSocket + "]");
			if (pConnServer != null && pConnServer.getInetAddress() != null) {
				traceWrite("IP [" + pConnServer.getInetAddress().getHostAddress() + "]");
			}
		}
		// The socket is ended only on request. Otherwise the connection stays open and is returned
		// to the caller.
		if (aCloseSocket) {
			// Closing connexion => reset all data used for connexion
			if (pConnServer != null) {
				traceWrite("Close socket");
				pConnServer.end();
			}
		}
		
		// Save connServer before emptying it
		CConnServer wConnServer = pConnServer;
		
		// Clean variables
		pConnServer   = null;
		// Counters restart from zero on every close. A second close finds pConnServer null and
		// returns null.
		pTimeActivity = 0l;
		pSentSize     = 0;

		if (traceOn()) {
			traceEndStep();
		}
		return aCloseSocket ? null : wConnServer;
	}

	public long getTimeActivity() {
		return pTimeActivity;
	}

	/**
	 * Update last activity time to current time
	 */
	protected void setTimeActivity() {
		pTimeActivity = System.currentTimeMillis();
	}

	/**
	 * Set lastActivity time to current time.<br>
	 */
	public void resetTimeActivity() {
		pTimeActivity = System.currentTimeMillis();
	}

	/**
	 * Return sending size to client since CConnServer opening.<br>
	 * @return
	 */
	public long getSentSize() {
		return pSentSize;
	}

	/**
	 * Update sending size to client.
	 * @param aSize - Size to add
	 */
	protected void setSentSize(int aSize) {
		pSentSize += aSize;
	}

	public CConnServer getConnServer() {
		return pConnServer;
	}

	/**
	 * Returns null for null or empty data, or when building the segment throws; sendStream then
	 * sends nothing.
	 */
	private CSegmentFlow newSegFlow(byte data[]) {
		try {
			if (data != null && data.length > 0) {
				return new CSegmentFlow(getITracer(), data);
			}
		} catch (Throwable t) {
			CTermSessTerminal sess = getCtx().getSessTerminal();
			if (sess != null) {
				sess.logActErr("VtSend", "Allocating segmentFlow", t);
			}
		}
		return null;
	}

	/**
	 * Send String to VT client, trace it (if to do !)
	 * "used" by all WTerm function
	 */
	public void sendStream(byte aBuffer[]) {
		try {
			// Send string to client
			CSegmentFlow seg = newSegFlow(aBuffer);
			// Nothing is sent and no activity is recorded for a null or empty buffer.
			if (seg != null) {
				if (pConnServer != null) {
					// Activity time and size are recorded before writeSegment, so they still count
					// if the write throws.
					setTimeActivity();
					setSentSize(seg.size());
					pConnServer.writeSegment(seg);
					if (traceOn()) {
						traceSending(seg.getStream());
					}
				} else {
					if (traceOn())
						traceWrite("sendStream - null ConnServer");
				}
			}
		} catch (Throwable t) {
			// Errors are logged, not rethrown, so callers cannot tell a send failed.
			logActErr("VtSend", "Send string to VT Client", t);
		}
	}

	
	public void logActErr(String method, String line, Throwable t) {
		// Does nothing when there is no context or no terminal session.
		if (getCtx() != null) {
			CTermSessTerminal sess = getCtx().getSessTerminal();
			if (sess != null) {
				sess.logActErr(method, line, t);
			}
		}
	}

	/**
	 * Send String to VT client, trace it (if to do !)
	 * "used" by all CTermScreenBase function
	 */
	public void sendString(String aData) {
		if (aData != null) {
			// A null string is ignored. Text is encoded with the configured write charset.
			sendStream(aData.getBytes(getVTConfig().getMiscCharSetWrite()));
		}
	}

	/**
	 * If tracing is on, send the sent buffer to trace.<br>
	 */
	private void traceSending(byte aByte[]) {
		try {
			if (!traceOn() || aByte == null) {
				return;
			}
			
			StringBuilder wTmp = new StringBuilder();
			for (int i=0;i<aByte.length;i++) 
				CBytesUtils.byte2StrBuf(aByte[i], false, wTmp);

			traceWrite("********** Send ************");

			traceWrite(wTmp.toString());
			traceWrite("********** Send ************");
		} catch (Exception c) {
			traceWrite("Trace SendString error", c);
		}
	}

}
