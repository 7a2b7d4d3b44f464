/*
 * Package-local error type for the terminal web app. It adds one configuration code to those of
 * its parent and names that code in whyToString.
 */
package com.ixvodex.x3web.taltalix;

import com.ixvodex.x3.comm.util.CCommException;

class CWebAppException extends CCommException {
    private static final long serialVersionUID = -6258479768940094787L;
    
    // Code erreur
    static final int ERR_CONFIG      =  1000; // Au moins un problème de lecture des paramètres
    
    CWebAppException(int aWhy) {
        super(aWhy);
    }
    
    CWebAppException(int aWhy, String s) {
        super(aWhy, s);
    }
    
    CWebAppException(int aWhy, Throwable e) {
        super(aWhy, e);
    }
    
    CWebAppException(int aWhy, Throwable e, String s) {
        super(aWhy, e, s);
    }
    
    @Override
    public String whyToString(int aWhy) {
        // ERR_CONFIG yields its own name; every other code is named by the parent class.
        switch (aWhy) {
        case ERR_CONFIG:  return "ERR_CONFIG";
        default:          return super.whyToString(aWhy);
        }
    }   
}
