package taltalix.common;

/**
 * Interface de trace.
 */
public interface ITermTrace {

	/**
	 * @return true if the trace is active
	 */
	public boolean traceOn();
	
	/**
	 * Indicates the start of an operation (update the context).
	 */
	public void traceBeginStep(String aStep);
	
	/**
	 * Ends the most recently begun step and returns its name.
	 */
	public String traceEndStep();

	/**
	 * Write the string in the trace.
	 */
	public void traceWrite(String aString);

	/**
	 * Write the exception stack.
	 */
	public void traceWrite(Throwable e);

	/**
	 * Write the exception stack.
	 */
	public void traceWrite(String aMsg, Throwable e);

	/**
	 * Display the argument in the trace
	 */
	public void traceWriteTitle(String aString);
}
