/*
 * Tracks one session's lifecycle state as an index from 0 to 6 with a matching label, along with
 * the time of the last change. setStatus clamps the new value, stamps the time, traces the old and
 * new labels and asks the sessions manager to refresh. The isStatus methods compare under the same
 * lock.
 */
package taltalix.sessions;

import taltalix.common.CTermObject;

public class CTermSessStatus extends CTermObject {
	public static final int STATUS_INIT = 0;
	private static final String LABEL_INIT = "Init";
	public static final int STATUS_WAIT_ACTIVE = 1;
	private static final String LABEL_WAIT_ACTIVE = "WaitActive";
	public static final int STATUS_ACTIVE = 2;
	private static final String LABEL_ACTIVE = "Active";
	public static final int STATUS_WAIT_PENDING = 3;
	private static final String LABEL_WAIT_PENDING = "WaitPending";
	public static final int STATUS_PENDING = 4;
	private static final String LABEL_PENDING = "Pending";
	public static final int STATUS_WAIT_CLOSE = 5;
	private static final String LABEL_WAIT_CLOSE = "WaitClose";
	public static final int STATUS_CLOSE = 6;
	private static final String LABEL_CLOSE = "Close";
	/**
	 * Ordered so that each STATUS_ constant is its own index into this array.
	 */
	private static final String[] STATUS_LABELS = { LABEL_INIT, LABEL_WAIT_ACTIVE, LABEL_ACTIVE,
			LABEL_WAIT_PENDING, LABEL_PENDING, LABEL_WAIT_CLOSE, LABEL_CLOSE };
	private static final int STATUS_SIZE = STATUS_LABELS.length;

	private int pStatus = STATUS_INIT;
	private long pTime = System.currentTimeMillis();
	private String pSessId = null;

	public CTermSessStatus(final CTermSessTerminal aCreator) {
		super(aCreator, true);
		// The session id is read once at creation and used in trace lines.
		pSessId = getCtx().getSessionId();
	}

	public String getStatusLabel() {
		return getStatusLabel(pStatus);
	}

	public synchronized boolean isStatusWaitActive() {
		return pStatus == STATUS_WAIT_ACTIVE;
	}

	public synchronized boolean isStatusActive() {
		return pStatus == STATUS_ACTIVE;
	}

	public synchronized boolean isStatusWaitPending() {
		return pStatus == STATUS_WAIT_PENDING;
	}

	public synchronized boolean isStatusPending() {
		return pStatus == STATUS_PENDING;
	}

	public synchronized boolean isStatusWaitClose() {
		return pStatus == STATUS_WAIT_CLOSE;
	}

	public synchronized boolean isStatusClose() {
		return pStatus == STATUS_CLOSE;
	}

	public long getTime() {
		return pTime;
	}

	public int getIndex() {
		return pStatus;
	}

	public synchronized void setStatus(final int aStatus) {
		// The old label is read before the assignment so that the trace shows the transition.
		final String wOldStatus = STATUS_LABELS[pStatus];
		// Out-of-range values are clamped: 9 becomes STATUS_CLOSE (6) and -1 becomes STATUS_INIT
		// (0).
		pStatus = aStatus < STATUS_INIT ? STATUS_INIT : aStatus > STATUS_CLOSE ? STATUS_CLOSE : aStatus;
		pTime = System.currentTimeMillis();
		if (traceOn())
			traceWrite("SetStatus  - Session[" + pSessId + "] - Old[" + wOldStatus + "] - New[" + getStatusLabel()
					+ "]");
		// Posted on every call, even when the status did not change.
		getCtx().getSessionsManager().sessionEvtHandlerRefreshPost();
	}

	public static int[] getStatusArray() {
		// Returns a new zero-filled array with one slot per status index (7).
		return new int[STATUS_SIZE];
	}

	public static String getStatusLabel(final int idx) {
		// Returns "??" for any index outside 0..6 instead of throwing.
		return idx >= 0 && idx < STATUS_SIZE ? STATUS_LABELS[idx] : "??";
	}
}
