// Stand-in for the maker's value formatter library: formats X3 values for display and back.
package com.ixvodex.x3.formater;

/**
 * Formats by an X3 field format (FLD FMT):
 * "D..." a date, X3 value "YYYYMMDD" ("DM..." shows the month name);
 * "[n][.d]N" a number with d decimals, X3 value with '.' as decimal separator;
 * anything else is shown as it is.
 */
public interface IFormater {
  int getKind();

  boolean isValid();

  /** Twelve month names separated by ';'. */
  void setMonthList(String aMonths);

  /** Order 0 day/month/year, 1 month/day/year, 2 year/month/day; pivot year for 2-digit years. */
  void setUserDateFormat(int aOrder, String aSep, int aPivot);

  void setUserDecimalSep(String aSep);

  void setUserThousandSep(String aSep);

  /** Thousand separators shown. */
  void setVOn(boolean aOn);

  /** Zero shown as a number (otherwise empty). */
  void setZOn(boolean aOn);

  /** X3 value to the text shown. */
  String format(String aFmt, String aX3Value);

  /** Text typed to the X3 value; null when the text does not fit the format. */
  String unformat(String aFmt, String aText);

  String toStringDescr();
}
