/*
 * Holds the terminal server's own settings, loaded once from install parameters whose keys start
 * with the termserver prefix plus this class's name. init copies them in and caches four derived
 * values: language (uppercased, ENG when empty), video terminal (uppercased, VT100 when empty),
 * reconnect mode (empty string when absent) and the truncation character (space when empty). The
 * other getters read typed parameters on demand, many with a fallback, and getParam trims values
 * padded with spaces. Writes through setProperty are refused, and newAdapiConfig builds the
 * separate ADAPI client configuration from the same install parameters.
 */
package taltalix.common;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.x3web.bus.EWebAppId;
import com.ixvodex.x3web.installparams.CInstallParams;

import java.util.Properties;

public class CTermConfig extends CConfig {

	private static final long serialVersionUID = -6277794429007066329L;

	/**
	 * Package-visible subset name used by newAdapiConfig to locate the adxclient. parameters; init
	 * builds its prefix from the class name instead, so the two lookups start from different
	 * strings.
	 */
	static final String SUBSETNAME = "ctermconfig";


	private static final String SESS_MONITOR_SLEEPTIME = "session.monitor.sleeptime";
	private static final String SESS_MONITOR_WAIT_TIMEOUT = "session.monitor.waitimeout";

	private static final String SESS_VIDEO_TERMINAL = "session.videoterminal";

	private static final String SESS_CHECKTERMMODE = "session.checktermmode";
	private static final String SESS_EXPERT_PWD = "session.expertpwd";

	private static final String SESS_NBCOLS = "session.nbcolumns";
	private static final String SESS_NBLINES = "session.nblines";
	private static final String SESS_TIMEOUT = "session.timeout";
	private static final String SESS_TESTDELAY = "session.testdelay";

	private static final String SESS_SEL_SOLUTION = "session.solution";
	private static final String SESS_SEL_FOLDER = "session.folder";
	private static final String SESS_SEL_HOSTNAME = "session.hostname";
	private static final String SESS_SEL_PORT = "session.port";

	private static final String SESS_LANGUAGE = "session.language";

	/**
	 * Read once in init; the three public RECONNECT_ values below are the only modes the reconnect
	 * tests recognise, and the comparison is case-sensitive.
	 */
	private static final String SESS_RECONNECT_MODE = "reconnect.mode";
	private static final String RECONNECT_PENDING_TIMEOUT = "reconnect.pending.timeout";
	private static final String RECONNECT_TERMID_TIMEOUT = "reconnect.termid.timeout";

	public static final String RECONNECT_IP = "IP";
	public static final String RECONNECT_TERMID = "TERMID";
	public static final String RECONNECT_X3USER = "X3USER";

	private static final String DISP_SELBOX_TITLE = "disp.selbox.title";
	private static final String DISP_SCREEN_TITLE = "disp.screen.title";
	private static final String DISP_CHOOSE_TITLE = "disp.choose.title";

	/**
	 * Same keys as in CTermAdapiConfig but with the adxclient. prefix, so these getters read the
	 * trace settings straight from this configuration rather than from a built CTermAdapiConfig.
	 */
	private static final String CLIENT_TRACE_ON = CTermAdapiConfig.ADXCLI_PREFIX + "trace.on";
	private static final String CLIENT_TRACE_HOST = CTermAdapiConfig.ADXCLI_PREFIX + "trace.server.host";
	private static final String CLIENT_TRACE_PORT = CTermAdapiConfig.ADXCLI_PREFIX + "trace.server.port";
	private static final String CLIENT_TRACE_CHANEL_LEVEL = CTermAdapiConfig.ADXCLI_PREFIX + "trace.canal.adapi.level";

	private static final String DISP_CHAR_TRONCATURE = "disp.char.tronc";

	private static final String DISP_LEFTLIST_STOP = "misc.stopleftliskey";
	private static final String DISP_SCREEN_FILLING = "misc.fillingchar";

	private static final String DISP_BTN_FILLING = "disp.btn.filling";
	private static final String DISP_BTN_JUSTIF = "disp.btn.justif";
	private static final String DISP_BTN_MAX = "disp.btn.max";

	private static final String DISP_SCREEN_SWITCH = "disp.screen.switch";
	private static final String DISP_TAB_CIRCULAR = "disp.tab.circular";

	private static final String TABFORM_OPTIMIZE = "tabform.optimize";
	private static final String TABFORM_TITLES = "tabform.titles";
	/**
	 * Null only until init, which every constructor runs; afterwards it always holds a character.
	 */
	private Character pCharTronc = null;
	private static final String DEAMON_PORT = "deamon.port";

	public static final String JUSTIF_LEFT = "left";
	public static final String JUSTIF_CENTER = "center";
	public static final String JUSTIF_RIGHT = "right";

	private static final String DEF_VIDEOTERM  = "VT100";

	/**
	 * Assigned in init, so it is null until then, which is why setProperty checks it before
	 * tracing.
	 */
	private ITracer pVTServerTracer;

	private CInstallParams pInstallParams = null;
	private String pLang = null;
	private String pReconnectMode = null;
	private String pVideoTerminal = null;

	private static final String LANG_ENG = "ENG";

	//-------------------------------------------------------------------------
	public CTermConfig(ITracer aTracer,CInstallParams aParams) throws Exception{
		super(aTracer);
		init(aTracer,aParams);
	}

	//-------------------------------------------------------------------------
	public CTermConfig(ITracer aTracer,String aRootDirPath) throws Exception{
		// Resolves the install parameters from a root directory path, then does the same work as
		// the other constructor.
		super(aTracer);
		init(aTracer,CInstallParams.getInstallParams(aRootDirPath));
	}

	//---------------------------------------------------------------------------------------------
	public String getCacheServerHost() {
		// Cache server settings come straight from the install parameters, not from the prefixed
		// subset copied into this object.
		return pInstallParams.getProperty("cache.server.cacheserverhost");
	}

	//---------------------------------------------------------------------------------------------
	public int getCacheServerPort() {
		return pInstallParams.getIntProperty("cache.server.cacheserverport");
	}

	//---------------------------------------------------------------------------------------------
	public String getCacheVirtPath() {
		return pInstallParams.getProperty("cache.server.cachevirtualpath");
	}

	//-------------------------------------------------------------------------
	public int getClientTraceChanelLevel() {
		return getIntParam(CLIENT_TRACE_CHANEL_LEVEL);
	}

	//-------------------------------------------------------------------------
	public String getClientTraceHost() {
		return getStrParam(CLIENT_TRACE_HOST);
	}

	//-------------------------------------------------------------------------
	public boolean getClientTraceOn() {
		return getBoolParam(CLIENT_TRACE_ON);
	}

	//-------------------------------------------------------------------------
	public int getClientTracePort() {
		return getIntParam(CLIENT_TRACE_PORT);
	}

	//---------------------------------------------------------------------------------------------
	public int getDeamonPort() {
		return getIntParam(DEAMON_PORT);
	}

	//---------------------------------------------------------------------------------------------
	public String getDefaultLanguage() {
		return pLang;
	}

	//---------------------------------------------------------------------------------------------
	public String getDefaultVideoTerminal() {
		return pVideoTerminal;
	}

	//-------------------------------------------------------------------------
	public char getDispBtnFilling() {
		// Yields the first character of the trimmed value, or a space when the value is missing or
		// empty; e.g. " # " trims to "#" and returns '#'.
		String wParam = getParam(DISP_BTN_FILLING);
		if (wParam != null && wParam.length() != 0)
			return wParam.charAt(0);
		return ' ';
	}

	//-------------------------------------------------------------------------
	public String getDispBtnJustif() {
		return getParam(DISP_BTN_JUSTIF);
	}

	//-------------------------------------------------------------------------
	public int getDispBtnMax() {
		// Fallback is -1, distinct from the 0 fallback used by the session size and port getters.
		return getIntParam(DISP_BTN_MAX, -1);
	}

	//-------------------------------------------------------------------------
	public Character getDispCharTronc() {
		return pCharTronc;
	}

	//-------------------------------------------------------------------------
	public boolean getDispChooseTitle() {
		return getBoolParam(DISP_CHOOSE_TITLE);
	}

	//-------------------------------------------------------------------------
	public int getDispLeftListStopKey() {
		return getIntParam(DISP_LEFTLIST_STOP);
	}

	//-------------------------------------------------------------------------
	public char getDispScreenFillingChar() {
		// Same rule as getDispBtnFilling: first character of the trimmed value, otherwise a space.
		String wParam = getParam(DISP_SCREEN_FILLING);
		if (wParam != null && wParam.length() != 0)
			return wParam.charAt(0);
		return ' ';
	}

	//-------------------------------------------------------------------------
	public boolean getDispScreenSwitch() {
		return getBoolParam(DISP_SCREEN_SWITCH);
	}

	//-------------------------------------------------------------------------
	public boolean getDispScreenTitle() {
		return getBoolParam(DISP_SCREEN_TITLE);
	}

	//-------------------------------------------------------------------------
	public boolean getDispSelBoxTitle() {
		return getBoolParam(DISP_SELBOX_TITLE);
	}

	//-------------------------------------------------------------------------
	public boolean getDispTabScrollCircular() {
		return getBoolParam(DISP_TAB_CIRCULAR);
	}

	public String getExpertModePwd() {
		// Read with getProperty, which this class does not override, so padding spaces are kept,
		// unlike values read through getParam.
		return getProperty(SESS_EXPERT_PWD);
	}

	//-------------------------------------------------------------------------
	public CXFileDir getInstallDataCustom(String aSubDirPath) throws Exception {
		// The subdirectory path is passed as the single element of the argument array, together
		// with the TERMSERVER application id.
		return pInstallParams.getDataCustom(EWebAppId.TERMSERVER, new Object[] { aSubDirPath });
	}

	//-------------------------------------------------------------------------
	public CXFileDir getInstallDataDir() {
		return new CXFileDir(getInstallDataPath());
	}

	//-------------------------------------------------------------------------
	public CInstallParams getInstallParams() {
		return pInstallParams;
	}

	//-------------------------------------------------------------------------
	public String getInstallDataPath() {
		return pInstallParams.getDataRoot();
	}

	//-------------------------------------------------------------------------
	public CXFileDir getInstallToolDir() {
		return new CXFileDir(getInstallToolPath());
	}

	//-------------------------------------------------------------------------
	public String getInstallToolPath() {
		return pInstallParams.getProgramRoot();
	}

	//-------------------------------------------------------------------------
	@Override
	public String getParam(String aKey) {
		// Trims only when the first or last character is a plain space; trim then also strips
		// other leading and trailing characters up to space, such as tabs. E.g. "\tX " becomes
		// "X", while "\tX" is returned unchanged.
		String wParam = super.getParam(aKey);
		if(wParam!=null){
			int wLen = wParam.length();
			if(wLen>0){
				if( (wParam.charAt(0)==' ')||(wParam.charAt(wLen-1)==' ')) wParam = wParam.trim();
			}
		}
		return wParam;
	}

	//-------------------------------------------------------------------------
	public boolean getSessCheckTermMode() {
		return getBoolParam(SESS_CHECKTERMMODE);
	}

	//-------------------------------------------------------------------------
	public int getSessionDefNbCols() {
		return getIntParam(SESS_NBCOLS, 0);
	}

	//-------------------------------------------------------------------------
	public int getSessionDefNbLines() {
		return getIntParam(SESS_NBLINES, 0);
	}

	//-------------------------------------------------------------------------
	public long getSessionPendingTimeout() {
		// Fallback 3600000 matches getSessionTimeout, but this value comes from the
		// reconnect.pending.timeout key.
		return getLongParam(RECONNECT_PENDING_TIMEOUT, 3600000);
	}

	//-------------------------------------------------------------------------
	public String getSessionSelectFolder() {
		return getParam(SESS_SEL_FOLDER);
	}

	//-------------------------------------------------------------------------
	public String getSessionSelectHost() {
		return getParam(SESS_SEL_HOSTNAME);
	}

	//-------------------------------------------------------------------------
	public int getSessionSelectPort() {
		return getIntParam(SESS_SEL_PORT, 0);
	}

	//-------------------------------------------------------------------------
	public String getSessionSelectSolution() {
		return getParam(SESS_SEL_SOLUTION);
	}

	//-------------------------------------------------------------------------
	public long getSessionTermIDTimeout() {
		return getLongParam(RECONNECT_TERMID_TIMEOUT, 2000);
	}

	//-------------------------------------------------------------------------
	public int getSessionTestDelay() {
		return getIntParam(SESS_TESTDELAY);
	}

	//-------------------------------------------------------------------------
	public long getSessionTimeout() {
		return getLongParam(SESS_TIMEOUT, 3600000);
	}

	//---------------------------------------------------------------------------------------------
	public long getSessMonitorSleepTime() {
		// Read as an int and widened to long; fallback 2000 here and 5000 for the wait timeout
		// below.
		return getIntParam(SESS_MONITOR_SLEEPTIME, 2000);
	}

	//---------------------------------------------------------------------------------------------
	public long getSessMonitorWaitTimeout() {
		return getIntParam(SESS_MONITOR_WAIT_TIMEOUT, 5000);
	}

	//---------------------------------------------------------------------------------------------
	public String getSessReconnectMode() {
		return pReconnectMode;
	}

	//---------------------------------------------------------------------------------------------
	public boolean getTabFormOptimize() {
		return getBoolParam(TABFORM_OPTIMIZE);
	}

	//-------------------------------------------------------------------------
	public boolean getTabFormTitles() {
		return getBoolParam(TABFORM_TITLES);
	}

	//---------------------------------------------------------------------------------------------
	private void init(ITracer aTracer,CInstallParams aParams) throws Exception {
		pVTServerTracer = aTracer;
		pInstallParams = aParams;

		// The runtime class from getClass() names the prefix, so a subclass would read parameters
		// under its own name rather than CTermConfig's.
		String wClasseName = CStringFacilities.getClasseName(getClass());
		String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_TERMSERVER,wClasseName);

		// Copies the matching install parameters into this object; the cached values below are
		// derived from them, so this step must come first.
		aParams.putPrefixedParamsInProperties(wFullPrefixParam, this, false);

		// Trimmed through getParam and never left null, so the equals calls in the reconnect tests
		// cannot fail on it; case is kept as written.
		pReconnectMode = getParam(SESS_RECONNECT_MODE);
		pReconnectMode = pReconnectMode==null ? "" : pReconnectMode;

		// Uses getProperty, so padding is not trimmed before uppercasing: "fra " becomes "FRA ".
		// Only a missing or empty value becomes ENG, and an all-space value stays as spaces.
		pLang = getProperty(SESS_LANGUAGE);
		if( pLang==null || pLang.length()==0)
			pLang = LANG_ENG;
		else
			pLang = pLang.toUpperCase();


		// Same rule as the language: missing or empty gives VT100, otherwise the raw value is
		// uppercased, e.g. vt220 gives VT220.
		pVideoTerminal = getProperty(SESS_VIDEO_TERMINAL);
		if(pVideoTerminal==null || pVideoTerminal.length()==0)
			pVideoTerminal = DEF_VIDEOTERM;
		else
			pVideoTerminal = pVideoTerminal.toUpperCase();

		// An all-space value is trimmed to empty by getParam, so it also falls back to a space.
		String wTmp = getParam(DISP_CHAR_TRONCATURE);
		pCharTronc = (wTmp!=null && wTmp.length()>0) ? wTmp.charAt(0) : ' ';
	}

	//---------------------------------------------------------------------------------------------
	public boolean isSessReconnectModeIP() {
		// Goes through the getter but compares the same cached field as the two methods below.
		return getSessReconnectMode().equals(RECONNECT_IP);
	}

	//---------------------------------------------------------------------------------------------
	public boolean isSessReconnectModeTERMID() {
		return pReconnectMode.equals(RECONNECT_TERMID);
	}

	//---------------------------------------------------------------------------------------------
	public boolean isSessReconnectModeX3USER(boolean aHasSelectedX3App) {
		// True only when the caller reports a selected X3 application and the mode is exactly
		// X3USER.
		return aHasSelectedX3App && pReconnectMode.equals(RECONNECT_X3USER);
	}

	//---------------------------------------------------------------------------------------------
	public CTermAdapiConfig newAdapiConfig(ITracer aTracer) throws Exception {
		// Starts empty, so when pInstallParams is null the ADAPI config gets only what its own
		// constructor sets.
		Properties wProp = new Properties();
		if(pInstallParams!=null){
			String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_TERMSERVER,SUBSETNAME);
			// Appending ADXCLI_PREFIX narrows the copy to the adxclient. keys under the
			// ctermconfig subset rather than every termserver parameter.
			wFullPrefixParam += (CTermAdapiConfig.ADXCLI_PREFIX);
			pInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wProp, false);
		}
		return new CTermAdapiConfig(aTracer, wProp);
	}

	//-------------------------------------------------------------------------
	@Override
	public synchronized Object setProperty(String key, String value) {
		// Each call is traced with a new Exception so the trace carries the calling stack; the
		// value is not passed to the base class, and null is returned.
		if(pVTServerTracer!=null) pVTServerTracer.trace(this, "!!!!! CTermConfig.setProperty not allowed !!!!",
					new Exception("CTermConfig.setProperty not allowed"));
		return null;
	}

}
