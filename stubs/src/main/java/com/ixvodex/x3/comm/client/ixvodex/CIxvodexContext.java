// Stand-in for the maker's X3 client library: the connection settings of an X3 session.
package com.ixvodex.x3.comm.client.ixvodex;

/** Server address, folder, user, password and language of an X3 session. */
public class CIxvodexContext {

  private String pServerHostname = "";
  private int pServerPort = 0;
  private String pX3ServerAppliHostname = "";
  private String pX3Folder = "";
  private String pUserId = "";
  private String pPassword = "";
  private String pOSUserId = "";
  private String pLanguage = "";
  private String pX3Profil = "";
  private String pX3Date = "";
  private int pX3SessionWeight = 0;

  public void setServerHostname(String aHost) {pServerHostname = aHost;}
  public void setServerPort(int aPort) {pServerPort = aPort;}
  public void setX3ServerAppliHostname(String aHost) {pX3ServerAppliHostname = aHost;}
  public void setX3Folder(String aFolder) {pX3Folder = aFolder;}
  public void setUserId(String aUserId) {pUserId = aUserId;}
  /** A null password is kept as "" */
  public void setPassword(String aPassword) {pPassword = aPassword == null ? "" : aPassword;}
  public void setOSUserId(String aUserId) {pOSUserId = aUserId;}
  /** Not kept: nothing reads it */
  public void setOSPassword(String aPassword) {}
  public void setLanguage(String aLanguage) {pLanguage = aLanguage;}
  public void setX3Profil(String aProfil) {pX3Profil = aProfil;}
  public void setX3Date(String aDate) {pX3Date = aDate;}
  public void setX3SessionWeight(int aWeight) {pX3SessionWeight = aWeight;}

  public String getServerHostname() {return pServerHostname;}
  public int getX3ServerPort() {return pServerPort;}
  public String getX3Folder() {return pX3Folder;}
  public String getUserId() {return pUserId;}
  public String getX3UserId() {return pUserId;}
  /** The password sent to X3 (the stand-in sends it as given) */
  public String getX3Password() {return pPassword;}
  public String getLanguage() {return pLanguage;}
  /** Language of the X3 descriptions (FENT/PROF) */
  public String getX3Language() {return pLanguage;}
  public String getX3Profil() {return pX3Profil;}

  public String toStringDescr(String aSep) {
    return "Host=" + pServerHostname + aSep + "Port=" + pServerPort + aSep + "AppliHost=" + pX3ServerAppliHostname
        + aSep + "Folder=" + pX3Folder + aSep + "User=" + pUserId + aSep + "OSUser=" + pOSUserId
        + aSep + "Lang=" + pLanguage + aSep + "Profil=" + pX3Profil + aSep + "Date=" + pX3Date
        + aSep + "Weight=" + pX3SessionWeight;
  }
}
