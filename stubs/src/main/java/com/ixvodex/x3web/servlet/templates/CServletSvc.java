// Stand-in for the maker's servlet library: a service servlet answering GET with its information page.
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.shared.CAdxWebResources;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A service with a version and a URL; GET shows its information page. */
public class CServletSvc extends CWebAppBaseSvc {
  private static final long serialVersionUID = 1L;

  private String pVersion = "";
  private String pUrl = "";

  /** aResources (may be null) are not used by this stand-in. */
  public CServletSvc(String aTitle, CAdxWebResources aResources) {
    super(aTitle);
  }

  public void setVersion(String aVersion) {
    pVersion = aVersion;
  }

  public void setUrl(String aUrl) {
    pUrl = aUrl;
  }

  public String getUrl() {
    return pUrl;
  }

  /** HTML lines: class, version, URL, start time and init error. */
  public String genPageInfosContent() {
    StringBuilder wSB = new StringBuilder("<table>");
    addInfo(wSB, "Service", getClass().getName());
    addInfo(wSB, "Version", pVersion);
    addInfo(wSB, "Url", pUrl);
    addInfo(wSB, "Started", new Date(getStartTime()).toString());
    if (getInitError() != null) addInfo(wSB, "Init error", getInitError().toString());
    return wSB.append("</table>").toString();
  }

  /** A row, unless the value is empty. */
  private static void addInfo(StringBuilder aSB, String aLabel, String aValue) {
    if (aValue == null || aValue.isEmpty()) return;
    String wValue = aValue.replace("&", "&amp;").replace("<", "&lt;");
    aSB.append("<tr><td>").append(aLabel).append("</td><td>").append(wValue).append("</td></tr>");
  }

  @Override
  protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException, ServletException {
    new CServletResponse(getTitle(), genPageInfosContent()).send(aResponse);
  }
}
