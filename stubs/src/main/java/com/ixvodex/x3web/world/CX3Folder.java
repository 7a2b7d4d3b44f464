// Stand-in for the maker's X3 world: an X3 folder of an application.
package com.ixvodex.x3web.world;

/** A folder and the application it belongs to. */
public class CX3Folder {
  private final String pId;
  private final CX3Application pX3Application;

  CX3Folder(String aId, CX3Application aX3Application) {
    pId = aId;
    pX3Application = aX3Application;
  }

  public String getId() {
    return pId;
  }

  public CX3Application getX3Application() {
    return pX3Application;
  }
}
