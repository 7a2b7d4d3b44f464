// Stand-in for the maker's util library: message bundles of a language, read from the classpath.
package com.ixvodex.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Bundle "a.b.C" in language L is the UTF-8 properties file a/b/C_L.properties on the classpath.
 * A key missing in the language is taken from the default language. Load errors are kept, not
 * thrown.
 */
public class CResourcesXml {
  private final String pBundleName;
  private final String pLang;
  private final String pDefLang;
  private final Properties pMessages;
  private final Properties pDefMessages;
  private Exception pLoadException = null;

  public CResourcesXml(String aBundleName, String aLang, String aDefLang) {
    pBundleName = aBundleName;
    pLang = aLang;
    pDefLang = aDefLang == null ? aLang : aDefLang;
    pMessages = load(pLang);
    pDefMessages = pDefLang.equals(pLang) ? pMessages : load(pDefLang);
  }

  private Properties load(String aLang) {
    Properties wProps = new Properties();
    String wPath = pBundleName.replace('.', '/') + '_' + aLang + ".properties";
    try (InputStream wIn = getClass().getClassLoader().getResourceAsStream(wPath)) {
      if (wIn == null) {
        throw new Exception("Resource bundle not found [" + wPath + "]");
      }
      wProps.load(new InputStreamReader(wIn, StandardCharsets.UTF_8));
    } catch (Exception e) {
      if (pLoadException == null) {
        pLoadException = e;
      }
    }
    return wProps;
  }

  public boolean hasLoadException() {
    return pLoadException != null;
  }

  public Exception getLoadException() {
    return pLoadException;
  }

  /** The text of the key, or aDefValue when no language has it. */
  public String getString(String aKey, String aDefValue) {
    String wText = pMessages.getProperty(aKey);
    if (wText == null) {
      wText = pDefMessages.getProperty(aKey);
    }
    return wText == null ? aDefValue : wText;
  }

  /** The text of the key, or the key itself when missing. */
  public String getString(String aKey) {
    return getString(aKey, aKey);
  }

  public String getTitle(String aKey) {
    return getString(aKey);
  }

  public String getLabel(String aKey) {
    return getString(aKey);
  }

  /** The text of the key; throws when missing. */
  public String getMessage(String aKey) {
    String wText = getString(aKey, null);
    if (wText == null) {
      throw new MissingResourceException("Resource not found - Bundle=[" + pBundleName + "] Lang=[" + pLang + "] Key=[" + aKey + "]",
          pBundleName, aKey);
    }
    return wText;
  }
}
