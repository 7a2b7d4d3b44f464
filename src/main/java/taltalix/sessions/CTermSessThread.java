/*
 * Runs a subclass's threadLoop on a named daemon thread tied to a session context, sleeping
 * between passes until the loop returns true, it throws, or threadEnd stops it. threadStart sets
 * the sleep time and priority and starts the thread. run calls threadRunBegin, the loop and
 * threadRunEnd in that order. threadEnd clears the volatile continue flag and waits up to five
 * seconds. Starts, stops and failures go to the session terminal's activity log when the context
 * has a terminal, and failures also go to the general log.
 */
package taltalix.sessions;

import com.ixvodex.util.CStringFacilities;

import taltalix.common.CTermContext;
import taltalix.common.CTermObject;

public abstract class CTermSessThread extends CTermObject implements Runnable {
	// MUST BE implemented in deriving class
	// Called by run inside its loop until it returns true or raises an exception
	protected abstract boolean threadLoop() throws Exception;


// Members
//=========================================================================================================
	private static final long THREAD_DEF_SLEEP_TIME = 10; // 10 milliseconds
	private static final long THREAD_JOIN_TIMEOUT = 5000; // 5 seconds
	/**
	 * Volatile so that a stop requested from another thread is seen at the run loop's next check.
	 */
	private volatile boolean pThreadContinue = true;
	private long pThreadSleepDuration = THREAD_DEF_SLEEP_TIME;
	private long pThreadStartRunning = 0;

	private Thread pThread;
	/**
	 * The logical name used in traces and activity entries; the Thread name wraps it with a prefix
	 * and a nanoTime suffix.
	 */
	private String pName = null;
	private Exception pStopException = null;

	private static final String THREAD_NAME_PREFIXE = "X3_CTermSessThread_";
//=========================================================================================================

	public CTermSessThread(final String aName, final CTermContext aContext) throws Exception {
		super(aContext);
		pThread = new Thread(this);
		pThread.setDaemon(true);
		pThread.setName(THREAD_NAME_PREFIXE + aName + '_' + System.nanoTime());
		pName = aName;
	}

	public CTermSessThread(final String aName, final CTermObject aObj) throws Exception {
		this(aName, aObj.getCtx());
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void clearReferences() {
		super.clearReferences();
		pThread = null;
		pStopException = null;
	}

	public Exception getStopException() {
		return pStopException;
	}

	public void threadRunEnd(final boolean aOk) {
		if (!aOk && getLog() != null) {
			// Joins the logical name and the thread name, e.g. "Error running
			// thread[Monitor]-[X3_CTermSessThread_Monitor_" followed by the nanoTime suffix and
			// "]".
			final String msg = "Error running thread[" + pName + "]-[" + pThread.getName() + "]";
			if (pStopException == null)
				getLog().logErr(this, msg, "No exception");
			else
				getLog().logErr(this, msg, pStopException);
			if (getCtx().getSessTerminal() != null)
				getCtx().getSessTerminal().logActErr("ThrdError", pName + ";" + pThread.getName() + ";" +
						(pStopException != null ? pStopException.getMessage() : "No exception"), null);
		}
		toConsole("threadRunEnd [" + getClassName() + "]");
	}

	public void threadRunBegin() throws Exception {
		toConsole("threadRunBegin [" + getClassName() + "]");
	}

	public void threadStart() throws Exception {
		threadStart(THREAD_DEF_SLEEP_TIME, Thread.NORM_PRIORITY);
	}

	/**
	 * Starting twice throws IllegalThreadStateException, which is reported with errPost rather
	 * than rethrown.
	 */
	public void threadStart(final long aSleepTime, final int aPriority) throws Exception {
		if (traceOn())
			traceWrite("Start session thread " + pName + " - Sleep=" + aSleepTime + " ms" + " - Priority="
					+ aPriority);
		try {
			threadSetSleepDuration(aSleepTime);
			pThread.setPriority(aPriority);
			pThread.start();
			if (getCtx() != null && getCtx().getSessTerminal() != null)
				getCtx().getSessTerminal().logActInfo("ThrdStart", pName + ";" + "Sleep(" + aSleepTime + ");"
						+ pThread.getName());
		} catch (IllegalThreadStateException e) {
			errPost("Error starting terminal thread [" + "IllegalThreadStateException" + "]");
		}
	}

	@Override
	public void run() {
		boolean wRanOk = false;
		pThreadStartRunning = System.currentTimeMillis();
		try {
			threadRunBegin();
			while (threadContinue()) {
				// A true return ends the loop at the next check without a sleep. A false return
				// sleeps pThreadSleepDuration ms first.
				if (threadLoop())
					threadStop();
				else
					threadSleep();
			}
			// Reached only when the loop exits without an exception; otherwise threadRunEnd logs
			// the failure.
			wRanOk = true;
		} catch (final Exception e) {
			pStopException = e;
			threadStop(e);
		}
		threadRunEnd(wRanOk);
	}

	/**
	 * Logs the exception with the session id to the log and the trace, then stops the thread the
	 * same way as a normal request.
	 */
	protected synchronized void threadStop(final Exception e) {
		if (getLog() != null)
			getLog().logLine(this, "TERMINAL MONITOR EXEPTION - SESSID=" + getSessionId(), e);
		if (traceOn())
			traceWrite("TERMINAL MONITOR EXEPTION - SESSID=" + getSessionId(), e);
		threadStop();
	}

	protected synchronized void threadStop() {
		if (pThreadContinue) {
			if (traceOn()) {
				traceWrite("Stop session thread " + pName + " - Elapsed time=" + threadDurationStr());
			}
			pThreadContinue = false;
		}
		// Sits outside the flag check, so every call writes a ThrdStop activity entry, even when
		// the thread was already stopped.
		if (getCtx() != null && getCtx().getSessTerminal() != null)
			getCtx().getSessTerminal().logActInfo("ThrdStop", pName + ";" + pThread.getName());
	}

	public void threadEnd() {
		if (traceOn())
			traceBeginStep("Close session thread [" + getClassName() + "]");
		if (threadContinue()) {
			threadStop();
		}
		// The join is bounded by THREAD_JOIN_TIMEOUT, and this returns after 5000 ms even if the
		// thread is still running.
		if (threadIsAlive()) {
			threadJoin(THREAD_JOIN_TIMEOUT);
		}
		if (traceOn()) {
			traceEndStep();
		}
	}

	public Thread thread() {
		return pThread;
	}

	public String threadName() {
		return pName;
	}

	public boolean threadIsAlive() {
		return pThread.isAlive();
	}

	protected long threadStartTime() {
		return pThreadStartRunning;
	}

	protected long threadDuration() {
		return pThreadStartRunning != 0 ? System.currentTimeMillis() - pThreadStartRunning : 0;
	}

	protected String threadDurationStr() {
		return CStringFacilities.time2StringJJJHHMMSSmmm(threadDuration());
	}

	protected void threadSetSleepDuration(final long aSleepDuration) {
		pThreadSleepDuration = aSleepDuration;
	}

	/**
	 * Protected, so subclasses can also read the flag.
	 */
	protected boolean threadContinue() {
		return pThreadContinue;
	}

	private void threadJoin(final long aTimeOut) {
		if (traceOn())
			traceWrite("Wait for thread end - Timeout=" + aTimeOut);
		try {
			if (threadIsAlive())
				pThread.join(aTimeOut);
		} catch (final InterruptedException e) {
			if (traceOn()) {
				traceWrite("Thread Interrupted", e);
			}
		}
	}

	private void threadSleep() {
		try {
			// An interruption ends the sleep early and is ignored, and the loop then rechecks the
			// flag.
			Thread.sleep(pThreadSleepDuration);
		} catch (final Exception e) {
		}
	}

}
