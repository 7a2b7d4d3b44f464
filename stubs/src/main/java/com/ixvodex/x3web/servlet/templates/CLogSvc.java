// Stand-in for the maker's servlet library: the log service, the web application's formatted log.
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CFormatedLog;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3web.shared.CAdxWebResources;

import java.io.File;
import java.util.Properties;

/**
 * Writes under <log.dataroot>/SERVERSLOGS/<log path level 2>; log.dataroot comes from the
 * properties given to initLogSvc, relative to the install root (system property
 * ixvodex.x3web.install.progroot) unless absolute. Before that, lines go to the servlet log.
 */
public class CLogSvc extends CServletSvc implements IFormatedLog {
  private static final long serialVersionUID = 1L;

  private final String pLogPathNiv02;
  private IFormatedLog pLog = null;

  public CLogSvc(String aTitle, CTraceSvc aTraceSvc, String aLogPathNiv02, CAdxWebResources aResources) {
    super(aTitle, aResources);
    pLogPathNiv02 = aLogPathNiv02;
  }

  public void initLogSvc(Properties aProps) throws Exception {
    File wRoot = new File(aProps.getProperty("log.dataroot", "../INSTAL_DATA").trim());
    if (!wRoot.isAbsolute()) {
      wRoot = new File(System.getProperty("ixvodex.x3web.install.progroot", "."), wRoot.getPath());
    }
    File wDir = new File(new File(wRoot, "SERVERSLOGS"), pLogPathNiv02).getCanonicalFile();
    wDir.mkdirs();
    pLog = new CFormatedLog(pLogPathNiv02, wDir.getPath());
    log("Log directory " + wDir);
  }

  @Override
  public void logLine(Object aSource, String aLine) {
    if (pLog != null) pLog.logLine(aSource, aLine); else log(aLine);
  }

  @Override
  public void logLine(Object aSource, String aLine, Throwable aThrowable) {
    if (pLog != null) pLog.logLine(aSource, aLine, aThrowable); else log(aLine, aThrowable);
  }

  @Override
  public void logErr(Object aSource, String aLine, Throwable aThrowable) {
    if (pLog != null) pLog.logErr(aSource, aLine, aThrowable); else log(aLine, aThrowable);
  }

  @Override
  public void logErr(Object aSource, String aLine, String aDetail) {
    if (pLog != null) pLog.logErr(aSource, aLine, aDetail); else log(aLine + " " + aDetail);
  }
}
