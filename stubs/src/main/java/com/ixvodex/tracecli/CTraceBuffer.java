// Stand-in for the maker's trace client library: a reusable text buffer for one trace line.
package com.ixvodex.tracecli;

import com.ixvodex.util.CXStringUtils;

import java.util.Arrays;

/** Text of one trace line, built with label=[value] pairs. */
public class CTraceBuffer {
  private final StringBuilder pSB = new StringBuilder(128);

  public CTraceBuffer append(String aText) {
    pSB.append(aText);
    return this;
  }

  public CTraceBuffer appendConstructorName() {
    pSB.append("<init>");
    return this;
  }

  public CTraceBuffer appendMethodName(String aName) {
    pSB.append(aName).append("()");
    return this;
  }

  public CTraceBuffer appendDescr(String aLabel, String[] aValues) {
    return appendValue(aLabel, aValues == null ? "null" : String.join(",", Arrays.asList(aValues)));
  }

  public CTraceBuffer appendDescr(String aLabel, Throwable aThrowable) {
    return appendValue(aLabel, CXStringUtils.getExceptionStack(aThrowable));
  }

  public CTraceBuffer appendDescr(String aLabel, boolean aValue) {
    return appendValue(aLabel, String.valueOf(aValue));
  }

  public CTraceBuffer appendDescr(String aLabel, double aValue) {
    return appendValue(aLabel, String.valueOf(aValue));
  }

  public CTraceBuffer appendDescr(String aLabel, int aValue) {
    return appendValue(aLabel, String.valueOf(aValue));
  }

  public CTraceBuffer appendDescr(String aLabel, long aValue) {
    return appendValue(aLabel, String.valueOf(aValue));
  }

  private CTraceBuffer appendValue(String aLabel, String aValue) {
    if (pSB.length() > 0) {
      pSB.append(' ');
    }
    pSB.append(aLabel).append("=[").append(aValue).append(']');
    return this;
  }

  public CTraceBuffer delete() {
    pSB.setLength(0);
    return this;
  }

  @Override
  public String toString() {
    return pSB.toString();
  }
}
