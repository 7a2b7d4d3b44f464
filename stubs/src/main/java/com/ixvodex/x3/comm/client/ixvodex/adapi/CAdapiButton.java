// Stand-in for the maker's X3 client library: a button modified by X3.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

/** A button of the X3 window: id (the BOU NAC), enabled state and label (empty keeps the caption). */
public class CAdapiButton {

  private final int pId;
  private final boolean pEnable;
  private final String pLibelle;

  public CAdapiButton(int aId, boolean aEnable, String aLibelle) {
    pId = aId;
    pEnable = aEnable;
    pLibelle = aLibelle;
  }

  public int getId() {return pId;}
  public boolean getEnable() {return pEnable;}
  public String getLibelle() {return pLibelle;}
}
