// Stand-in for the maker's X3 world: the X3 applications of an install, from X3WORLD.properties.
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * Read from <tools root>/X3WORLD.properties: "applications" lists application ids separated by
 * commas; each has <id>.solution, .folder, .server (host), .port, .adapi (ADAPI application id),
 * and optionally .runtime (host), .osuser, .ospassword. No file gives an empty world.
 */
public class CX3World {
  private static final String FILE_NAME = "X3WORLD.properties";

  private final String pPath;
  private final ArrayList<CX3Application> pApplications = new ArrayList<CX3Application>();
  /** Services by "<HOST>:<port>", host in upper case. */
  private final LinkedHashMap<String, CX3Service> pServices = new LinkedHashMap<String, CX3Service>();

  private CX3World(String aPath) {
    pPath = aPath;
  }

  public static CX3World getX3World(ITracer aTracer, String aToolsPath) throws Exception {
    ITracer wTracer = aTracer == null ? CTracerNull.getInstance() : aTracer;
    File wFile = new File(aToolsPath, FILE_NAME);
    CX3World wWorld = new CX3World(wFile.getPath());
    if (!wFile.exists()) {
      wTracer.trace(CX3World.class, 1, "getX3World\tNo file [" + wFile + "]");
      return wWorld;
    }
    Properties wProps = new Properties();
    try (Reader wReader = new InputStreamReader(new FileInputStream(wFile), StandardCharsets.UTF_8)) {
      wProps.load(wReader);
    }
    for (String xId : wProps.getProperty("applications", "").split(",")) {
      String wId = xId.trim();
      if (!wId.isEmpty()) {
        wWorld.add(wId, wProps);
      }
    }
    return wWorld;
  }

  private void add(String aId, Properties aProps) {
    String wHost = aProps.getProperty(aId + ".server", "localhost").trim();
    int wPort = Integer.parseInt(aProps.getProperty(aId + ".port").trim());
    CX3Application wApp = new CX3Application(aId, aProps.getProperty(aId + ".solution", "").trim(),
        aProps.getProperty(aId + ".folder", "").trim(), wHost, aProps.getProperty(aId + ".adapi", "").trim(),
        aProps.getProperty(aId + ".runtime", "").trim());
    pApplications.add(wApp);
    String wKey = wHost.toUpperCase() + ":" + wPort;
    CX3Service wService = pServices.get(wKey);
    if (wService == null) {
      wService = new CX3Service(wPort, aProps.getProperty(aId + ".osuser", ""), aProps.getProperty(aId + ".ospassword", ""));
      pServices.put(wKey, wService);
    }
    wService.addFolder(wApp.getX3Folder());
  }

  public int getNbX3Applications() {
    return pApplications.size();
  }

  public Enumeration<CX3Application> getEnumOfX3Applications() {
    return Collections.enumeration(pApplications);
  }

  /** The services of a host given in upper case. */
  public Enumeration<CX3Service> getAllX3ServicesOf(String aUpperHost) {
    ArrayList<CX3Service> wResult = new ArrayList<CX3Service>();
    for (String xKey : pServices.keySet()) {
      if (xKey.startsWith(aUpperHost + ":")) {
        wResult.add(pServices.get(xKey));
      }
    }
    return Collections.enumeration(wResult);
  }

  public String toStringDescr() {
    StringBuilder wSB = new StringBuilder("X3World File[" + pPath + "] Nb[" + pApplications.size() + "]");
    for (CX3Application xApp : pApplications) {
      wSB.append(" App[").append(xApp.getId()).append(' ').append(xApp.getX3Solution().getId()).append('/')
          .append(xApp.getX3Folder().getId()).append('@').append(xApp.getX3Server().getHostName()).append(']');
    }
    return wSB.toString();
  }
}
