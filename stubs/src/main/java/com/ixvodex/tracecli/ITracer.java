// Stand-in for the maker's trace client library: what a tracer offers to the code it traces.
package com.ixvodex.tracecli;

/** A trace output: lines are written when the tracer is on and the level passes its filter. */
public interface ITracer {
  /** True when on and aLevel is not above the tracer's level (1 = coarse, 9 = verbose). */
  boolean traceLevelFilter(int aLevel);

  /** True when the tracer is on, whatever the level. */
  boolean isTraceBufferOn();

  CTraceBuffer popTraceBuffer();

  void pushTraceBuffer(CTraceBuffer aTB);

  void trace(Object aSource, int aLevel, CTraceBuffer aTB);

  void trace(Object aSource, int aLevel, String aLine);

  void trace(Object aSource, String aLine);

  void trace(Object aSource, String aLine, Throwable aThrowable);

  void trace(Object aSource, Throwable aThrowable);

  void trace(String aLine);
}
