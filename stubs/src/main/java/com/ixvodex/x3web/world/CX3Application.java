// Stand-in for the maker's X3 world: an X3 application (solution, folder, server, runtime, ADAPI id).
package com.ixvodex.x3web.world;

/** An application of the X3 world; one folder on one server. */
public class CX3Application {
  private final String pId;
  private final CX3Ident pX3Solution;
  private final CX3Ident pAdapiApplication;
  private final CX3Folder pX3Folder;
  private final CX3Server pX3Server;
  private final CX3Runtime pX3MainRuntime;

  CX3Application(String aId, String aSolution, String aFolder, String aHost, String aAdapiId, String aRuntimeHost) {
    pId = aId;
    pX3Solution = new CX3Ident(aSolution);
    pAdapiApplication = new CX3Ident(aAdapiId);
    pX3Folder = new CX3Folder(aFolder, this);
    pX3Server = new CX3Server(aHost);
    pX3MainRuntime = aRuntimeHost == null || aRuntimeHost.isEmpty() ? null : new CX3Runtime(aRuntimeHost);
  }

  public String getId() {
    return pId;
  }

  public CX3Ident getX3Solution() {
    return pX3Solution;
  }

  public CX3Ident getAdapiApplication() {
    return pAdapiApplication;
  }

  public CX3Folder getX3Folder() {
    return pX3Folder;
  }

  public CX3Server getX3Server() {
    return pX3Server;
  }

  /** Null when the application names no runtime. */
  public CX3Runtime getX3MainRuntime() {
    return pX3MainRuntime;
  }
}
