// Stand-in for the maker's json library: a JSON object over org.json, with its entries.
package com.ixvodex.util.json;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;

/** Nested objects come out as com.ixvodex.util.json.JSONObject. */
public class JSONObject {
  private final org.json.JSONObject pObject;

  public JSONObject(String aText) {
    try {
      pObject = new org.json.JSONObject(aText);
    } catch (org.json.JSONException e) {
      throw new JSONException(e.getMessage(), e);
    }
  }

  private JSONObject(org.json.JSONObject aObject) {
    pObject = aObject;
  }

  /** The members in the order org.json keeps them. */
  public Iterator<Map.Entry<String, Object>> entries() {
    Iterator<String> wKeys = pObject.keys();
    return new Iterator<Map.Entry<String, Object>>() {
      @Override
      public boolean hasNext() {
        return wKeys.hasNext();
      }

      @Override
      public Map.Entry<String, Object> next() {
        String wKey = wKeys.next();
        Object wValue = pObject.get(wKey);
        if (wValue instanceof org.json.JSONObject) {
          wValue = new JSONObject((org.json.JSONObject) wValue);
        }
        return new AbstractMap.SimpleImmutableEntry<>(wKey, wValue);
      }
    };
  }

  @Override
  public String toString() {
    return pObject.toString();
  }
}
