/*
 * Watches a terminal session on a low-priority thread and, while the session is active, probes the
 * client socket once the connection has been idle for the test period. A failed probe logs the
 * closure and pushes a session-disconnect event through the context's events manager. The
 * constructor starts the thread, taking the sleep time and test period from the configuration.
 */
package taltalix.sessions;

import taltalix.connection.CTermConnManager;

public class CTermSessMonitor extends CTermSessThread {
	/**
	 * One below normal priority, so the monitor runs below normal-priority threads.
	 */
	private static final int MONITOR_PRIORITY = Thread.NORM_PRIORITY - 1;

	private int pTestSocketPeriod;
	private CTermSessTerminal pSessTerminal = null;

	public CTermSessMonitor(final CTermSessTerminal aSess) throws Exception {
		super("Monitor", aSess);
		if (traceOn())
			traceBeginStep("New session monitor");
		pSessTerminal = aSess;
		pTestSocketPeriod = getConfig().getSessionTestDelay();
		long wSleepTime = getConfig().getSessMonitorSleepTime();
		// The thread starts here and threadLoop may run at once, which is why pSessTerminal and
		// pTestSocketPeriod are set before this call.
		threadStart(wSleepTime, MONITOR_PRIORITY);
		if (traceOn()) {
			traceWrite("SleepTime=[" + wSleepTime + "] ms" + " - TestSocketPeriod[" + pTestSocketPeriod + "] ms");
			traceEndStep();
		}
	}

	@Override
	public void clearReferences() {
		super.clearReferences();
		pSessTerminal = null;
	}

	@Override
	protected boolean threadLoop() throws Exception {
		if (pSessTerminal.statusIsActive()) {
			CTermConnManager wConMgr = pSessTerminal.getConnectionMgr();
			// A time activity of 0 skips the probe. checkSocket is called only when no activity
			// has been seen within the last pTestSocketPeriod ms.
			if (wConMgr != null
				&& wConMgr.getTimeActivity() != 0
				&& !wConMgr.hasActivitySince(pTestSocketPeriod))
				if (!wConMgr.checkSocket())
					closeSessionSocketClosed();
		}
		// Always false, so the monitor runs until threadEnd or an exception stops it.
		return false;
	}

	@Override
	public void threadEnd() {
		super.threadEnd();
		// Drops references only after the stop request and the bounded join.
		clearReferences();
	}

	private void closeSessionSocketClosed() {
		if (getCtx() != null && getCtx().getSessTerminal() != null)
			getCtx().getSessTerminal().logActInfo("Monitor", "VT client socket closed;" + pTestSocketPeriod + "ms");
		if (traceOn())
			traceWrite("No response from socket - Set session pending");
		sendSessionDisconnect("Socket closed. No reply.");
	}

	private void sendSessionDisconnect(final String aReason) {
		getCtx().getEventsMgr().pushSessionDisconnectEvent(aReason);
	}
}
