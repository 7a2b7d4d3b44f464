// Stand-in for the maker's X3 client library: a row of a table block.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

/** A row of a block (or its title line): movement, zero-based index and cells in column order. */
public class CAdapiDataSrcLine extends CAdapiEntity {

  private final CAdapiDataSrc pDataSrc;
  private final char pMvt;
  private final int pIdx;
  private final ArrayList<CAdapiVariable> pVars = new ArrayList<CAdapiVariable>();

  public CAdapiDataSrcLine(CAdapiDataSrc aDataSrc, CStructIst aIst, char aMvt, int aIdx, String aFlags) {
    super(CAdapiEntityTyp.ROW, String.valueOf(aIdx), aIst, aFlags);
    pDataSrc = aDataSrc;
    pMvt = aMvt;
    pIdx = aIdx;
  }

  public CAdapiDataSrc getDataSrc() {return pDataSrc;}
  /** Movement: A/I added, D deleted, M modified, N fetched */
  public char getMvt() {return pMvt;}
  public String getMvtInString() {return String.valueOf(pMvt);}
  public int getLocalIndex() {return pIdx;}
  public String getLocalIndexBaseOneInString() {return String.valueOf(pIdx + 1);}
  public int getNbVar() {return pVars.size();}
  public CAdapiVariable getVarbyIndex(int aIdx) {return pVars.get(aIdx);}
  public boolean isModifiedState() {return true;}
  public boolean isStateSelected() {return hasFlag('S');}

  /** Cells in column order */
  public ArrayList<CAdapiVariable> getVars() {return pVars;}

  @Override
  public String toStringDescr() {
    return super.toStringDescr() + " Mvt=" + pMvt + " NbVar=" + pVars.size();
  }
}
