package taltalix.x3;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrException;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IDescrDomManager;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IWinAsker;
import com.ixvodex.x3web.cache.CCacheContext;

import org.w3c.dom.Document;

import taltalix.common.CTermDomMgr;
import taltalix.common.CTermObject;
import taltalix.win.windows.CTermWinDom;

/**
 * ResourceManager for Ixvodex content data <br><li>this class manages Domains objects for windows descriptors and styles and user profiles</li>
 * <li>this class have a local cache  > ResourcesLocal</li>
 * <li>This class use centralized mecanism to access distant resources (windows descriptors , styles or user profiles)</li>
 * <li>This class uses time stamps to manage resources</li>
 */
public class CTermX3ResourcesMgr extends CTermObject implements IDescrDomManager {

	
	/**
	 * The three placeholders take, in order, the resource kind, its identifier and the failure
	 * text.
	 */
	private static final String              MESS_CANT_GET    = "Can't get dom decription of [%s-%s] : %s";

	private String                           pApplicationId   = null;                                                  // Application ID

	private CTermDomMgr                      pDomMgrFENS;
	private CTermDomMgr                      pDomMgrFENT;
	private CTermDomMgr                      pDomMgrPROF;
	private CTermDomMgr                      pDomMgrSTY;
	/**
	 *      Local Cache
	 */
	private CTermX3ResourcesLocal            pLocalCache      = null;

	/**
	 * Constructor
	 * 
	 * @param aTermX3Manager
	 * @throws Exception
	 */
	public CTermX3ResourcesMgr(CTermX3Manager aTermX3Manager) throws Exception {
		super(aTermX3Manager);
		if (traceOn()) {
			traceBeginStep("New CTermX3DomMgr");
		} // if (traceOn())
		initX3DomMgr(aTermX3Manager);
		if (traceOn()) {
			traceEndStep();
		} // if (traceOn())
	}

	
	/**
	 * @return true if resources is local 
	 */
	protected boolean localResource(){
		return getCtx().isModeLocal();
		
	}


	/**
	 * @param e
	 * @param aKind
	 * @param aId
	 * @return the "can't get" message
	 */
	private String buildCantGetMessage(Exception e, String aKind, String aId) {
		// A null exception still gives a complete message, ending in "No exception".
		return CStringFacilities.sprintf(MESS_CANT_GET, aKind, aId, (e == null ? "No exception" : e.getMessage()));
	}

	/**
	 * Get a window descriptor 
	 * @param aWindowId window identifier
	 * @param aTimeStampMilliSec time stamp of the window
	 * @return Window descriptor as an XML DOM document
	 */
	public Document getDescrDomOfWindow(IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec, CCacheContext aCacheContext) throws CDescrException {
		// In local mode the window comes from the local cache, and the asker, time stamp and cache
		// context are ignored.
		if (localResource()){
			return getTermCacheFENSDom(aWindowId);
		}
		return pDomMgrFENS.getDescrDom(aWinAsker, aWindowId, aTimeStampMilliSec, aCacheContext);
	}

	public Document getFENTDom(IWinAsker aWinAsker, String aWindowId, long aTimeStampMilliSec, String aLang, String aApplicationId)
			throws Exception {
		Document doc = null;
		if (localResource()){
			doc = getTermCacheFENTDom(aWindowId);
		}else  if ("FPASSE".equals(aWindowId)){
			doc = CTermWinDom.getTermWinLocalDom(getCtx(), aWindowId, aLang).getDom();
		}else {
			doc = pDomMgrFENT.getDescrDom(aWinAsker, aWindowId, aTimeStampMilliSec, aLang, aApplicationId);
		}
		// Every branch can give null, so callers never receive null; they get code 40 with window,
		// language and application id instead.
		if (doc == null){
			throw new CDescrException(40,"Can't get resource FENT [" + aWindowId + "]  - Lang[" + aLang +"] - appId[" + aApplicationId + "]");			
		}
		return doc;
	}

	/**
	 * Get a user profile
	 * @param aProfId profile identifier
	 * @param aTimeStampMilliSec time stamp of the profile
	 * @return User profile as an XML DOM document
	 */
	public Document getPROFDom(IWinAsker aWinAsker, String aProfId, long aTimeStampMilliSec, String aLang, String aApplicationId)
			throws CDescrException {
		if (localResource()){
			return getTermCachePROFDom(aProfId);
		}
		return pDomMgrPROF.getDescrDom(aWinAsker, aProfId, aTimeStampMilliSec, aLang, aApplicationId);
	}

	/**
	 * Get a styleSheet
	 * @param aStylId style sheet identifier
	 * @param aTimeStampMilliSec time stamp of the style sheet
	 * @return styleSheet as an XML DOM document
	 */
	public Document getSTYLDom(IWinAsker aWinAsker, String aStylId, long aTimeStampMilliSec, String aLang, String aApplicationId)
			throws CDescrException {
		if (localResource()){
			return getTermCacheSTYLDom(aStylId);
		}
		return pDomMgrSTY.getDescrDom(aWinAsker, aStylId, aTimeStampMilliSec, aLang, aApplicationId);
	}

	/**
	 * @return The Ixvodex contextual language
	 */
	private String getLang() {
		return getCtx().getX3Manager().getIxvodexContext().getX3Language();
	}

	/**
	 * Get a window descriptor from the local cache
	 * 
	 * @param aWindowId Window identifier
	 * @return Document
	 */
	private Document getTermCacheFENSDom(String aWindowId) throws CDescrException {
		try {
			// Any failure from the local cache, including a null entry or a null cache, becomes
			// code 40 with the cause kept.
			return pLocalCache.getFENS(aWindowId).getDom();
		} catch (Exception e) {
			throw new CDescrException(40,e);
		}
	}
	/**
	 * Get a terminal window from the local cache
	 * 
	 * @param aWindowId Window identifier
	 * @return Document
	 */
	private Document getTermCacheFENTDom(String aWindowId) throws CDescrException {
		try {
			return pLocalCache.getFENT(aWindowId).getDom();
		} catch (Exception e) {
			// Only the FENT lookup adds a formatted message; the other cache lookups pass just the
			// cause.
			throw new CDescrException(40,e, buildCantGetMessage(e, "FENT", aWindowId));
		}
	}

	/**
	 * Get A user profile
	 * @param aProfId
	 * @return Document
	 * @throws CDescrException
	 */
	
	private Document getTermCachePROFDom(String aProfId) throws CDescrException {
		try {
			return pLocalCache.getPROF(aProfId).getDom();
		} catch (Exception e) {
			throw new CDescrException(40,e);
		}
	}

	/**
	 * Public and without a mode check: the local cache exists only in local mode, so a call in any
	 * other mode fails with code 40.
	 */
	public Document getTermCacheSTYLDom(String aSyleFileName) throws CDescrException {
		try {
			return pLocalCache.getSTYLE(aSyleFileName).getDom();
		} catch (Exception e) {
			throw new CDescrException(40,e);
		}
	}


	/**
	 * @param aStyleId style sheet identifier
	 * @param aTimeStampMilliSec style sheet time stamp
	 * @return styleSheet DOM
	 * @throws Exception
	 */

	public CXDomUtils getStyleSheet(IWinAsker aWinAsker, String aStyleId, long aTimeStampMilliSec) throws Exception {
		// The language is read from the Ixvodex context at every call, while the application id is
		// the one fixed at construction.
		return new CXDomUtils(getSTYLDom(aWinAsker, aStyleId, aTimeStampMilliSec, getLang(), pApplicationId));
	}


	/**
	 * @param aProfId profile identifier
	 * @param aTimeStampMilliSec profile time stamp
	 * @return user profile DOM
	 * @throws Exception
	 */

	public CXDomUtils getUserProfile(IWinAsker aWinAsker, String aProfId, long aTimeStampMilliSec) throws Exception {
		return new CXDomUtils(getPROFDom(aWinAsker, aProfId, aTimeStampMilliSec, getLang(), pApplicationId));
	}

	/**
	 * @param aTermWinId terminal window identifier
	 * @param aTimeStampMilliSec terminal window time stamp
	 * @return terminal window DOM
	 * @throws Exception
	 */

	public CXDomUtils getTermWinDom(IWinAsker aWinAsker, String aTermWinId, long aTimeStampMilliSec) throws Exception {
		return new CXDomUtils(getFENTDom(aWinAsker, aTermWinId, aTimeStampMilliSec, getLang(), pApplicationId));
	}


    /** 
     * Construction and initialisze X3 
     * @param aTermX3Manager 
     * @throws Exception 
     */
	private void initX3DomMgr(CTermX3Manager aTermX3Manager) throws Exception {
		// The four managers are taken from the context once, so they are shared with it rather
		// than created here.
		pDomMgrFENS = getCtx().getDomMgrFENS();
		pDomMgrFENT = getCtx().getDomMgrFENT();
		pDomMgrPROF = getCtx().getDomMgrPROF();
		pDomMgrSTY  = getCtx().getDomMgrSTY();
		setX3Application(aTermX3Manager.getIxvodexContext().getX3Application());
	}

	@Override
	public boolean isDescrDomOfWindowAvailable(ITracer aTracer, String aWindowId , long aTimeStampMilliSec, CCacheContext aCacheContext){
		// Local mode answers true without looking in the local cache, so a later
		// getDescrDomOfWindow can still fail for that window.
		if (localResource()){
			return true;
		}
		return pDomMgrFENS.isDescrDomAvailable(aTracer, aWindowId, aTimeStampMilliSec, aCacheContext);
		}
	/**
	 * Set the current configuration 
	 * @param aApp X3 application
	 * @throws Exception 
	 */
	private void setX3Application(CTermX3Application aApp) throws Exception {
		if (traceOn()){
			traceBeginStep("setX3Application");
		}
		// Captured once; every later style, profile or terminal window request passes this id.
		pApplicationId = aApp.getAdapiApplicationId();
		if (traceOn()){
			traceWrite("ApplicationId="+pApplicationId);
		}
		// The local cache is created only in local mode; in any other mode it stays null.
		if (localResource()) {
			pLocalCache = new CTermX3ResourcesLocal(this, aApp,
					getLang());
			if (traceOn()){
				traceWrite("LocalCache="+pLocalCache.toStringDescr());
			}
		}
		if (traceOn()){
			traceEndStep();
		}
	}

}
