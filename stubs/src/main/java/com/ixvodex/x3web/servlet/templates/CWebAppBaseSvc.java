// Stand-in for the maker's servlet library: base of the web application's servlets.
package com.ixvodex.x3web.servlet.templates;

import javax.servlet.http.HttpServlet;

/** A servlet with a title and its start time, logging to the container's log. */
public class CWebAppBaseSvc extends HttpServlet {
  private static final long serialVersionUID = 1L;

  private final String pTitle;
  private final long pStartTime = System.currentTimeMillis();
  private Throwable pInitError = null;

  public CWebAppBaseSvc(String aTitle) {
    pTitle = aTitle;
  }

  public String getTitle() {
    return pTitle;
  }

  public long getStartTime() {
    return pStartTime;
  }

  /** The error of init, or null. */
  public Throwable getInitError() {
    return pInitError;
  }

  /** aFormat in String.format form. */
  public void log(String aFormat, Object[] aArgs) {
    log(String.format(aFormat, aArgs));
  }

  public void logErrOnInit(Throwable aThrowable) {
    pInitError = aThrowable;
    log("Init error: " + aThrowable, aThrowable);
  }
}
