package taltalix.vt;

import com.ixvodex.util.CXFileUtf8;

import taltalix.common.CTermObject;

/**
 * This class is used to load VTConfig file configuration
 */
public class CTermVTLoadConfig extends CTermVTLoadCfgAbstract {

    public CTermVTLoadConfig(final CTermObject aCreator, final String aVT)
            throws Exception {
        super(aCreator, aVT);
    }

    /**
     * Open VT config file.
     * @param aVT VT sequence name.
     */
    @Override
    public CXFileUtf8 getFile(final String aVT) {
        // Each name, such as VT100 or VT220_VP75, maps to its VT config file through getCtx().
        return getCtx().getFiles().getFileVTConfig(aVT);
    }

}
