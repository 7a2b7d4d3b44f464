// Stand-in for the maker's web resources: titles and messages of a bundle in one language.
package com.ixvodex.x3web.shared;

import com.ixvodex.util.CStringFacilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

/**
 * A bundle read from the classpath as "<bundle id with '/' for '.'>_<LANG>.properties" (UTF-8),
 * over the default language (ENG), or from one file. Keys are looked up as given; "%s" are filled
 * in order. A missing key gives the key itself.
 */
public class CAdxWebResources {
  private static final String DEF_LANG = "ENG";

  private final String pLang;
  private final Properties pTexts = new Properties();

  public CAdxWebResources(String aResId, String aLang) {
    pLang = aLang;
    String wBase = aResId.replace('.', '/') + "_";
    load(CAdxWebResources.class.getClassLoader().getResourceAsStream(wBase + DEF_LANG + ".properties"));
    if (!DEF_LANG.equals(aLang)) {
      load(CAdxWebResources.class.getClassLoader().getResourceAsStream(wBase + aLang + ".properties"));
    }
  }

  public CAdxWebResources(File aFile, String aLang) {
    pLang = aLang;
    try {
      load(new FileInputStream(aFile));
    } catch (IOException e) {
      // Missing file: every key gives itself
    }
  }

  private void load(InputStream aStream) {
    if (aStream != null) {
      try (Reader wReader = new InputStreamReader(aStream, StandardCharsets.UTF_8)) {
        pTexts.load(wReader);
      } catch (IOException e) {
        // Unreadable bundle: its keys give themselves
      }
    }
  }

  public String getTitle(String aKey) {
    return pTexts.getProperty(aKey, aKey);
  }

  public String getMessage(String aKey, Object[] aParams) {
    String[] wParams = aParams == null ? new String[0] : Arrays.stream(aParams).map(String::valueOf).toArray(String[]::new);
    return CStringFacilities.sprintf(pTexts.getProperty(aKey, aKey), wParams);
  }

  public Locale getCurrentLocale() {
    switch (pLang) {
      case "ENG": return Locale.ENGLISH;
      case "FRA": return Locale.FRENCH;
      case "GER": return Locale.GERMAN;
      case "ITA": return Locale.ITALIAN;
      case "SPA": return new Locale("es");
      default:    return new Locale(pLang.toLowerCase());
    }
  }
}
