/*
 * Base for terminal-server objects: a child is built from a parent, a root from a tracer and a
 * log. A helper turns a configuration problem into a localized error.
 */
package com.ixvodex.x3web.taltalix;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CObjectBase;
import com.ixvodex.util.IFormatedLog;

public class CTermObjectBase extends CObjectBase {
    public CTermObjectBase(CTermObjectBase aFather, String aId) {
        super(aFather, aId);
    }

    public CTermObjectBase(ITracer aTracer, IFormatedLog aLogger, String aId) {
        super(aTracer, aLogger, aId);
    }

    void throwConfigException(String aMessKey, String aValue)
        throws CWebAppException {
        throw new CWebAppException(CWebAppException.ERR_CONFIG, getWebAppResources().getMessage(aMessKey, new Object[]{
            aValue}));
    }

    public CWebAppResources getWebAppResources() {
        return (CWebAppResources)super.getResources();
    }
}
