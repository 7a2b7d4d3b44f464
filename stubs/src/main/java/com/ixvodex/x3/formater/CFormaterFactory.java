// Stand-in for the maker's value formatter library: builds a formatter of a kind.
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.ITracer;

/** Only the "JAVA" kind exists; any other kind gives a formatter that is not valid. */
public class CFormaterFactory {
  private static final String KIND_JAVA = "JAVA";

  public static IFormater newFormater(ITracer aTracer, String aKind) {
    return new CFormaterJava(KIND_JAVA.equalsIgnoreCase(aKind));
  }
}
