// Stand-in for the maker's X3 client library: a screen of a stacked window.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

/** A screen (SCRN, by NAM) and its blocks. */
public class CAdapiScreen extends CAdapiEntity {

  private final ArrayList<CAdapiDataSrc> pBlocks = new ArrayList<CAdapiDataSrc>();

  public CAdapiScreen(String aId, CStructIst aIst, String aFlags) {
    super(CAdapiEntityTyp.SCREEN, aId, aIst, aFlags);
  }

  public ArrayList<CAdapiDataSrc> getBlocks() {return pBlocks;}
}
