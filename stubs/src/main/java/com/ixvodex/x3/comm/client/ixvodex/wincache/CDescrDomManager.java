// Stand-in for the maker's X3 client library: a cache of the descriptions of one kind.
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.cache.CCacheContext;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Descriptions of one kind (fens, fent, prof, sty) cached by id, language and application. A cached
 * description is valid while its time stamp is the one asked; otherwise it is asked again through the
 * IWinAsker (the X3 client).
 */
public class CDescrDomManager {

  /** A cached description and the time stamp it was asked with */
  private static class CEntry {
    final long pTimeStampMilliSec;
    final Document pDom;

    CEntry(long aTimeStampMilliSec, Document aDom) {
      pTimeStampMilliSec = aTimeStampMilliSec;
      pDom = aDom;
    }
  }

  protected ITracer pTracer;
  private final String pKind;
  private final HashMap<String, CEntry> pCache = new HashMap<String, CEntry>();

  /** The logger and the cache server client are not used: descriptions come from X3 alone */
  public CDescrDomManager(ITracer aTracer, IFormatedLog aLogger, CCacheCli aCacheCli, String aKind) {
    pTracer = aTracer == null ? CTracerNull.getInstance() : aTracer;
    pKind = aKind;
  }

  public void addDescrInTB(CTraceBuffer aTB) {
    aTB.append("Kind=" + pKind + " NbCached=" + pCache.size());
  }

  /** A window description asked through a cache context (no language nor application) */
  public Document getDescrDom(IWinAsker aWinAsker, String aId, long aTimeStampMilliSec, CCacheContext aCacheContext)
      throws CDescrException {
    return getDescrDom(aWinAsker, aId, aTimeStampMilliSec, null, null);
  }

  /** The cached description if its time stamp is aTimeStampMilliSec, else the one asked to aWinAsker */
  public synchronized Document getDescrDom(IWinAsker aWinAsker, String aId, long aTimeStampMilliSec, String aLang,
      String aAppId) throws CDescrException {
    String wKey = buildKey(aId, aLang, aAppId);
    CEntry wEntry = pCache.get(wKey);
    if (wEntry != null && wEntry.pTimeStampMilliSec == aTimeStampMilliSec) return wEntry.pDom;
    if (pTracer.traceLevelFilter(5)) pTracer.trace(this, 5, "Ask description " + wKey + " Ts=" + aTimeStampMilliSec);
    if (aWinAsker == null) throw new CDescrException(40, "No asker for " + wKey);
    Document wDom;
    try {
      wDom = aWinAsker.askDescr(pKind, aId, aLang, aAppId);
    }
    catch (CDescrException e) {
      throw e;
    }
    catch (Exception e) {
      throw new CDescrException(40, e, "Can't get " + wKey + " : " + e.getMessage());
    }
    pCache.put(wKey, new CEntry(aTimeStampMilliSec, wDom));
    return wDom;
  }

  /** True if the window description is cached with this time stamp */
  public synchronized boolean isDescrDomAvailable(ITracer aTracer, String aId, long aTimeStampMilliSec,
      CCacheContext aCacheContext) {
    CEntry wEntry = pCache.get(buildKey(aId, null, null));
    return wEntry != null && wEntry.pTimeStampMilliSec == aTimeStampMilliSec;
  }

  private String buildKey(String aId, String aLang, String aAppId) {
    return pKind + "/" + aId + "/" + aLang + "/" + aAppId;
  }
}
