/*
 * Receives data from the connection server as both its segment listener and its exception
 * listener. Flow segments stamp an activity time and have their bytes appended to a private
 * CTermConnBuffer, which readers drain through getBuffer. CTermConnManager compares that time with
 * the sender's own to judge idleness. Exceptions are traced and then logged through the sender.
 */
package taltalix.connection;

import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.util.CCommException;

import taltalix.common.CTermObject;

public class CTermConnListener extends CTermObject implements ISegmentListner, IExceptionListner {
	/**
	 * One buffer per listener; push stops at the buffer's capacity, so bytes that arrive while it
	 * is full are dropped until a reader pops or removes data.
	 */
	private CTermConnBuffer						pBuffer						= new CTermConnBuffer();
	private CTermConnSender						pConnSender				= null;

	/**
	 * Listening thread update Time at each segment received
	 * Allow to know if connection is going on or not
	 */
	private long							pTimeActivity	= 0l;

	/** Received size on this socket, since CConnServer opening */
	private long							pReceivedSize	= 0;

	public CTermConnListener(CTermConnSender aConnSender) throws Exception {
		super(aConnSender);
		this.pConnSender = aConnSender;
	}

	public CTermConnBuffer getBuffer() {
		return pBuffer;
	}

	public CTermConnSender getConnSender() {
		return pConnSender;
	}

	public long getTimeActivity() {
		return pTimeActivity;
	}

	protected void setTimeActivity() {
		pTimeActivity = System.currentTimeMillis();
	}

	public void resetTimeActivity() {
		pTimeActivity = System.currentTimeMillis();
	}

	/**
	 * Adds to the running total rather than replacing it: calls with 10 then 5 leave 15.
	 */
	public void setReceivedSize(int aSize) {
		pReceivedSize += aSize;
	}

	public long getReceivedSize() {
		return pReceivedSize;
	}

	@Override
	public boolean listenException(Throwable t) {
		if (traceOn())
			traceWrite("Error Connection listener", t);
		// With a null sender the error is only traced, not logged.
		if (pConnSender != null) {
			pConnSender.logActErr("vtSocketThread", "listenException", t);
		}
		return true;
	}

	@Override
	public boolean listenSegment(CSegment aSegment) throws CCommException {
		// Only flow segments are consumed; any other kind returns false to report that it was not
		// handled.
		if (aSegment.isSegmentFlow()) {
			// The time is stamped before the push, so getTimeActivity reflects the last flow
			// segment received.
			setTimeActivity();
			// Add to Thread receive buffer
			getBuffer().push(aSegment.getStream());
			return true;
		}
		return false;
	}

	@Override
	public String whichListnerAmI() {
		return "CTermConnListener";
	}

}
