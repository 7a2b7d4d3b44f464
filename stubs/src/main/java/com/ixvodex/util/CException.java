// Stand-in for the maker's util library: exceptions rendered as text.
package com.ixvodex.util;

public class CException {
  private CException() {
  }

  /** The exception and its causes, one per line. */
  public static String eInString(Throwable aThrowable) {
    StringBuilder wSB = new StringBuilder();
    for (Throwable wT = aThrowable; wT != null; wT = wT.getCause()) {
      if (wSB.length() > 0) {
        wSB.append("\nCaused by: ");
      }
      wSB.append(wT);
    }
    return wSB.toString();
  }

  /** The exception and its stack frames, separated by aSep. */
  public static String eStackInString(Throwable aThrowable, char aSep) {
    if (aThrowable == null) {
      return "";
    }
    StringBuilder wSB = new StringBuilder(String.valueOf(aThrowable));
    for (StackTraceElement xElmt : aThrowable.getStackTrace()) {
      wSB.append(aSep).append("\tat ").append(xElmt);
    }
    if (aThrowable.getCause() != null) {
      wSB.append(aSep).append("Caused by: ").append(eStackInString(aThrowable.getCause(), aSep));
    }
    return wSB.toString();
  }
}
