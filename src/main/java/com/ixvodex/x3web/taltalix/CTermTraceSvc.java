/*
 * Servlet that sets up the terminal server's tracer. The constructor stores the instance in a
 * static field before anything else, because the log and server servlets fetch it through
 * getTermTraceSvc, so this servlet must be built first. init copies the install parameters whose
 * keys begin with a prefix made from the terminal-server prefix and this class's name into a
 * Properties set. It then passes that set to the inherited trace setup.
 */
package com.ixvodex.x3web.taltalix;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CTraceSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class CTermTraceSvc extends CTraceSvc {
    private static final long serialVersionUID = 1L;

    public static final String SVC_VERSION    = "X3WebJuliet";
    public static final String SVC_BUILD_DATE     = "Tuesday, 2008 january 01 at 12:00:00";
    public static final String SVC_BUILD_NUM      = "Juliet-2008,01,01-12:00:00"; // Format = Cat-YYYY,MM,DD-HH:MM:SS

    /**
     * Computed at class load, which needs CWebAppSvc and its resources already in place.
     */
    private static final String SVC_TITLE  = CWebAppSvc.getWebAppResources().getTitle("termtrace.svc");
    private static final String SVC_URL     = "/servlet/TermTraceSvc";
    
    // Codes client
    private static String TRACE_CLIENT_NAME = "STERM";
    
    private static CTermTraceSvc sTermTraceSvc;
    
    public CTermTraceSvc() {
        super(SVC_TITLE, TRACE_CLIENT_NAME, CWebAppSvc.getWebAppResources());
        sTermTraceSvc = this; // Attache la référence
        setVersion(SVC_VERSION);
        // With a virtual path of "/term" this gives "../../term/servlet/TermTraceSvc".
        setUrl("../.."+CWebAppSvc.getVirtualPath()+SVC_URL);
    }
    public static CTermTraceSvc getTermTraceSvc() {
        return sTermTraceSvc;
    }

    @Override
    public void init(ServletConfig aInitConfig) throws ServletException {
        super.init(aInitConfig);
        log(CServletFacilities.buildLigneBegin(getTitle()));
        try {
            // Récupère tous les paramètres dispos dans CInstallParams
            // qui ont le bon préfixe -------------------------------
            CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
            Properties wConfig = new Properties ();
            // Calcule le préfixe des paramètres du service
            String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_TERMSERVER, CStringFacilities.getClasseName(getClass()));
            log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));

            // Charge toutes les paires clé/valeur commençant par ce préfixe
            wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig,
                    false);
            log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));           
            
            // Initialisatiton
            super.initTraceSvc(wConfig);
            log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));

        } catch ( Exception e ) {
            log(CException.eInString(e));

        } finally {
            log(CServletFacilities.buildLigneEnd(getTitle()));
        }
    }
}
