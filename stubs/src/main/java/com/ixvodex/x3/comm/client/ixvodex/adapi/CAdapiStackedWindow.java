// Stand-in for the maker's X3 client library: a window of the X3 window stack.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import java.util.ArrayList;

/** An X3 window (FENT id, _CHOOSE or _SELBOX), its description time stamp and its screens. */
public class CAdapiStackedWindow extends CAdapiEntity {

  private final long pTimeStampMilliSec;
  private final ArrayList<CAdapiScreen> pScreens = new ArrayList<CAdapiScreen>();

  public CAdapiStackedWindow(String aId, long aTimeStampMilliSec) {
    super(CAdapiEntityTyp.WINDOW, aId, null, "");
    pTimeStampMilliSec = aTimeStampMilliSec;
  }

  public long getTimeStampMilliSec() {return pTimeStampMilliSec;}
  public ArrayList<CAdapiScreen> getScreens() {return pScreens;}
}
