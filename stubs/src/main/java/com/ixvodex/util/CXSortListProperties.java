// Stand-in for the maker's util library: the entries of a Properties as a sorted list.
package com.ixvodex.util;

import java.util.Map;
import java.util.Properties;

/**
 * Sorted on the key or on the value (as strings); with aCodeComplete, equal ones are ordered by
 * the other part.
 */
public class CXSortListProperties extends CXSortList<Map.Entry<Object, Object>> {
  private static final long serialVersionUID = 1L;

  public CXSortListProperties(Properties aProps, boolean aCodeComplete, boolean aSortOnKey) {
    super((aA, aB) -> {
      String wA1 = String.valueOf(aSortOnKey ? aA.getKey() : aA.getValue());
      String wB1 = String.valueOf(aSortOnKey ? aB.getKey() : aB.getValue());
      int wCmp = wA1.compareTo(wB1);
      if (wCmp == 0 && aCodeComplete) {
        wCmp = String.valueOf(aSortOnKey ? aA.getValue() : aA.getKey()).compareTo(String.valueOf(aSortOnKey ? aB.getValue() : aB.getKey()));
      }
      return wCmp;
    });
    for (Map.Entry<Object, Object> xEntry : aProps.entrySet()) {
      add(Map.entry(xEntry.getKey(), xEntry.getValue()));
    }
  }
}
