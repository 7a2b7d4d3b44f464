/*
 * Runs a subclass's threadLoop over and over on its own daemon thread, sleeping between passes,
 * until the loop reports completion, throws, or another thread asks it to stop. threadStart sets
 * the sleep time and priority and starts the thread. run then calls threadRunBegin, the loop and
 * threadRunEnd in that order, and threadEnd stops the thread and waits a bounded time for it to
 * finish. The volatile pThreadContinue flag is the stop signal shared between the worker and
 * callers, and threadStop clears it under the object lock. A failure is kept in pStopException and
 * reported to the logger and, when the session manager has one, to its activity logger.
 */
package taltalix.server;

import com.ixvodex.util.CStringFacilities;

public abstract class CTermSrvThread extends CTermSrvObject implements Runnable {
	// MUST BE implemented in deriving class
	// Called by run inside its loop until it returns true or raises an exception
	protected abstract boolean threadLoop() throws Exception;

// Members
//=========================================================================================================

	private static final long THREAD_DEF_SLEEP_TIME = 10;
	private static final long THREAD_JOIN_TIMEOUT = 5000;
	/**
	 * Volatile so that a threadStop call from another thread is seen by the run loop at its next
	 * check.
	 */
	private volatile boolean pThreadContinue = true;
	private long pThreadSleepDuration = THREAD_DEF_SLEEP_TIME;
	/**
	 * Stays 0 until run begins, so threadDuration reports 0 for a thread that has not started yet.
	 */
	private long pThreadStartRunning = 0;

	private Thread pThread;
	private Exception pStopException = null;

	private static final String THREAD_NAME_PREFIXE = "X3_CTermSrvThread_";
//=========================================================================================================

	public CTermSrvThread(final CTermSrvManager aMgr, final String aName) throws Exception {
		super(aMgr, aName);
		// The daemon thread does not keep the JVM alive, and the nanoTime suffix gives each
		// instance its own thread name.
		pThread = new Thread(this);
		pThread.setDaemon(true);
		pThread.setName(THREAD_NAME_PREFIXE + System.nanoTime());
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

	/**
	 * Logs only when the run failed (aOk false), falling back to "No exception" when no exception
	 * was recorded. The console line is written in every case.
	 */
	public void threadRunEnd(final boolean aOk) {
		if (!aOk && getLogger() != null) {
			String msg = "Error running thread;" + getClass().getSimpleName();
			if (pThread != null)
				msg = msg + ";" + pThread.getName();
			if (pStopException == null)
				getLogger().logErr(this, msg, "No exception");
			else
				getLogger().logErr(this, msg, pStopException);
			if (getSessMgr() != null && getSessMgr().hasActivityLogger())
				getSessMgr().getActivityLogger().logError(this, getId(),
					"ThreadError;" + msg + ";" + (pStopException != null ? pStopException.getMessage() : "No exception"));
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
	 * A Thread can be started only once, so a second call throws IllegalThreadStateException,
	 * which is reported through errPost instead of propagating.
	 */
	public void threadStart(final long aSleepTime, final int aPriority) throws Exception {
		if (traceOn())
			traceWrite("Start thread [" + getId() + "] - Sleep=" + aSleepTime + " ms - Priority=" + aPriority);
		try {
			threadSetSleepDuration(aSleepTime);
			pThread.setPriority(aPriority);
			pThread.start();
			if (getSessMgr() != null && getSessMgr().hasActivityLogger())
				getSessMgr().getActivityLogger().logInfo(this, getId(),
					"ThreadStart;" + getClass().getSimpleName() + ";Sleep(" + aSleepTime + ")");
		} catch (IllegalThreadStateException e) {
			errPost("Error starting thread [" + getId() + "] - Exception[IllegalThreadStateException]");
		}
	}

	@Override
	public void run() {
		boolean wRanOk = false;
		pThreadStartRunning = System.currentTimeMillis();
		try {
			threadRunBegin();
			// A true return from threadLoop clears the flag, so the loop exits at the next check
			// without sleeping. A false return sleeps pThreadSleepDuration ms before the next
			// pass.
			while (threadContinue())
				if (threadLoop())
					threadStop();
				else
					threadSleep();
			// Set only when the loop exits normally, so an exception from threadRunBegin or
			// threadLoop makes threadRunEnd log an error.
			wRanOk = true;
		} catch (Exception e) {
			pStopException = e;
			threadStop(e);
		}
		threadRunEnd(wRanOk);
	}

	protected synchronized void threadStop(final Exception e) {
		if (traceOn())
			traceWrite("THREAD [" + getId().toUpperCase() + "] EXEPTION", e);
		threadStop();
	}

	/**
	 * Only the first call traces, clears the flag and logs. Later calls find the flag already
	 * false and do nothing.
	 */
	protected synchronized void threadStop() {
		if (pThreadContinue) {
			if (traceOn())
				traceWrite("Stop thread [" + getId() + "] - Elapsed time=" + threadDurationStr());
			pThreadContinue = false;
			if (getSessMgr() != null && getSessMgr().hasActivityLogger())
				getSessMgr().getActivityLogger().logInfo(this, getId(), "ThreadStop;" + getClass().getSimpleName());
		}
	}

	/**
	 * Waits at most THREAD_JOIN_TIMEOUT (5000 ms) for the worker, and returns even if the worker
	 * is still running after that.
	 */
	public void threadEnd() {
		if (traceOn())
			traceWrite("Begin close thread [" + getId() + "] - [" + getClassName() + "]");
		if (threadContinue())
			threadStop();
		if (threadIsAlive())
			threadJoin(THREAD_JOIN_TIMEOUT);
		if (traceOn())
			traceWrite("End close thread [" + getId() + "] - [" + getClassName() + "]");
	}

	public Thread thread() {
		return pThread;
	}

	public String threadName() {
		return getId();
	}

	public boolean threadIsAlive() {
		return pThread.isAlive();
	}

	protected long threadStartTime() {
		return pThreadStartRunning;
	}

	protected long threadDuration() {
		return pThreadStartRunning != 0 ? System.currentTimeMillis() - pThreadStartRunning
			: 0;
	}

	protected String threadDurationStr() {
		return CStringFacilities.time2StringJJJHHMMSSmmm(threadDuration());
	}

	protected void threadSetSleepDuration(final long aSleepDuration) {
		pThreadSleepDuration = aSleepDuration;
	}

	private boolean threadContinue() {
		return pThreadContinue;
	}

	private void threadJoin(final long aTimeOut) {
		if (traceOn())
			traceWrite("Wait for thread end - Timeout=" + aTimeOut);
		try {
			if (threadIsAlive())
				pThread.join(aTimeOut);
		} catch (InterruptedException e) {
			if (traceOn())
				traceWrite("Thread Interrupted", e);
		}
	}

	private void threadSleep() {
		try {
			// An interruption cuts the sleep short and is ignored, so the loop simply checks the
			// flag again.
			Thread.sleep(pThreadSleepDuration);
		} catch (Exception e) {}
	}
}
