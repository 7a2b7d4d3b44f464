/*
 * Application-level servlet that the other terminal services depend on. Its constructor stores the
 * instance in a static field, and every static getter reads through it. It must therefore be
 * built, and its init must have run, before other classes ask for parameters, language, virtual
 * path or resources. init loads the install parameters from the root named by a system property,
 * reads the language and virtual path from them, and loads that language's resources. Resources
 * for other languages are built on demand and cached per language.
 */
package com.ixvodex.x3web.taltalix;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CWebAppBaseSvc;

import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Application based on the servlets.
 * Responsible of install params and resources.
 */
public class CWebAppSvc extends CWebAppBaseSvc {
    private static final long   serialVersionUID          = -1625130133625196233L;
    public static final String  SVC_BUILD_DATE            = "Tuesday, 2008 january 01 at 12:00:00";
    public static final String  SVC_BUILD_NUM             = "Juliet-2008,01,01-12:00:00";
    // Titres
    static final String         SVC_TITLE                 = "WA_TERMSERVER";
    public static final String  SVC_VERSION               = "X3WebJuliet";


    
    public static String getInstallLang() {
        return sWebAppSvc.pInstallLang;
    }
    
    public static CInstallParams getInstallParams() {
        return sWebAppSvc.pInstallParams;
    }
    
    public static CWebAppSvc getInstance() {
        return sWebAppSvc;
    }
    
    /**
     * Returns the cached resources for aLang, creating and caching them on first request; asking
     * for the install language returns the object loaded by init.
     */
    public static CWebAppResources getResourcesOfLang(String aLang) {
        CWebAppResources wWebAppResources = sWebAppSvc.pTableOfresources.get(aLang);
        if (wWebAppResources == null) {
            wWebAppResources = sWebAppSvc.loadResources(aLang);
        }
        return wWebAppResources;
    }

    public static String getVirtualPath () {
        return sWebAppSvc.pVirtualPath;
    }

    public static CWebAppResources getWebAppResources() {
        return sWebAppSvc.pResources;
    }

    public static boolean hasInstallParams() {
        return sWebAppSvc.pInstallParams != null;
    }

    public static boolean hasWebAppResources() {
        return sWebAppSvc.pResources != null;
    }

    private static CWebAppSvc sWebAppSvc;

    /**
     * Default used if init fails before the language is read.
     */
    private String pInstallLang = "FRA"; // Langue d'installation du produit
    
    private CInstallParams pInstallParams = null;
    private CWebAppResources pResources = null;

    /**
     * Cache of resources by language code, filled only by loadResources.
     */
    private final Hashtable<String, CWebAppResources> pTableOfresources = new Hashtable<String, CWebAppResources>();

    private String pVirtualPath = null;
    
    public CWebAppSvc() {
        super(SVC_TITLE);
        sWebAppSvc = this; // Attache sa propre référence
    }
    
    public void destroy() {
        log(CServletFacilities.buildLigneBegin(getTitle()));
        super.destroy();

        log(CServletFacilities.buildLigneEnd(getTitle()));
    }
    
    public void init(ServletConfig aConfig) throws ServletException {
        
        super.init(aConfig);
        
        log(CServletFacilities.buildLigneBegin(getTitle()));
        
        try {
            
            // -----------------------------------------
            // *********** Installation params ***********
            // -----------------------------------------

            pInstallParams = CInstallParams.getInstallParams(System.getProperty("ixvodex.x3web.install.progroot"));
            log("hasInstallParams=[%b]", new Object[]{Boolean.valueOf(hasInstallParams())});

            // -----------------------------------------
            // *********** Langue d'installation *********
            // -----------------------------------------
            
            pInstallLang = pInstallParams.getLanguage(); // Langue d'installation
            log("InstallLang=[%s]", new Object[]{getInstallLang()});

            
            // -----------------------------------------
            // *********** VirtualPath d'installation *********
            // -----------------------------------------
            pVirtualPath = pInstallParams.getProperty("term.server.terminalvirtualpath");
            log("VirtualPath=[%s]", new Object[]{getVirtualPath()});

            
            // -----------------------------------------
            // ************** Localisation ***************
            // -----------------------------------------
            
            // Crée l'objet pWebAppResources qui contient la totalité des
            // messages résidant en cache
            
            pResources = loadResources(pInstallLang);
            log(CStringFacilities.toStringDescr("hasWebAppResources", hasWebAppResources()));
            // Reads through the static getter, so it relies on the constructor having registered
            // this instance.
            log(CStringFacilities.toStringDescr("CurrentLocale", getWebAppResources().getCurrentLocale().getDisplayName()));
            
        } catch (Throwable e) {
            logErrOnInit(e);
        }
        log(CServletFacilities.buildLigneEnd(getTitle()));
    }

    /**
     * Always builds a new object and replaces any cached entry for that language.
     */
    private CWebAppResources loadResources(String aLang) {
        CWebAppResources wWebAppResources = new CWebAppResources(aLang);
        pTableOfresources.put(aLang, wWebAppResources);
        return wWebAppResources;
    }
    

}
