// Stand-in for the maker's description cache client: holds the settings of the cache server.
package com.ixvodex.x3web.cache;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

/** The cache server is another program; this client only keeps where it is. */
public class CCacheCli {
  private final ITracer pTracer;
  private final String pDefaultLang;
  private final String pX3WebDataDirPath;
  private final String pX3WebToolsDirPath;
  private String pCacheServer = null;

  public CCacheCli(ITracer aTracer, String aDefaultLang, String aX3WebDataDirPath, String aX3WebToolsDirPath) {
    pTracer = aTracer == null ? CTracerNull.getInstance() : aTracer;
    pDefaultLang = aDefaultLang;
    pX3WebDataDirPath = aX3WebDataDirPath;
    pX3WebToolsDirPath = aX3WebToolsDirPath;
  }

  /** aKind: kind of cache server (2 = http). */
  public void setCacheServer(int aKind, String aHost, int aPort, String aVirtualPath) {
    pCacheServer = "Kind[" + aKind + "] http://" + aHost + ":" + aPort + aVirtualPath;
    if (pTracer.traceLevelFilter(1)) pTracer.trace(this, 1, "setCacheServer\t" + pCacheServer);
  }

  public String toStringDescr() {
    return "CacheCli Lang[" + pDefaultLang + "] Data[" + pX3WebDataDirPath + "] Tools[" + pX3WebToolsDirPath
        + "] Server[" + pCacheServer + "]";
  }
}
