// Stand-in for the maker's trace client library: a named trace channel of a trace client.
package com.ixvodex.tracecli;

import com.ixvodex.util.CXStringUtils;

/** Writes its lines through its client's connection when open, on, and the level passes. */
public class CTraceCliChanel implements ITracer {
  private final CTraceCli pCli;
  private final String pName;
  private volatile int pLevel;
  private volatile boolean pOpened;

  CTraceCliChanel(CTraceCli aCli, boolean aOn, String aName, int aLevel) {
    pCli = aCli;
    pOpened = aOn;
    pName = aName;
    pLevel = aLevel;
  }

  void setLevel(int aLevel) {
    pLevel = aLevel;
  }

  void setOpened(boolean aOpened) {
    pOpened = aOpened;
  }

  @Override
  public boolean traceLevelFilter(int aLevel) {
    return isTraceBufferOn() && aLevel <= pLevel;
  }

  @Override
  public boolean isTraceBufferOn() {
    return pOpened && pCli.isTraceOn();
  }

  @Override
  public CTraceBuffer popTraceBuffer() {
    return new CTraceBuffer();
  }

  @Override
  public void pushTraceBuffer(CTraceBuffer aTB) {
    aTB.delete();
  }

  @Override
  public void trace(Object aSource, int aLevel, CTraceBuffer aTB) {
    if (traceLevelFilter(aLevel)) {
      write(aSource, aTB.toString());
    }
  }

  @Override
  public void trace(Object aSource, int aLevel, String aLine) {
    if (traceLevelFilter(aLevel)) {
      write(aSource, aLine);
    }
  }

  @Override
  public void trace(Object aSource, String aLine) {
    if (isTraceBufferOn()) {
      write(aSource, aLine);
    }
  }

  @Override
  public void trace(Object aSource, String aLine, Throwable aThrowable) {
    if (isTraceBufferOn()) {
      write(aSource, aLine + '\n' + CXStringUtils.getExceptionStack(aThrowable));
    }
  }

  @Override
  public void trace(Object aSource, Throwable aThrowable) {
    if (isTraceBufferOn()) {
      write(aSource, CXStringUtils.getExceptionStack(aThrowable));
    }
  }

  @Override
  public void trace(String aLine) {
    if (isTraceBufferOn()) {
      pCli.send(pName, aLine);
    }
  }

  private void write(Object aSource, String aLine) {
    String wSrc = aSource == null ? "" : (aSource instanceof Class ? ((Class<?>) aSource) : aSource.getClass()).getSimpleName();
    pCli.send(pName, wSrc + ' ' + aLine);
  }

  @Override
  public String toString() {
    return "Chanel=[" + pName + "] Level=[" + pLevel + "] Opened=[" + pOpened + "]";
  }
}
