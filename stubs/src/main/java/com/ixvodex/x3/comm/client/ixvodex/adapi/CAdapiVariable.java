// Stand-in for the maker's X3 client library: a field (variable) of a block or a row.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

/** A field of a list block or a cell of a row, with its X3 value. */
public class CAdapiVariable extends CAdapiEntity {

  private final int pIdx;
  private final String pValue;
  private final String pBrowserValue;
  private final String pTitle;
  private final String pStyle;
  /** Disabled local menu items (1-based), null if none */
  private final ArrayList<Integer> pDisabledChoices;
  private boolean pServerValueModified = true;

  public CAdapiVariable(String aId, CStructIst aIst, String aFlags, int aIdx, String aValue, String aBrowserValue,
      String aTitle, String aStyle, ArrayList<Integer> aDisabledChoices) {
    super(CAdapiEntityTyp.FIELD, aId, aIst, aFlags);
    pIdx = aIdx;
    pValue = aValue;
    pBrowserValue = aBrowserValue;
    pTitle = aTitle;
    pStyle = aStyle;
    pDisabledChoices = aDisabledChoices;
  }

  /** Position in the list block (FLD order) or column of the row, base one */
  public int getEntityIndexBaseOne() {return pIdx;}
  /** X3 value (a local menu: 1-based item) */
  public String getValue() {return pValue;}
  /** Value as shown (a local menu: the item text); the X3 value when the server gave none */
  public String getBrowserValue() {return pBrowserValue == null || pBrowserValue.length() == 0 ? pValue : pBrowserValue;}
  /** Column title */
  public String getTitle() {return pTitle;}
  /** Style sheet entry name (STX NAME), empty if none */
  public String getStyle() {return pStyle;}
  /** Disabled local menu items (1-based), null if none */
  public ArrayList<Integer> getDisabledChoices() {return pDisabledChoices;}
  public boolean isInputTypeCombo() {return hasFlag('C');}

  @Override
  public boolean hasServerValueModification() {return pServerValueModified;}
  public void razServerValueModified() {pServerValueModified = false;}

  @Override
  public String toStringDescr() {
    return super.toStringDescr() + " Idx=" + pIdx + " Value=" + pValue;
  }
}
