// Stand-in for the maker's tester library: an error of a console tester.
package com.ixvodex.util.tester;

public class CTesterException extends Exception {
  private static final long serialVersionUID = 1L;

  /** aCode is not kept: nothing reads it. */
  public CTesterException(int aCode, String aMessage) {
    super(aMessage);
  }
}
