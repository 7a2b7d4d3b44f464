// Stand-in for the maker's X3 client library: the holder of the window descriptions the client needs.
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3web.cache.CCacheContext;

import org.w3c.dom.Document;

/** Gives the client the window descriptions (FENS) by id and time stamp. */
public interface IDescrDomManager {
  Document getDescrDomOfWindow(IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec,
      CCacheContext aCacheContext) throws CDescrException;

  boolean isDescrDomOfWindowAvailable(ITracer aTracer, String aWindowId, long aTimeStampMilliSec,
      CCacheContext aCacheContext);
}
