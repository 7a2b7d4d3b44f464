// Stand-in for the maker's util library: a Properties with typed getters.
package com.ixvodex.util;

import com.ixvodex.tracecli.ITracer;

import java.util.Properties;

/** Getters read through getParam, so a subclass may rework the raw value. */
public class CConfig extends Properties {
  private static final long serialVersionUID = 1L;

  public CConfig(ITracer aTracer) {
  }

  /** The value, or null when absent. */
  public String getParam(String aKey) {
    return getProperty(aKey);
  }

  public String getStrParam(String aKey) {
    return getParam(aKey);
  }

  /** 0 when absent or not a number. */
  public int getIntParam(String aKey) {
    return getIntParam(aKey, 0);
  }

  public int getIntParam(String aKey, int aDefValue) {
    try {
      return Integer.parseInt(getParam(aKey).trim());
    } catch (RuntimeException e) {
      return aDefValue;
    }
  }

  public long getLongParam(String aKey, long aDefValue) {
    try {
      return Long.parseLong(getParam(aKey).trim());
    } catch (RuntimeException e) {
      return aDefValue;
    }
  }

  /** True for true, yes, on or 1 (any case); false otherwise or when absent. */
  public boolean getBoolParam(String aKey) {
    String wValue = getParam(aKey);
    if (wValue == null) {
      return false;
    }
    wValue = wValue.trim().toLowerCase();
    return wValue.equals("true") || wValue.equals("yes") || wValue.equals("on") || wValue.equals("1");
  }
}
