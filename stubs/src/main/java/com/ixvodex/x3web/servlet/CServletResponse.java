// Stand-in for the maker's servlet library: a small HTML page sent as a servlet's answer.
package com.ixvodex.x3web.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/** A page with a title and an HTML body content. */
public class CServletResponse {
  private final String pTitle;
  private final String pContent;

  public CServletResponse(String aTitle, String aContent) {
    pTitle = aTitle == null ? "" : aTitle.replace("&", "&amp;").replace("<", "&lt;");
    pContent = aContent;
  }

  public void send(HttpServletResponse aResponse) throws IOException {
    aResponse.setContentType("text/html; charset=UTF-8");
    PrintWriter wOut = aResponse.getWriter();
    wOut.println("<!DOCTYPE html>");
    wOut.println("<html><head><meta charset=\"UTF-8\"><title>" + pTitle + "</title></head>");
    wOut.println("<body><h1>" + pTitle + "</h1>");
    wOut.println(pContent);
    wOut.println("</body></html>");
    wOut.flush();
  }
}
