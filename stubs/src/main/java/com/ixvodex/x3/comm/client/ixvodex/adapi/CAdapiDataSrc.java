// Stand-in for the maker's X3 client library: a block (data source) of a screen.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

/** A block: its fields (list block) or its rows (table block), and the title line of the columns. */
public class CAdapiDataSrc extends CAdapiEntity {

  private final ArrayList<CAdapiVariable> pVars = new ArrayList<CAdapiVariable>();
  private final ArrayList<CAdapiDataSrcLine> pRows = new ArrayList<CAdapiDataSrcLine>();
  private CAdapiDataSrcLine pEntrySup = null;

  public CAdapiDataSrc(String aId, CStructIst aIst, String aFlags) {
    super(CAdapiEntityTyp.BLOC, aId, aIst, aFlags);
  }

  /** True: the rows sent replace all the rows shown */
  public boolean mustSendImageCopyToBrowser() {return hasFlag('I');}
  public boolean isComplementaryLoading() {return hasFlag('C');}
  /** Title line (column titles), null if none */
  public CAdapiDataSrcLine getEntrySup() {return pEntrySup;}
  public void setEntrySup(CAdapiDataSrcLine aLine) {pEntrySup = aLine;}
  /** Fields of a list block */
  public ArrayList<CAdapiVariable> getVars() {return pVars;}
  /** Rows of a table block */
  public ArrayList<CAdapiDataSrcLine> getRows() {return pRows;}

  @Override
  public String toStringDescr() {
    return super.toStringDescr() + " NbVar=" + pVars.size() + " NbRow=" + pRows.size();
  }
}
