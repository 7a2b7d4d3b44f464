// Stand-in for the maker's X3 client library: a description that can't be had.
package com.ixvodex.x3.comm.client.ixvodex.wincache;

/** A window, profile or style description that can't be had; the code (40 = can't get the resource) is not kept. */
public class CDescrException extends Exception {

  private static final long serialVersionUID = 1L;

  public CDescrException(int aCode, String aMsg) {
    super(aMsg);
  }

  public CDescrException(int aCode, Throwable aCause) {
    super(aCause);
  }

  public CDescrException(int aCode, Throwable aCause, String aMsg) {
    super(aMsg, aCause);
  }
}
