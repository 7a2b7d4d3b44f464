// Stand-in for the maker's servlet library: the trace service, owner of the web application's trace client.
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3web.shared.CAdxWebResources;

import java.util.Properties;

/**
 * Builds its trace client from the properties given to initTraceSvc: trace.on (true|yes|on),
 * trace.server.host, trace.server.port, trace.level (1 coarse .. 9 verbose).
 */
public class CTraceSvc extends CServletSvc {
  private static final long serialVersionUID = 1L;

  private final String pTraceClientName;
  private CTraceCli pTraceCli = null;
  private ITracer pTracer = null;

  public CTraceSvc(String aTitle, String aTraceClientName, CAdxWebResources aResources) {
    super(aTitle, aResources);
    pTraceClientName = aTraceClientName;
  }

  public void initTraceSvc(Properties aProps) {
    String wOn = aProps.getProperty("trace.on", "false").trim().toLowerCase();
    boolean wIsOn = wOn.equals("true") || wOn.equals("yes") || wOn.equals("on") || wOn.equals("1");
    String wHost = aProps.getProperty("trace.server.host", "localhost").trim();
    int wPort = Integer.parseInt(aProps.getProperty("trace.server.port", "1515").trim());
    int wLevel = Integer.parseInt(aProps.getProperty("trace.level", "9").trim());
    pTraceCli = new CTraceCli(pTraceClientName, wIsOn, wHost, wPort);
    pTracer = pTraceCli.newChanel(wIsOn, pTraceClientName, wLevel);
    log("Trace client " + pTraceCli.toStringDescr());
  }

  /** Never null: the null tracer until initTraceSvc has run. */
  public ITracer getTracer() {
    return pTracer == null ? CTracerNull.getInstance() : pTracer;
  }

  @Override
  public void destroy() {
    if (pTraceCli != null) pTraceCli.destroyAllChanels();
    super.destroy();
  }
}
