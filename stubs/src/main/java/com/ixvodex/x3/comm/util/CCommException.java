// Stand-in for the maker's communication library: an exception carrying a reason code.
package com.ixvodex.x3.comm.util;

/** Exception of the communication layer; the reason code is named by whyToString. */
public class CCommException extends Exception {
  private static final long serialVersionUID = 1L;

  private final int pWhy;

  public CCommException(int aWhy) {
    this(aWhy, null, null);
  }

  public CCommException(int aWhy, String aMsg) {
    this(aWhy, null, aMsg);
  }

  public CCommException(int aWhy, Throwable aCause) {
    this(aWhy, aCause, null);
  }

  public CCommException(int aWhy, Throwable aCause, String aMsg) {
    super(aMsg, aCause);
    pWhy = aWhy;
  }

  /** Name of a reason code; subclasses name their own codes. */
  public String whyToString(int aWhy) {
    return "ERR_" + aWhy;
  }

  @Override
  public String getMessage() {
    String wMsg = super.getMessage();
    if (wMsg == null && getCause() != null) {
      wMsg = getCause().toString();
    }
    return whyToString(pWhy) + (wMsg == null ? "" : " - " + wMsg);
  }
}
