// Stand-in for the maker's communication library: the address (IST) of an X3 object.
package com.ixvodex.x3.comm.protocol;

/**
 * Screen, block, field and row of an X3 object, zero-based, -1 where not applicable. Text form
 * "s.b.f.i" (e.g. "1.0.2.-1" a list field, "1.1.2.5" a table cell), written by toString and read
 * by parse.
 */
public class CStructIst {
  private final int pScreen;
  private final int pBloc;
  private final int pField;
  private final int pIdx;

  public CStructIst(int aScreen, int aBloc, int aField, int aIdx) {
    pScreen = aScreen;
    pBloc = aBloc;
    pField = aField;
    pIdx = aIdx;
  }

  /** Reads the text form "s.b.f.i"; throws NumberFormatException on anything else. */
  public static CStructIst parse(String aText) {
    String[] wParts = aText.trim().split("\\.");
    if (wParts.length != 4) {
      throw new NumberFormatException("Bad IST [" + aText + "]");
    }
    return new CStructIst(Integer.parseInt(wParts[0]), Integer.parseInt(wParts[1]),
        Integer.parseInt(wParts[2]), Integer.parseInt(wParts[3]));
  }

  public String getAlphanumCodage() {
    return pScreen + "." + pBloc + "." + pField + "." + pIdx;
  }

  public int getScreenZeroBase() {
    return pScreen;
  }

  public int getBlocZeroBase() {
    return pBloc;
  }

  public int getFieldZeroBase() {
    return pField;
  }

  public int getIdxZeroBase() {
    return pIdx;
  }

  /** A table cell: a column and a row. */
  public boolean isCellIst() {
    return pField >= 0 && pIdx >= 0;
  }

  @Override
  public String toString() {
    return getAlphanumCodage();
  }
}
