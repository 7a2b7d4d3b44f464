// Stand-in for the maker's value formatter library: the "JAVA" formatter.
package com.ixvodex.x3.formater;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Dates and numbers with the user's regional settings (see IFormater for the formats). */
class CFormaterJava implements IFormater {
  static final int KIND = 1;

  private static final Pattern FMT_NUM = Pattern.compile("(\\d*)(?:\\.(\\d+))?N");

  private final boolean pValid;
  private String[] pMonths = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
  private int pDateOrder = 0;
  private String pDateSep = "/";
  private int pDatePivot = 1957;
  private String pDecimalSep = ".";
  private String pThousandSep = ",";
  private boolean pVOn = true;
  private boolean pZOn = true;

  CFormaterJava(boolean aValid) {
    pValid = aValid;
  }

  @Override
  public int getKind() {
    return KIND;
  }

  @Override
  public boolean isValid() {
    return pValid;
  }

  @Override
  public void setMonthList(String aMonths) {
    String[] wMonths = aMonths == null ? new String[0] : aMonths.split(";");
    if (wMonths.length == 12) pMonths = wMonths;
  }

  @Override
  public void setUserDateFormat(int aOrder, String aSep, int aPivot) {
    pDateOrder = aOrder;
    pDateSep = aSep;
    pDatePivot = aPivot;
  }

  @Override
  public void setUserDecimalSep(String aSep) {
    pDecimalSep = aSep;
  }

  @Override
  public void setUserThousandSep(String aSep) {
    pThousandSep = aSep;
  }

  @Override
  public void setVOn(boolean aOn) {
    pVOn = aOn;
  }

  @Override
  public void setZOn(boolean aOn) {
    pZOn = aOn;
  }

  @Override
  public String format(String aFmt, String aX3Value) {
    if (aFmt == null || aX3Value == null || aX3Value.isEmpty()) return aX3Value;
    if (aFmt.startsWith("D") && aX3Value.matches("\\d{8}")) {
      String wYear = aX3Value.substring(0, 4);
      int wMonth = Integer.parseInt(aX3Value.substring(4, 6));
      String wMonthStr = aFmt.startsWith("DM") && wMonth >= 1 && wMonth <= 12 ? pMonths[wMonth - 1] : aX3Value.substring(4, 6);
      return joinDate(aX3Value.substring(6, 8), wMonthStr, wYear);
    }
    Matcher wMatcher = FMT_NUM.matcher(aFmt);
    if (wMatcher.matches()) {
      try {
        BigDecimal wValue = new BigDecimal(aX3Value.trim());
        if (wValue.signum() == 0 && !pZOn) return "";
        int wDecimals = wMatcher.group(2) == null ? 0 : Integer.parseInt(wMatcher.group(2));
        String wText = wValue.setScale(wDecimals, RoundingMode.HALF_UP).abs().toPlainString();
        int wDot = wText.indexOf('.');
        String wInt = wDot < 0 ? wText : wText.substring(0, wDot);
        StringBuilder wSB = new StringBuilder();
        for (int xI = 0; xI < wInt.length(); xI++) {
          if (pVOn && xI > 0 && (wInt.length() - xI) % 3 == 0) wSB.append(pThousandSep);
          wSB.append(wInt.charAt(xI));
        }
        if (wDot >= 0) wSB.append(pDecimalSep).append(wText.substring(wDot + 1));
        return (wValue.signum() < 0 ? "-" : "") + wSB;
      } catch (NumberFormatException e) {
        return aX3Value;
      }
    }
    return aX3Value;
  }

  @Override
  public String unformat(String aFmt, String aText) {
    if (aFmt == null || aText == null) return aText;
    String wText = aText.trim();
    if (aFmt.startsWith("D")) {
      if (wText.isEmpty()) return "";
      String[] wParts = wText.split(Pattern.quote(pDateSep));
      if (wParts.length != 3) return null;
      String wDay = wParts[pDateOrder == 0 ? 0 : pDateOrder == 1 ? 1 : 2];
      String wMonth = wParts[pDateOrder == 1 ? 0 : 1];
      String wYear = wParts[pDateOrder == 2 ? 0 : 2];
      try {
        int wMonthNum = monthOf(wMonth);
        int wYearNum = Integer.parseInt(wYear);
        if (wYear.length() <= 2) {
          wYearNum += pDatePivot / 100 * 100;
          if (wYearNum < pDatePivot) wYearNum += 100;
        }
        int wDayNum = Integer.parseInt(wDay);
        if (wMonthNum < 1 || wMonthNum > 12 || wDayNum < 1 || wDayNum > 31) return null;
        return String.format("%04d%02d%02d", wYearNum, wMonthNum, wDayNum);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    if (FMT_NUM.matcher(aFmt).matches()) {
      if (wText.isEmpty()) return pZOn ? "0" : "";
      String wPlain = pThousandSep.isEmpty() ? wText : wText.replace(pThousandSep, "");
      wPlain = wPlain.replace(pDecimalSep, ".");
      try {
        return new BigDecimal(wPlain).toPlainString();
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return aText;
  }

  @Override
  public String toStringDescr() {
    return "Kind[JAVA] Valid[" + pValid + "] Months[" + String.join(";", pMonths) + "] DateOrder[" + pDateOrder
        + "] DateSep[" + pDateSep + "] Pivot[" + pDatePivot + "] DecimalSep[" + pDecimalSep + "] ThousandSep["
        + pThousandSep + "] V[" + pVOn + "] Z[" + pZOn + "]";
  }

  private String joinDate(String aDay, String aMonth, String aYear) {
    switch (pDateOrder) {
      case 1:  return aMonth + pDateSep + aDay + pDateSep + aYear;
      case 2:  return aYear + pDateSep + aMonth + pDateSep + aDay;
      default: return aDay + pDateSep + aMonth + pDateSep + aYear;
    }
  }

  /** Month number from digits or a month name. */
  private int monthOf(String aMonth) {
    for (int xI = 0; xI < pMonths.length; xI++) {
      if (pMonths[xI].equalsIgnoreCase(aMonth)) return xI + 1;
    }
    return Integer.parseInt(aMonth);
  }
}
