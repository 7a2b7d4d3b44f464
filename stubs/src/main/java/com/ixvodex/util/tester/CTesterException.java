// Stand-in for the maker's tester library: an error of a console tester, with a code.
package com.ixvodex.util.tester;

public class CTesterException extends Exception {
  private static final long serialVersionUID = 1L;

  private final int pCode;

  public CTesterException(int aCode, String aMessage) {
    super(aMessage);
    pCode = aCode;
  }

  public int getCode() {
    return pCode;
  }
}
