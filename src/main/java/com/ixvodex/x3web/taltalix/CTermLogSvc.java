/*
 * Servlet that sets up the terminal server's formatted log. Its constructor stores the instance in
 * a static field and passes in the trace service instance and the web app resources, so both must
 * already exist. init gathers the install parameters whose keys start with a prefix built from the
 * terminal-server prefix and this class's name, and hands them to the inherited log setup.
 * getFormatedLog lets other classes in the package, such as the server servlet, reach the same
 * instance.
 */
package com.ixvodex.x3web.taltalix;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CLogSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class CTermLogSvc extends CLogSvc {
    private static final long serialVersionUID = 1L;
    // Versions
    public static final String SVC_VERSION        = "X3WebJuliet";
    public static final String SVC_BUILD_DATE     = "Tuesday, 2008 january 01 at 12:00:00";
    public static final String SVC_BUILD_NUM      = "Juliet-2008,01,01-12:00:00"; // Format = Cat-YYYY,MM,DD-HH:MM:SS

    /**
     * Evaluated when the class loads, so CWebAppSvc must already hold its resources by then.
     */
    private static final String SVC_TITLE  = CWebAppSvc.getWebAppResources().getTitle("termlog.svc");
    public static final String  SVC_URL     = "/servlet/TermLogSvc";
    
    /**
     * Set by the constructor; stays null until this servlet is built.
     */
    private static CLogSvc sLogSvc;
    
    // Path niveau 2 pour les logs
    public static final String LOG_PATH_NIV02 = "TALTALIX";

    public CTermLogSvc() {
        super(SVC_TITLE, CTermTraceSvc.getTermTraceSvc(), LOG_PATH_NIV02, CWebAppSvc.getWebAppResources());
        setVersion(SVC_VERSION);
        // For a virtual path of "/term" the URL becomes "../../term/servlet/TermLogSvc".
        setUrl("../.."+CWebAppSvc.getVirtualPath()+SVC_URL);
        sLogSvc = this; // Attache la référence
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
            super.initLogSvc(wConfig);
            log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));

        } catch ( Exception e ) {
            log(CException.eInString(e));

        } finally {
            log(CServletFacilities.buildLigneEnd(getTitle()));
        }
    }

    static CLogSvc getFormatedLog() {
        return sLogSvc;
    }
}
