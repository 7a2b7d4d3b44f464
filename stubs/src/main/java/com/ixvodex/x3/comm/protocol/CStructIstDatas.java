// Stand-in for the maker's communication library: the data carried by an action sent to X3.
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;

/**
 * Data of an action. Text form, written by toString: the edited value as the
 * caller built it ("0^" = no value, "1^<value>" = a typed value), or "k<kind>:<value>" for a coded
 * answer such as a message box answer (kind 46).
 */
public class CStructIstDatas {
  private static final String NULL_DATAS = "0^";

  private static final CStructIstDatas sNull = new CStructIstDatas(NULL_DATAS);

  /** 0 for an edited value. */
  private final int pKind;
  private final String pValue;

  private CStructIstDatas(String aEdited) {
    pKind = 0;
    pValue = aEdited;
  }

  public CStructIstDatas(ITracer aTracer, int aKind, int aValue) {
    pKind = aKind;
    pValue = String.valueOf(aValue);
  }

  public static CStructIstDatas buildEditedIstDatas(ITracer aTracer, String aEdited, EFormatKind aKind) {
    return new CStructIstDatas(aEdited == null ? NULL_DATAS : aEdited);
  }

  public static CStructIstDatas getIstDatasNull() {
    return sNull;
  }

  @Override
  public String toString() {
    return pKind == 0 ? pValue : "k" + pKind + ":" + pValue;
  }
}
