// Stand-in for the maker's trace client library: the tracer that writes nothing.
package com.ixvodex.tracecli;

/** Always off: the filter says no and every trace call is dropped. */
public class CTracerNull implements ITracer {
  private static final CTracerNull sInstance = new CTracerNull();

  public static CTracerNull getInstance() {
    return sInstance;
  }

  private CTracerNull() {
  }

  @Override
  public boolean traceLevelFilter(int aLevel) {
    return false;
  }

  @Override
  public boolean isTraceBufferOn() {
    return false;
  }

  @Override
  public CTraceBuffer popTraceBuffer() {
    return new CTraceBuffer();
  }

  @Override
  public void pushTraceBuffer(CTraceBuffer aTB) {
  }

  @Override
  public void trace(Object aSource, int aLevel, CTraceBuffer aTB) {
  }

  @Override
  public void trace(Object aSource, int aLevel, String aLine) {
  }

  @Override
  public void trace(Object aSource, String aLine) {
  }

  @Override
  public void trace(Object aSource, String aLine, Throwable aThrowable) {
  }

  @Override
  public void trace(Object aSource, Throwable aThrowable) {
  }

  @Override
  public void trace(String aLine) {
  }
}
