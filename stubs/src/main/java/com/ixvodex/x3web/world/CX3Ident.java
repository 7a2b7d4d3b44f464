// Stand-in for the maker's X3 world: an item of the X3 world known by its id (solution, ADAPI application).
package com.ixvodex.x3web.world;

/** Equal when the ids are equal. */
public class CX3Ident {
  private final String pId;

  CX3Ident(String aId) {
    pId = aId;
  }

  public String getId() {
    return pId;
  }

  @Override
  public boolean equals(Object aObj) {
    return aObj instanceof CX3Ident && pId.equals(((CX3Ident) aObj).pId);
  }

  @Override
  public int hashCode() {
    return pId.hashCode();
  }
}
