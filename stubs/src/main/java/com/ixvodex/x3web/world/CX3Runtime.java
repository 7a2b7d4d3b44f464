// Stand-in for the maker's X3 world: the main runtime of an X3 application.
package com.ixvodex.x3web.world;

/** The host of a runtime. */
public class CX3Runtime {
  private final String pHost;

  CX3Runtime(String aHost) {
    pHost = aHost;
  }

  public String getHost() {
    return pHost;
  }
}
