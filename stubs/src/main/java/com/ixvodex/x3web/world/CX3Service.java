// Stand-in for the maker's X3 world: an X3 service (a port on a host) and the folders it serves.
package com.ixvodex.x3web.world;

import java.util.Hashtable;

/** A service port with its OS account and its folders by id. */
public class CX3Service {
  private final int pPortNum;
  private final String pOsUserId;
  private final String pOsPassword;
  private final Hashtable<String, CX3Folder> pFolders = new Hashtable<String, CX3Folder>();

  CX3Service(int aPortNum, String aOsUserId, String aOsPassword) {
    pPortNum = aPortNum;
    pOsUserId = aOsUserId;
    pOsPassword = aOsPassword;
  }

  void addFolder(CX3Folder aFolder) {
    pFolders.put(aFolder.getId(), aFolder);
  }

  /** Null when the service has no folder of that id. */
  public CX3Folder findFolder(String aId) {
    return pFolders.get(aId);
  }

  public int getPortNum() {
    return pPortNum;
  }

  public String getPortNumInString() {
    return String.valueOf(pPortNum);
  }

  public String getOsUserId() {
    return pOsUserId;
  }

  public String getOsPassword() {
    return pOsPassword;
  }
}
