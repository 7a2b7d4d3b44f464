// Stand-in for the maker's servlet library: helpers for the servlets' log lines.
package com.ixvodex.x3web.servlet;

/** Lines framing the start and the end of a step in a servlet log. */
public class CServletFacilities {

  public static String buildLigneBegin(String aTitle) {
    return "----- BEGIN " + aTitle + " -----";
  }

  public static String buildLigneEnd(String aTitle) {
    return "----- END " + aTitle + " -----";
  }
}
