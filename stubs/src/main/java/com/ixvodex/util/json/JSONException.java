// Stand-in for the maker's json library: a JSON syntax or access error.
package com.ixvodex.util.json;

public class JSONException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public JSONException(String aMessage, Throwable aCause) {
    super(aMessage, aCause);
  }
}
