/*
 * Localized messages and titles for the terminal server, loaded either under a fixed resource id
 * for a language or from a given file.
 */
package com.ixvodex.x3web.taltalix;

import com.ixvodex.x3web.shared.CAdxWebResources;

import java.io.File;

/**
 * Web messages of the terminal server application.
 */
public class CWebAppResources extends CAdxWebResources {
    static final String RES_ID                            = "com.ixvodex.x3web.taltalix.CWebAppResources";

    /**
     * Keys looked up in the message resources, not the texts themselves.
     */
    static final String MESS_SESSION_CLOSE                = "session.close";
    static final String MESS_SESSION_OPEN                 = "session.open";
    static final String TITLE_SERVER                      = "server";
    static final String MESS_SESSION_SUPERVISOR_CANT_START="session.supervisor.cant.start";
    
    // Constructeur
    CWebAppResources(String aLang) {
        super(RES_ID, aLang);
    }

    public CWebAppResources(File aFile,String aLang) {
        super(aFile,aLang);
    }
}
