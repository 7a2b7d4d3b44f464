// Stand-in for the maker's X3 world: the host of an X3 application server.
package com.ixvodex.x3web.world;

/** A host. */
public class CX3Server {
  private final String pHostName;

  CX3Server(String aHostName) {
    pHostName = aHostName;
  }

  public String getHostName() {
    return pHostName;
  }
}
