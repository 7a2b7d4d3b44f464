package taltalix.connection;

import com.ixvodex.x3.comm.protocol.CConnServer;

import taltalix.common.CTermObject;
import taltalix.screens.CTermScrnOutputBuffer;

/**
 * Class used to Send or Receive data from socket.<br>
 * It is extended from CTermConnSender
 */
public class CTermConnManager extends CTermConnSender {
	private CTermConnListener pConnListener = null;

	public CTermConnManager(CTermObject aFather, CConnServer aConnServer) throws Exception {
		super(aFather, aConnServer);
	}

	@Override
	protected void clearReferences() {
		super.clearReferences();
		pConnListener = null;
	}

	/**
	 * Close connection send/receive by closong socket and clean window references.<br>
	 * If abnormal session ending : -> never return null !!<br>
	 * If graceful ending, if asked, close socket<br>
	 * don't clean from session reference, some infos are needed to next reconnection<br>
	 * Can be called twice...
	 */
	@Override
	public CConnServer close(boolean aCloseSocket) {
		// Order matters: super.close() resets the sender counters and the server reference. The
		// listener reference is cleared afterwards, so getReceivedSize() returns 0 once closed.
		if (traceOn()) {
			String wMsg = "Close connection manager - CloseSocket[" + aCloseSocket + "]";
			traceBeginStep(wMsg);
			toConsole(wMsg);
		}

		// Close socket
		CConnServer wConnServer = super.close(aCloseSocket);

		// Reset event listener
		if (getCtx().getEventsMgr() != null) {
			getCtx().getEventsMgr().razEvtCnxListener();
		}

		pConnListener = null;

		if (traceOn()) 
			traceEndStep();
		// Clear reference
		clearReferences();
		// When the socket was ended, null is returned. Otherwise the still-open CConnServer is
		// handed back for reuse on the next connection.
		return aCloseSocket ? null : wConnServer;

	}

	/**
	 * Method called to check socket connection, if buffer nor null and null
	 * it will check this
	 * @return
	 */
	public boolean checkSocket() {
		// Returns false after close, since getConnServer() is then null.
		return getConnServer() != null && getConnServer().checkSocket(getVTConfig().getMiscCheckSocket());
	}

	/**
	 * Send a message data stream with sessionEnd
	 * (Used to reconnect if session already exist, or to send messages)<br>
	 * @param aMessage - null if nothing to display
	 */
	public void sendSessionUserMessage(String aMessage) {
		// If exist, send a sessionEnd
		if (checkSocket()) {
			CTermScrnOutputBuffer wBuf = new CTermScrnOutputBuffer();
			// A null message is replaced by "" so a session end is still sent.
			if (aMessage != null)
				wBuf.appendSessionEnd(aMessage);
			else
				wBuf.appendSessionEnd("");
			sendString(wBuf.toString());
		}
	}

	public void setConnListener(CTermConnListener aListener) {
		if (aListener != null) {
			pConnListener = aListener;
			// Needs an open connection: getConnServer() is null after close.
			getConnServer().pushSegmentListner(aListener);
			getConnServer().pushExceptionListner(aListener);
		}
	}

	public CTermConnSender getConnSender() {
		return this;
	}

	public long getReceivedSize() {
		return pConnListener == null ? 0 : pConnListener.getReceivedSize();
	}

	public String getReceivedSizeStr() {
		return String.valueOf(getReceivedSize());
	}

	public long getSentSize() {
		return super.getSentSize();
	}

	public String getSentSizeStr() {
		return String.valueOf(getSentSize());
	}

	public long getTimeActivity() {
		long wListenerTime = pConnListener == null ? 0 : pConnListener.getTimeActivity();
		long wSenderTime = super.getTimeActivity();
		// Takes the later of the two timestamps, where 0 means never set. With sender 1000 and
		// listener 1500, the result is 1500.
		return wSenderTime > wListenerTime ? wSenderTime : wListenerTime;
	}

	public boolean hasActivitySince(long aDuration) {
		// With aDuration 60000 and the last activity 30 s ago, this is true. With no activity at
		// all (0), the difference equals the current epoch time, so it is false for any realistic
		// duration.
		return (System.currentTimeMillis() - getTimeActivity()) < aDuration;
	}

	/**
	 * Set lastActivity time of listener and sender to current time.<br>
	 */
	public void resetActivity() {
		if (pConnListener != null)
			pConnListener.resetTimeActivity();
		super.resetTimeActivity();
	}

	/**
	 * Return IP address of connexion
	 */
	public String getIPAddress() {
		// Needs an open connection, as getConnServer() is null after close.
		return getConnServer().getInetAddress().getHostAddress();
	}

	/**
	 * Send a report request script, needed to know which features are available
	 */
	public void sendAskForVtReport() {
		sendString(CTermScrnOutputBuffer.vtConfigGetReportSeq());
	}
}
