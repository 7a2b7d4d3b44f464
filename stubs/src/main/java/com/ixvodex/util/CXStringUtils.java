// Stand-in for the maker's util library: string helpers (trim, pad, cut, parse).
package com.ixvodex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CXStringUtils {
  private CXStringUtils() {
  }

  /** The full stack trace as printed by printStackTrace. */
  public static String getExceptionStack(Throwable aThrowable) {
    StringWriter wSW = new StringWriter();
    if (aThrowable != null) {
      aThrowable.printStackTrace(new PrintWriter(wSW));
    }
    return wSW.toString();
  }

  /** aSize copies of aChar ("" when aSize < 1). */
  public static String strFromChar(char aChar, int aSize) {
    return aSize < 1 ? "" : String.valueOf(aChar).repeat(aSize);
  }

  /** Left-justified on aSize characters: cut, or filled on the right. */
  public static String strAdjustLeft(String aStr, int aSize, char aFillChar) {
    String wStr = aStr == null ? "" : aStr;
    return wStr.length() >= aSize ? wStr.substring(0, Math.max(aSize, 0)) : wStr + strFromChar(aFillChar, aSize - wStr.length());
  }

  /** Right-justified on aSize characters: cut, or filled on the left. */
  public static String strAdjustRight(String aStr, int aSize, char aFillChar) {
    String wStr = aStr == null ? "" : aStr;
    return wStr.length() >= aSize ? wStr.substring(0, Math.max(aSize, 0)) : strFromChar(aFillChar, aSize - wStr.length()) + wStr;
  }

  public static String strAdjustRight(long aValue, int aSize) {
    return strAdjustRight(String.valueOf(aValue), aSize, ' ');
  }

  /** Removes white space and control characters at both ends; null gives "". */
  public static String strFullTrim(String aStr) {
    return aStr == null ? "" : aStr.strip().trim();
  }

  /** Removes every character of aChars at both ends; null gives "". */
  public static String strFullTrim(String aStr, String aChars) {
    if (aStr == null) {
      return "";
    }
    int wBegin = 0;
    int wEnd = aStr.length();
    while (wBegin < wEnd && aChars.indexOf(aStr.charAt(wBegin)) != -1) {
      wBegin++;
    }
    while (wEnd > wBegin && aChars.indexOf(aStr.charAt(wEnd - 1)) != -1) {
      wEnd--;
    }
    return aStr.substring(wBegin, wEnd);
  }

  public static boolean strIsInt(String aStr) {
    try {
      Integer.parseInt(aStr);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static int strToInt(String aStr, int aDefValue) {
    try {
      return Integer.parseInt(strFullTrim(aStr));
    } catch (NumberFormatException e) {
      return aDefValue;
    }
  }

  /** The part before the first aSep; the whole string when aSep is absent. */
  public static String strLeft(String aStr, String aSep) {
    int wIdx = aStr.indexOf(aSep);
    return wIdx == -1 ? aStr : aStr.substring(0, wIdx);
  }

  public static String strLeft(String aStr, char aSep) {
    return strLeft(aStr, String.valueOf(aSep));
  }

  /** The part after the first aSep; "" when aSep is absent. */
  public static String strRight(String aStr, String aSep) {
    int wIdx = aStr.indexOf(aSep);
    return wIdx == -1 ? "" : aStr.substring(wIdx + aSep.length());
  }

  public static String strRight(String aStr, char aSep) {
    return strRight(aStr, String.valueOf(aSep));
  }
}
