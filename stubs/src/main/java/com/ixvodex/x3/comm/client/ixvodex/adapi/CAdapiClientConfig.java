// Stand-in for the maker's X3 client library: the settings of the client.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.Serializable;
import java.util.Properties;
import java.util.TreeSet;

/** Client settings: a copy of the Properties given, typed getters and setters. */
public class CAdapiClientConfig implements Serializable {

  private static final long serialVersionUID = 1L;

  private static final String SESSION_WEIGHT = "session.weight";
  private static final String SESSION_LANG = "session.language";

  private final Properties pParams = new Properties();

  public CAdapiClientConfig(ITracer aTracer, Properties aParams) throws CCommException {
    if (aParams != null) pParams.putAll(aParams);
  }

  /** True for true, yes, on or 1 */
  public boolean getBoolParam(String aKey) {
    String wValue = getStrParam(aKey);
    return wValue != null && ("true".equalsIgnoreCase(wValue) || "yes".equalsIgnoreCase(wValue)
        || "on".equalsIgnoreCase(wValue) || "1".equals(wValue));
  }

  /** The value, null if none */
  public String getStrParam(String aKey) {
    String wValue = pParams.getProperty(aKey);
    return wValue == null ? null : wValue.trim();
  }

  /** The value, 0 if none or not a number */
  public int getIntParam(String aKey) {
    try {
      return Integer.parseInt(getStrParam(aKey));
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  public void setBooleanParam(String aKey, boolean aValue) {
    setParam(aKey, String.valueOf(aValue));
  }

  public void setIntParam(String aKey, String aValue) {
    setParam(aKey, aValue);
  }

  /** @return the previous value */
  public String setParam(String aKey, String aValue) {
    return (String) pParams.setProperty(aKey, aValue == null ? "" : aValue);
  }

  public void setSessionWeight(int aWeight) {
    setParam(SESSION_WEIGHT, String.valueOf(aWeight));
  }

  public String getSessionLang() {
    return getStrParam(SESSION_LANG);
  }

  /** Every setting, key=value, sorted, separated by aSep */
  public String toStringDescrFull(String aSep) {
    StringBuilder wDescr = new StringBuilder();
    for (String xKey : new TreeSet<String>(pParams.stringPropertyNames()))
      wDescr.append(xKey).append('=').append(pParams.getProperty(xKey)).append(aSep);
    return wDescr.toString();
  }
}
