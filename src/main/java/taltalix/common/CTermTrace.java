/*
 * Writes indented, time-stamped step traces through an ITracer, with an on/off switch that
 * subclasses can force on. Each line starts with the milliseconds since the last open,
 * right-justified to six characters, then an indent that grows by two spaces per traceBeginStep
 * and shrinks per traceEndStep; a stack keeps the open step names. Output goes only through
 * writeLine, which also needs the tracer to have been found real at the last setTraceOn, so
 * nothing is written until setTraceOn is called.
 */
package taltalix.common;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDateTime;
import com.ixvodex.util.CXStringUtils;

import java.util.Stack;
import java.util.StringTokenizer;

public class CTermTrace implements ITermTrace {
	protected static final char		CHAR_TITLE			= '*';
	/**
	 * Width of the dash prefix on continuation lines, matching the six-character elapsed-time
	 * column.
	 */
	protected static final int		HEADER_LINE			= 6;
	private static final String		LOG_INDENT			= "  ";
	/**
	 * A banner of 100 asterisks used by traceWriteTitle.
	 */
	protected static final String	STR_TITLE			= CXStringUtils.strFromChar(CHAR_TITLE, 100);
	/**
	 * Starts as a single space and gains LOG_INDENT for each open step.
	 */
	private StringBuilder			pIndentStr			= null;
	private Stack<String>			pStackIndent		= new Stack<>();
 	private long					pStartTime			= 0;
	private ITracer					pITracer			= null;
	/**
	 * Cached result of tracerIsOn, refreshed only by setTraceOn; writeLine checks it.
	 */
	private boolean					pITracerIsOn		= false;
	private boolean					pTraceOn			= false;

	/**
	 * Constructor.
	 */
	public CTermTrace(final ITracer aTracer) {
		reset(true);
		// A null tracer is replaced by the null tracer, but pITracerIsOn stays false until
		// setTraceOn.
		pITracer = aTracer == null ? CTracerNull.getInstance() : aTracer;
	}

	/**
	 * Reset the string identification for the indentation for each step
	 */
	protected void reset(final boolean aResetTime) {
		pIndentStr = new StringBuilder(" ");
		pStackIndent.clear();
		if (aResetTime) {
			pStartTime = System.currentTimeMillis();
		}
	}

	public ITracer getITracer() {
		return pITracer;
	}

	/**
	 * Turn on/off the trace.
	 */
	public void setTraceOn(final boolean aTraceOn) {
		setTraceOn(aTraceOn, false);
	}
	
	/**
	 * Turn on/off the trace.
	 * @param aTraceOn
	 * @param aForce If is true, then the tracer is opened even if the ITracer instance is a Null type 
	 */
	protected void setTraceOn(final boolean aTraceOn, final boolean aForce) {
		boolean   wTraceOn		= false;
		
		// ITracer Null/Off or Real
		pITracerIsOn   		= this.tracerIsOn();
		// With a null tracer and aForce false, tracing stays off; with aForce true it turns on
		// even though writeLine skips the tracer, leaving output to a subclass's writeLine.
		wTraceOn            = aTraceOn && (aForce || pITracerIsOn);

		// The close line is written while pTraceOn is still true, since traceWrite checks it;
		// switching on again while already on reruns traceOpen, which resets the clock and
		// indentation.
		if (pTraceOn && !wTraceOn) traceClose();
		pTraceOn = wTraceOn;
		if (pTraceOn) traceOpen();
	}
	
	protected boolean tracerIsOn() {
		return (pITracer != null && !(pITracer instanceof CTracerNull));
	}
	
	/**
	 * Specify the Tracer Out used.
	 * @param aTracer Tracer used 
	 */
	public void setITracer(final ITracer aTracer, final boolean aTraceOn) {
		if (aTracer == null)	pITracer = CTracerNull.getInstance();
		else					pITracer = aTracer;
		this.setTraceOn(aTraceOn);
	}

	/**
	 * Write the trace header. This method can be overridden.
	 */
	protected void traceWriteFirstLine() {
		traceWrite("Open trace");
		traceWrite("DateTime : " + CXDateTime.time2StrJJMMAAAA('/') + " - " + CXDateTime.time2StrHHMMSS(':'));
		traceWrite("java.version : " + System.getProperty("java.version"));
		traceWrite("java.home : " + System.getProperty("java.home"));
		traceWrite("--------------------------------------------------------------------\n");
	}

	/**
	 * @return the number of milliseconds elapsed since the trace start time.
	 */
	public long getElaspeTime() //
	{
		return System.currentTimeMillis() - pStartTime;
	}

	/**
	 * @return the number of milliseconds, justified right, elapsed since the trace start time.
	 */
	public String getElaspeTimeStr() //
	{
		return CXStringUtils.strAdjustRight(getElaspeTime(), 6);
	}

	public String getElaspeTimeHHMMSS() //
	{
		return CStringFacilities.time2StringMMSSmmm(getElaspeTime());
	}

	/**
	 * Write in the tracer not conditional
	 */
	public void writeLine(final String aStr) {
		// Gated only by the cached tracer state, not by pTraceOn.
		if (pITracer != null && pITracerIsOn) pITracer.trace(aStr);
	}

	/**
	 * @see taltalix.common.ITermTrace#traceOn()
	 */
	public boolean traceOn() {
		return pTraceOn;
	}

	/**
	 * Open the trace
	 */
	protected void traceOpen() {
		reset(true);
		traceWriteFirstLine();
		traceWrite("ITracerIsOn="+pITracerIsOn);
		
	}

	/**
	 * Close the trace
	 */
	protected void traceClose() {
		traceWrite("CLOSE trace");
	}

	public void traceBeginStep(final String aStep) {
		if (pTraceOn) {
			traceWrite("Begin " + aStep);
			pStackIndent.push(aStep);
			// Nothing is pushed while tracing is off, so a later traceEndStep has no step to
			// close.
			pIndentStr.append(LOG_INDENT);
		}
	}

	public String traceEndStep() {
		if (pTraceOn) {
			if (!pStackIndent.isEmpty()) {
				final String wStep = pStackIndent.pop();
				// Removes at most two characters, so a balanced begin and end returns the indent
				// to the single space.
				pIndentStr.delete(0, Math.min(pIndentStr.length(), LOG_INDENT.length()));
				traceWrite("End " + wStep);
				return wStep;
			} else {
				// An unmatched end clears indentation but keeps the clock and returns "".
				reset(false);
			}
		}
		return "";
	}

	public void traceWrite(final String aString) {
		try {
			if (pTraceOn && aString != null) {
				if (aString.indexOf('\n') == -1 && aString.indexOf('\r') == -1) {
					writeLine(getElaspeTimeStr() + pIndentStr + aString);
				} else {
					// StringTokenizer drops empty tokens, so "a\r\n\r\nb" writes the elapsed time,
					// indent and "a", then six dashes, indent and "b".
					final StringTokenizer wSt = new StringTokenizer(aString, "\n\r");
					int wCpt = 0;
					while (wSt.hasMoreTokens()) {
						String wTmp;
						if (wCpt == 0)	wTmp = getElaspeTimeStr() + pIndentStr;
						else			wTmp = CXStringUtils.strFromChar('-', CTermTrace.HEADER_LINE) + pIndentStr;
						writeLine(wTmp + wSt.nextToken());
						wCpt++;
					}
				}
			}
		} catch (final Throwable e) {
			// Any failure turns tracing off without writing the close line.
			System.out.print("TRAECWRITE FAILED - CLOSE TRACE");
			pTraceOn = false;
		}
	}

	/**
	 * @see taltalix.common.ITermTrace#traceWrite(java.lang.Throwable)
	 */
	public void traceWrite(final Throwable e) {
		this.traceWrite(null, e);
	}

	public void traceWrite(String aMsg, final Throwable e) { //
		// e must not be null, since its class name is read before anything else.
		this.traceWriteTitle("JAVA EXCEPTION - " + e.getClass().getName());
		if (aMsg != null) {
			this.traceWrite(aMsg);
		}
		// A CTermException supplies its own stack text; other throwables use the generic stack
		// formatter.
		if (e instanceof CTermException) {
			this.traceWrite(e.getMessage());
			this.traceWrite("\r\nEXCEPTION STACK\r\n");
			this.traceWrite(((CTermException)e).getExceptionStack());
		} else {
			this.traceWrite(e.getMessage());
			this.traceWrite("\r\nEXCEPTION STACK\r\n");
			this.traceWrite(CXStringUtils.getExceptionStack(e));
		}
	}
	
	/**
	 * @see taltalix.common.ITermTrace#traceWriteTitle(java.lang.String)
	 */
	public void traceWriteTitle(final String aString) {
		try {
			if (pTraceOn) {
				// Writes a blank line, the stars, "* text", the stars and a blank line; failures
				// are ignored.
				writeLine("");
				writeLine(STR_TITLE);
				if (aString != null)
					writeLine("* " + aString);
				writeLine(STR_TITLE);
				writeLine("");
			}
		} catch (final Throwable e) {}
	}
}
