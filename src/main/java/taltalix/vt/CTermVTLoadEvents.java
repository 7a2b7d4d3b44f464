package taltalix.vt;

import com.ixvodex.util.CXFileUtf8;

import taltalix.common.CTermObject;

/**
 * This class is used to load VTEvents file configuration
 */
public class CTermVTLoadEvents extends CTermVTLoadCfgAbstract {

    public CTermVTLoadEvents(final CTermObject aCreator, final String aVT)
            throws Exception {
        super(aCreator, aVT);
    }

    /**
     * Open VT file.
     * @param aVT VT sequence name.
     */
    @Override
    public CXFileUtf8 getFile(final String aVT) {
        // Each name, such as VT100 or VT220_VP75, maps to its VT events file through getCtx().
        return getCtx().getFiles().getFileVTEvents(aVT);
    }   
}
