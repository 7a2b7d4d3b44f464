// Stand-in for the maker's install parameters: one properties file under the install (tools) root.
package com.ixvodex.x3web.installparams;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.x3web.bus.EWebAppId;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The parameters of an install, read once per root from <root>/INSTALLPARAMS.properties (UTF-8).
 * Full keys are "<prefix>.<name in lower case>.<key>", e.g. "term.ctermconfig.deamon.port". Own
 * keys: install.language, install.dataroot and install.datacustom (paths relative to the root).
 */
public class CInstallParams {
  public static final String PREFIX_TERMSERVER = "term";

  private static final String FILE_NAME = "INSTALLPARAMS.properties";
  private static final String KEY_LANGUAGE = "install.language";
  private static final String KEY_DATAROOT = "install.dataroot";
  private static final String KEY_DATACUSTOM = "install.datacustom";

  private static final Hashtable<String, CInstallParams> sInstances = new Hashtable<String, CInstallParams>();

  private final File pProgramRoot;
  private final Properties pParams = new Properties();

  private CInstallParams(File aProgramRoot) throws Exception {
    pProgramRoot = aProgramRoot;
    try (Reader wReader = new InputStreamReader(new FileInputStream(new File(aProgramRoot, FILE_NAME)),
        StandardCharsets.UTF_8)) {
      pParams.load(wReader);
    }
  }

  /** The parameters of an install root, loaded at the first call; throws when there are none. */
  public static synchronized CInstallParams getInstallParams(String aProgramRoot) throws Exception {
    if (aProgramRoot == null) {
      throw new Exception("No install root given");
    }
    File wRoot = new File(aProgramRoot).getCanonicalFile();
    CInstallParams wParams = sInstances.get(wRoot.getPath());
    if (wParams == null) {
      wParams = new CInstallParams(wRoot);
      sInstances.put(wRoot.getPath(), wParams);
    }
    return wParams;
  }

  /** "term" and "CTermConfig" give "term.ctermconfig.". */
  public static String buildFullPrefixParam(String aPrefix, String aName) {
    return aPrefix + "." + aName.toLowerCase() + ".";
  }

  /**
   * Copies the parameters whose key starts with aFullPrefix into aDest, without the prefix unless
   * aKeepPrefix. Stores through Hashtable.put, so a Properties refusing setProperty still gets them.
   */
  public void putPrefixedParamsInProperties(String aFullPrefix, Properties aDest, boolean aKeepPrefix) {
    for (Map.Entry<Object, Object> xEntry : pParams.entrySet()) {
      String wKey = (String) xEntry.getKey();
      if (wKey.startsWith(aFullPrefix)) {
        aDest.put(aKeepPrefix ? wKey : wKey.substring(aFullPrefix.length()), xEntry.getValue());
      }
    }
  }

  public String getProperty(String aKey) {
    return pParams.getProperty(aKey);
  }

  /** 0 when absent. */
  public int getIntProperty(String aKey) {
    String wValue = getProperty(aKey);
    return wValue == null ? 0 : Integer.parseInt(wValue.trim());
  }

  public String getLanguage() {
    return pParams.getProperty(KEY_LANGUAGE, "ENG").trim().toUpperCase();
  }

  public String getProgramRoot() {
    return pProgramRoot.getPath();
  }

  public String getDataRoot() {
    return resolve(pParams.getProperty(KEY_DATAROOT, "../INSTAL_DATA")).getPath();
  }

  /** <custom root>/<application dir>/<sub path...>, or null when no custom root is set. */
  public CXFileDir getDataCustom(EWebAppId aApp, Object[] aSubPath) throws Exception {
    String wCustom = getProperty(KEY_DATACUSTOM);
    if (wCustom == null || wCustom.trim().isEmpty()) {
      return null;
    }
    File wDir = new File(resolve(wCustom), aApp.getTOOLSSubDirName());
    for (Object xSub : aSubPath) {
      wDir = new File(wDir, String.valueOf(xSub));
    }
    return new CXFileDir(wDir.getPath());
  }

  /** A path of the parameters, relative to the install root unless absolute. */
  private File resolve(String aPath) {
    File wFile = new File(aPath.trim());
    try {
      return (wFile.isAbsolute() ? wFile : new File(pProgramRoot, aPath.trim())).getCanonicalFile();
    } catch (IOException e) {
      return wFile.getAbsoluteFile();
    }
  }
}
