// Stand-in for the maker's X3 client library: base of the data entities of a reply.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3.comm.protocol.CStructIst;

/** An X3 object of a reply: kind, id, address (IST) and flags. Every entity sent by the server is modified. */
public class CAdapiEntity {

  private final CAdapiEntityTyp pTyp;
  private final String pId;
  private final CStructIst pIst;
  /** Flag letters of the wire (G = GUI modified, ...) */
  private final String pFlags;

  protected CAdapiEntity(CAdapiEntityTyp aTyp, String aId, CStructIst aIst, String aFlags) {
    pTyp = aTyp;
    pId = aId;
    pIst = aIst;
    pFlags = aFlags == null ? "" : aFlags;
  }

  public CAdapiEntityTyp getEntityTyp() {return pTyp;}
  public String getId() {return pId;}
  public CStructIst getAdxIst() {return pIst;}
  public boolean hasModifications() {return true;}
  public boolean hasServerValueModification() {return true;}
  public boolean hasGuiModModifications() {return hasFlag('G');}

  /** True if the wire flags hold the letter */
  protected boolean hasFlag(char aFlag) {return pFlags.indexOf(aFlag) >= 0;}

  public String toStringDescr() {
    return pTyp + "[" + pId + "] Ist=" + (pIst == null ? "" : pIst.getAlphanumCodage()) + " Flags=" + pFlags;
  }
}
