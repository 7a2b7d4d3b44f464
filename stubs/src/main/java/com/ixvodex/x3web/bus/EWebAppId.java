// Stand-in for the maker's web application bus: the identifiers of the web applications.
package com.ixvodex.x3web.bus;

/** A web application and the name of its directory under TOOLS. */
public enum EWebAppId {
  TERMSERVER("TALTALIX");

  private final String pTOOLSSubDirName;

  EWebAppId(String aTOOLSSubDirName) {
    pTOOLSSubDirName = aTOOLSSubDirName;
  }

  public String getTOOLSSubDirName() {
    return pTOOLSSubDirName;
  }
}
