// Stand-in for the maker's util library: string formatting, descriptions and time strings.
package com.ixvodex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CStringFacilities {
  private CStringFacilities() {
  }

  /** Each %s of aFormat takes the next parameter; extra %s stay as they are. */
  public static String sprintf(String aFormat, String... aParams) {
    if (aFormat == null) {
      return "null";
    }
    StringBuilder wSB = new StringBuilder();
    int wPos = 0;
    int wIdx = 0;
    int wFound;
    while (wIdx < aParams.length && (wFound = aFormat.indexOf("%s", wPos)) != -1) {
      wSB.append(aFormat, wPos, wFound).append(aParams[wIdx++]);
      wPos = wFound + 2;
    }
    return wSB.append(aFormat.substring(wPos)).toString();
  }

  public static String toStringDescr(String aLabel, String aValue) {
    return aLabel + "=[" + aValue + "]";
  }

  public static String toStringDescr(String aLabel, boolean aValue) {
    return toStringDescr(aLabel, String.valueOf(aValue));
  }

  public static String toStringDescr(String aLabel, int aValue) {
    return toStringDescr(aLabel, String.valueOf(aValue));
  }

  /** Appends " label=[value]". */
  public static StringBuilder addInStringDescr(StringBuilder aSB, String aLabel, String aValue) {
    if (aSB.length() > 0) {
      aSB.append(' ');
    }
    return aSB.append(toStringDescr(aLabel, aValue));
  }

  public static StringBuilder addInStringDescr(StringBuilder aSB, String aLabel, int aValue) {
    return addInStringDescr(aSB, aLabel, String.valueOf(aValue));
  }

  /** The class name without its package. */
  public static String getClasseName(Class<?> aClass) {
    return aClass.getSimpleName();
  }

  /** Date of the time stamp: yyyyMMdd. */
  public static String time2StringAAAAMMJJ(long aTime) {
    return new SimpleDateFormat("yyyyMMdd").format(new Date(aTime));
  }

  /** Hour of the time stamp: HH:mm:ss. */
  public static String time2StringHHMMSS(long aTime) {
    return new SimpleDateFormat("HH:mm:ss").format(new Date(aTime));
  }

  /** A duration in ms as days, hours, minutes, seconds and ms: "DDD HH:MM:SS.mmm". */
  public static String time2StringJJJHHMMSSmmm(long aDuration) {
    long wSec = aDuration / 1000;
    return String.format("%03d %02d:%02d:%02d.%03d", wSec / 86400, (wSec / 3600) % 24, (wSec / 60) % 60, wSec % 60, aDuration % 1000);
  }

  /** A duration in ms as minutes, seconds and ms: "MM:SS.mmm" (minutes may pass 59). */
  public static String time2StringMMSSmmm(long aDuration) {
    long wSec = aDuration / 1000;
    return String.format("%02d:%02d.%03d", wSec / 60, wSec % 60, aDuration % 1000);
  }
}
