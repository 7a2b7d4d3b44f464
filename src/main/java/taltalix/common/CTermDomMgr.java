/*
 * Builds domain description managers for four kinds of window description, "fens", "fent", "prof"
 * and "sty", each over its own newly created cache client. The static factories create the cache
 * client first and hand it to the constructor, which passes it on to CDescrDomManager and traces
 * the local-mode flag. In local mode the cache client works on local file directories only;
 * otherwise it uses web-app directories and a remote cache server that must pass an HTTP check
 * first.
 */
package taltalix.common;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrDomManager;
import com.ixvodex.x3web.cache.CCacheCli;

import taltalix.utils.CMiscUtils;

public class CTermDomMgr extends CDescrDomManager {

	public CTermDomMgr(
			ITracer aTracer, 
			IFormatedLog aLogger, 
			CCacheCli aCacheCli, String aKindOfWindowDescr, 
			boolean aModeLocal
			) throws Exception {
		super(aTracer, aLogger, aCacheCli, aKindOfWindowDescr);

		// Traced only when the level-1 filter passes; the borrowed trace buffer is pushed back
		// after use, as in traceCreateCacheClient.
		if	( pTracer.traceLevelFilter(1) ) {
			CTraceBuffer wTB	= pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("ModeLocal", aModeLocal);
			addDescrInTB(wTB);
			pTracer.trace(CTermDomMgr.class, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
			}
		}

	
	/**
	 * The cache client gets the default language and the absolute paths of the data and tools
	 * directories of the chosen file set.
	 */
	private	static	CCacheCli	createCacheClient(ITracer aTracer, CTermConfig aConfig, boolean aModeLocal) throws Exception {

		traceCreateCacheClient(aTracer);
			
	CTermFiles	wFiles	= aModeLocal 
			?	CTermFiles.newLocalFiles()
			:	CTermFiles.newWebAppFiles(aConfig)
			;
			
		CCacheCli	wCacheCli 	= new CCacheCli(
				aTracer, 
				aConfig.getDefaultLanguage(), 
				wFiles.getX3WebDataDir().getAbsolutePath(), 
				wFiles.getX3WebToolsDir().getAbsolutePath()
		);
			
		if	( !aModeLocal) {
			String wHost		= aConfig.getCacheServerHost();
			int 	wPort 		= aConfig.getCacheServerPort();
			String	wVirtPath	= aConfig.getCacheVirtPath();
			String wCacheInfo	= "Host["+wHost+"] Port[" + wPort+"] VirtPath[" + wVirtPath+"]";
				
			traceCreateCacheClient(aTracer, "Check cache server :" + wCacheInfo);
				
			// An unreachable server aborts creation with a CTermException naming host, port and
			// path, so no manager is built.
			if	( !CMiscUtils.httpUrlCheck(wHost, wPort, wVirtPath) ) { 
				traceCreateCacheClient(aTracer, "Check cache server KO");
				throw new CTermException("Cache server is not available [http error] - " + wCacheInfo);
				}
			else {
				traceCreateCacheClient(aTracer, "Check cache server OK");
				}

			wCacheCli.setCacheServer(2, wHost, wPort, wVirtPath);
			}
		
		return wCacheCli;
		}
	
	private	static	void	traceCreateCacheClient(ITracer aTracer) {
		traceCreateCacheClient(aTracer, null);
		}
	
	/**
	 * Traced only when the level-9 filter passes; a null aInfo writes just the method name.
	 */
	private	static	void	traceCreateCacheClient(ITracer aTracer, String aInfo) {
		if	( aTracer.traceLevelFilter(9) ) {
			CTraceBuffer	wTB	= aTracer.popTraceBuffer();
			wTB.appendMethodName("createCacheClient");
			if	( aInfo != null) {
				wTB.append(aInfo);
				}
			aTracer.trace(CTermDomMgr.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
			}
		}
	
	
	/**
	 * Each factory call creates a separate cache client, so the managers never share one.
	 */
	public	static	CTermDomMgr	createDomMgrFENS(
			ITracer aTracer,
			CTermConfig aConfig,
			IFormatedLog	aLogger, 
			boolean aModeLocal) throws Exception {
		
		CCacheCli	wCacheCli	= createCacheClient(aTracer, aConfig, aModeLocal);
		return	new CTermDomMgr(aTracer, aLogger, wCacheCli, "fens", aModeLocal);
		}

	
	public	static	CTermDomMgr	createDomMgrFENT(ITracer aTracer, CTermConfig aConfig, IFormatedLog	aLogger, boolean aModeLocal) throws Exception {
		CCacheCli	wCacheCli	= createCacheClient(aTracer, aConfig, aModeLocal);
		return	new CTermDomMgr(aTracer, aLogger, wCacheCli, "fent", aModeLocal);
		}

	public	static	CTermDomMgr	createDomMgrPROF(ITracer aTracer, CTermConfig aConfig, IFormatedLog	aLogger, boolean aModeLocal) throws Exception {
		CCacheCli	wCacheCli	= createCacheClient(aTracer, aConfig, aModeLocal);
		return	new CTermDomMgr(aTracer, aLogger, wCacheCli, "prof", aModeLocal);
		}

	public	static	CTermDomMgr	createDomMgrSTY(ITracer aTracer, CTermConfig aConfig, IFormatedLog	aLogger, boolean aModeLocal) throws Exception {
		CCacheCli	wCacheCli	= createCacheClient(aTracer, aConfig, aModeLocal);
		return	new CTermDomMgr(aTracer, aLogger, wCacheCli, "sty", aModeLocal);
		}
	
	}
