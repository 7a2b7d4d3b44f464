/*
 * Servlet that owns the terminal session server. init takes the tracer and formatted log from the
 * trace and log services, which therefore must have been built first. It then reads the terminal
 * configuration from the install parameters and creates the session manager from all three.
 * Failures are reported but not rethrown, so the servlet can stay deployed with no manager;
 * destroy copes with that, and doGet only returns an information page. A static field holds the
 * instance for getTermServerSvc.
 */
package com.ixvodex.x3web.taltalix;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CServletSvc;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import taltalix.common.CTermConfig;
import taltalix.server.CTermSrvManager;

public class CTermServerSvc extends CServletSvc {
    private static final long serialVersionUID = 1L;

    // Versions
    public static final String SVC_VERSION        = "16w-2008,01,01-12:00:00";
    public static final String SVC_BUILD_DATE     = "Tuesday, 2008 january 01 at 12:00:00";
    public static final String SVC_BUILD_NUM      = "Juliet-2008,01,01-12:00:00"; // Format = Cat-YYYY,MM,DD-HH:MM:SS

    // Messages
    private static final String SVC_INITFAILED  = "TERMINAL SERVER INITIALIZATION FAILED";
    
	/**
	 * Resolved at class load through CWebAppSvc, which must already hold its resources.
	 */
	static final String SVC_TITLE  = CWebAppSvc.getWebAppResources().getTitle("termsrv.svc");
    
	// Variables propres au service	
	private ITracer pTracer;
	private IFormatedLog pFormatedLog;
	
    private static CTermServerSvc sTermServerSvc;
    
    public CTermServerSvc() {
        super(SVC_TITLE, null);
        // Registered before init runs, so callers can get the instance while its manager is still
        // null.
        sTermServerSvc = this; // Attache la référence
    }

    @Override
    public void destroy() {
    	// Libère le serveur de sessions (absent si l'init a échoué)
    	if (pTermSessManager != null) {
    		pTermSessManager.destroy();
    	}
    	// Cleared so getTermServer returns null after shutdown.
    	pTermSessManager = null;
    	super.destroy();
        log(CServletFacilities.buildLigneEnd(getTitle()));
    }

    public void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException, ServletException {
        CServletResponse wDocument = new CServletResponse(getTitle(),genPageInfosContent());
        wDocument.send(aResponse);
    }
 
    public static CTermServerSvc getTermServerSvc() {
    	return sTermServerSvc;
    }
   
    /**
     * Null until init succeeds, and again after destroy.
     */
    private CTermSrvManager pTermSessManager;
    public CTermSrvManager getTermServer() {
    	return pTermSessManager;
    }
    
    /**
     * Initialisatiton ******************************************************************************************************
     */
    @Override
    public void init(ServletConfig aInitConfig) throws ServletException {
        super.init(aInitConfig);
        log(CServletFacilities.buildLigneBegin(getTitle()));
        
        pTracer = CTermTraceSvc.getTermTraceSvc().getTracer();
        // Either value can be null if the matching service was not built; the catch below guards
        // its own use of them.
        pFormatedLog = CTermLogSvc.getFormatedLog();
        try {
        	// Récupère tous les paramètres dispos dans CInstallParams
        	// qui ont le bon préfixe -------------------------------
        	CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
        	CTermConfig wTermConfig = new CTermConfig (pTracer, wInstallParams);

        	log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wTermConfig.size()));           

        	// Crée le serveur de Sessions ************************************************************
        	pTermSessManager = new CTermSrvManager(pTracer, pFormatedLog, wTermConfig);
        	log(CStringFacilities.toStringDescr("TermServer", pTermSessManager.toStringDescr()));
        	// Reported after the manager is built, so it only shows when construction succeeded.
        	log(CStringFacilities.toStringDescr("Init ok, server port", wTermConfig.getDeamonPort()));
        	
        } catch ( Exception e ) {
        	// Each report is wrapped on its own so that a failing tracer or log cannot stop the
        	// others; the servlet log lines below always run.
        	try {
        		pTracer.trace(this, SVC_INITFAILED, e);
        	} catch ( Exception x ) {}
    		try {
    			pFormatedLog.logErr(this, SVC_INITFAILED, e);
    		} catch ( Exception x ) {}
        	log(SVC_INITFAILED);
            log(CException.eInString(e));
        } finally {
            log(CServletFacilities.buildLigneEnd(getTitle()));
        }
    }
}
