package taltalix.vt;

import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXListUtils;
import com.ixvodex.util.CXStringUtils;

import java.util.Properties;

import taltalix.common.CTermObject;

/**
 * This abstract class is used as super class for loading mapping between
 * Ixvodex event and VT sequence and chose default VT and emulator at session
 * startup
 */
public abstract class CTermVTLoadCfgAbstract extends CTermObject {

    // Fixed part of VT protocol version
    private final static String VT_PROTOCOL_PREFIX = "VT";

    // Separator between VT version and emulator (for example VT100_VP75)
    private final static char SEP_TERM = '_';

    /** VT100. */
    public static final String VT_100 = "VT100";

    /** VT220. */
    public static final String VT_220 = "VT220";

    // Root for VT folder
    private final static String sTermRoot = VT_100;

    // Files for 3 config parts
    private CXFileUtf8 pFileRoot = null;
    private CXFileUtf8 pFileTerm = null;
    private CXFileUtf8 pFileEmul = null;

    // Name of VT and emulator
    private String pTermType = null;
    private String pTermEmul = null;


    /**
     * Initialize VT loader.
     *
     * @param aCreator Object creator.
     * @param aVT VT sequence name.
     * @exception Any exception.
     */
    public CTermVTLoadCfgAbstract(final CTermObject aCreator,
                               final String aVT) throws Exception {
        super(aCreator);
        initFiles(aVT);
    }

    /**
     * Initialize files info.
     *
     * @param aVTerm Name of VT and emulator.
     * @exception Any exception.
     */
    private void initFiles(final String aVTerm) throws Exception {

        // A null or empty name falls back to VT100, the root file name.
        final String wVTerm = ((aVTerm == null) || (aVTerm.length() == 0)) ? sTermRoot : aVTerm;

        // Extract term type
        pTermType = CXStringUtils.strFullTrim(wVTerm).toUpperCase();
        pTermEmul = null;

        // Extract emulator
        if (pTermType.indexOf(SEP_TERM) != -1) {
            // The emulator must be taken before pTermType is cut to its left part, e.g. VT220_VP75
            // gives type VT220 and emulator VP75.
            pTermEmul = CXStringUtils.strRight(pTermType, SEP_TERM);
            pTermType = CXStringUtils.strLeft(pTermType, SEP_TERM);
        }

        if (traceOn()) {
            traceWrite("Type=" + pTermType + " - Emul="
                + ((pTermEmul == null) ? "" : pTermEmul));
        }

        // Get root file
        pFileRoot = getFile(sTermRoot);
        // The VT100 root file is always the base layer, whatever type was asked for; a missing one
        // is only reported through errPostMsg.
        if (!pFileRoot.exists())
            errPostMsg("VT root config file ["
                    + pFileRoot.getAbsolutePath()
                    + " not found");

        // Initialize type file
        pFileEmul = null;
        pFileTerm = null;
        // VT100 needs no type file, because the root file already is VT100; this keeps it from
        // being read twice.
        if (! VT_100.equals(pTermType)) {
            pFileTerm = getFile(pTermType);

            if (! pFileTerm.exists()) {
                if (traceOn()) {
                    traceWrite("VT config file [" + pFileTerm.getAbsolutePath()
                        + " not found - Use " + sTermRoot);
                }

                // An unknown type falls back to VT100, so getTermType reports the layer actually
                // loaded.
                pFileTerm = null;
                pTermType = sTermRoot;
            }
        }

        // Initialize emulator file
        if (pTermEmul != null) {
            // The emulator file is named after the type in force, so after a fallback VT999_VP75
            // is looked up as VT100_VP75.
            pFileEmul = getFile(pTermType + SEP_TERM + pTermEmul);
            if (! pFileEmul.exists()) {
                // Without an emulator file the emulator is dropped, and getTerminalVideo then
                // returns the type alone.
                pFileEmul = null;
                pTermEmul = null;
            }
        }
    }

    /**
     * Return termminal type.
     */
    public String getTermType() {
        return pTermType;
    }

    /**
     * Return termminal emulator.
     */
    public String getTermEmul() {
        return pTermEmul;
    }

    /**
     * Return full terminal name.
     */
    public String getTerminalVideo()  {
        // For type VT220 and emulator VP75 this gives VT220_VP75.
        final StringBuilder wTmp = new StringBuilder(pTermType);
        if ((pTermEmul != null) && (pTermEmul.length() != 0))
            wTmp.append(SEP_TERM).append(pTermEmul);

        return wTmp.toString();
    }

    /**
     * Load VT configuration files.
     */
    public Properties getProperties() throws Exception {

        // Layers are merged root, then type, then emulator. putAll replaces equal keys, so the
        // most specific file wins. The root Properties object is the one returned.
        final Properties wRoot = getRootProperties();

        final Properties wType = getTypeProperties();
        if (wType != null)
            wRoot.putAll(wType);

        final Properties wEmul = getEmulProperties();
        if (wEmul != null)
            wRoot.putAll(wEmul);

        return wRoot;
    }

    /**
     * Open sequences file.
     */
    public abstract CXFileUtf8 getFile(final String aVT);

    /**
     * Read root configuration file.
     *
     * @exception Any exception.
     */
    protected Properties getRootProperties() throws Exception {
        if (traceOn())
            traceWrite("Read VT base config file " + pFileRoot.getAbsolutePath());
        return CXListUtils.getPropertiesFromFile(pFileRoot);
    }

    /**
     * Read type configuration file, if any.
     *
     * @exception Any exception.
     */
    protected Properties getTypeProperties() throws Exception {
        if (pFileTerm != null) {
            if (traceOn())
                traceWrite("Read VT type config file " + pFileTerm.getAbsolutePath());
            return CXListUtils.getPropertiesFromFile(pFileTerm);
        }

        return null;
    }

    /**
     * Read emulator configuration file, if any.
     *
     * @exception Any exception.
     */
    protected Properties getEmulProperties() throws Exception {
        if (pFileEmul != null) {
            if (traceOn())
                traceWrite("Read VT emulator config file " + pFileEmul.getAbsolutePath());
            return CXListUtils.getPropertiesFromFile(pFileEmul);
        }

        return null;
    }

    /**
     * Return the numeric part of a protocol label.
     */
    public static Integer protocolToNum(final String aProtocolLabel) {
        // A null or empty label gives null. VT220_VP75 gives 220, and vt100 gives 100 because case
        // is ignored.
        if ((aProtocolLabel == null) || (aProtocolLabel.length() == 0))
            return null;

        // Get VT version num
        String wNum = aProtocolLabel.toUpperCase().trim();

        // Extract version (VT100_VP75)
        if (aProtocolLabel.indexOf(SEP_TERM) != -1)
            wNum = CXStringUtils.strLeft(wNum, SEP_TERM);

        // Extract number part
        wNum = CXStringUtils.strRight(wNum, VT_PROTOCOL_PREFIX);
        // A label with nothing after the VT prefix, or with a non-numeric rest, gives null.
        if ((wNum == null) || (wNum.length() == 0))
            return null;

        // Ok
        return CXStringUtils.strIsInt(wNum)
                               ? new Integer(wNum)
                               : null;
    }

    /**
     * Convert a protocol number to its label.
     */
    public static String numToProtocol(final Integer aNum) {
        // Null maps to an empty label, never to VTnull; 220 maps to VT220.
        return (aNum == null)
                   ? ""
                   : VT_PROTOCOL_PREFIX + aNum.toString();
    }

    /**
     * Validate a protocol level.
     *
     * @param aProtSess Session tuning.
     * @param aProtTerm Terminal tuning.
     */
    public static boolean checkProtocol(final Integer aProtSess, final Integer aProtTerm) {

        // Not tuned
        if ((aProtSess == null) || (aProtTerm == null))
            return false;

        // Terminal VT100 level
        if (aProtTerm < 100)
            return (aProtSess < 100);

        // Unsupported terminal protocol
        if (aProtTerm > 999)
            return false;

        // Check version, ex. 220 < 301
        return ((aProtSess / 100) <= (aProtTerm / 100));
   }

}
