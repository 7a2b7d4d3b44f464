package taltalix.common;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileText;

/**
 * Class extension of CTermTrace. Allows you to trace in a file
 */
public class CTermTraceFile extends CTermTrace {
	private CXFileText	pFile		= null;
	private String		pFilePath	= null;
	
	public CTermTraceFile (final ITracer aTrace, final String aFilePath) {
		super(aTrace);
		pFilePath = aFilePath;
	}
	
	public void setTraceOn(final boolean aTraceOn) {
		// Forced, so the file trace works even when the tracer is a CTracerNull.
		this.setTraceOn(aTraceOn, true);
	}
	
	/**
	 * Close the file. Errors are ignored.
	 */
	protected void traceClose() {
		try {
			super.traceClose();
			if (pFile != null) pFile.close();
		} catch (final Throwable e) {}
	}
	
	/**
	 * Open the file for the trace. On error, the file and its path are reset.
	 * @param aFilePath Name of the trace file. If [null] no file is opened.
	 */
	protected void traceOpen(final String aFilePath) {
		try {
			// Any previous file is closed first. "CLOSE trace" goes into it while pTraceOn is
			// still set.
			traceClose(); 
			if (aFilePath != null) {
				pFilePath = aFilePath;
				pFile = new CXFileText(aFilePath);
				pFile.openWrite();
				// The header is written only once the file is open, so it lands in the file.
				super.traceOpen();
			}
		} catch (final Throwable e) {
			// Once the path is cleared, later opens do nothing until a new path is given. pTraceOn
			// is not reset here.
			pFile	  = null;
			pFilePath = null;
		}
	}
	
	/**
	 * Open the trace file at the current path
	 */
	protected void traceOpen() {
		traceOpen(pFilePath); 
	}

	
	/**
	 * Write in the tracer not conditional
	 */
	public void writeLine(final String aStr) {
		try {
			// Each line goes to the tracer, when it is on, and also to the file.
			super.writeLine(aStr);
			if (pFile != null) pFile.writeLine(aStr);
		} catch (final Throwable e) {}
	}
}
