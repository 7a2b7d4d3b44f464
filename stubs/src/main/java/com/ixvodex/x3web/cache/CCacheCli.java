// Stand-in for the maker's description cache client: traces the settings of the cache server.
package com.ixvodex.x3web.cache;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

/** The cache server is another program; this client only traces where it is. */
public class CCacheCli {
  private final ITracer pTracer;

  /** The language and the paths are not kept: nothing reads them. */
  public CCacheCli(ITracer aTracer, String aDefaultLang, String aX3WebDataDirPath, String aX3WebToolsDirPath) {
    pTracer = aTracer == null ? CTracerNull.getInstance() : aTracer;
  }

  /** aKind: kind of cache server (2 = http). */
  public void setCacheServer(int aKind, String aHost, int aPort, String aVirtualPath) {
    if (pTracer.traceLevelFilter(1))
      pTracer.trace(this, 1, "setCacheServer\tKind[" + aKind + "] http://" + aHost + ":" + aPort + aVirtualPath);
  }
}
