/*
 * Holds session start parameters as short-keyed string properties. They are parsed from a query
 * string, copied from a Properties object, or built from a solution, folder, host and port. Typed
 * getters read those keys, turning missing values into empty strings or defaults and upper-casing
 * identifiers. The check methods tell whether enough is present for an application, a trace or a
 * logon. getX3Application uses them to look the application up in the context's application list.
 */
package taltalix.sessions;

import com.ixvodex.util.CXStringUtils;

import java.util.Properties;

import taltalix.common.CTermConfigSelectX3App;
import taltalix.common.CTermObject;
import taltalix.utils.CMiscUtils;
import taltalix.x3.CTermX3Application;
import taltalix.x3.CTermX3ApplicationList;

@SuppressWarnings("boxing")
public class CTermSessParamLoad extends CTermObject {

	// Constants
	//=============================================================================
	private static final int NO_PORT = 0;
	private static final String VAL_ON = "on";
	private static final String VAL_OFF = "off";


	// Query string parameters keys
	//=============================================================================
	private static final String TERM_VT = "te";
	private static final String X3_SOL = "so";
	private static final String X3_FOL = "fo";
	private static final String X3_HOST = "ho";
	private static final String X3_PORT = "po";
	private static final String X3_USER = "us";
	private static final String X3_PWD = "pwd";
	private static final String X3_LANG = "lg";
	private static final String SOL_DISPLAY = "sd";

	private static final String TRACE_ON = "to";
	private static final String TRACE_HOST = "th";
	private static final String TRACE_PORT = "tp";
	private static final String TRACE_LEVEL = "tl";

	private static final String TERM_ID = "id";
	//=============================================================================

	private Properties pParams = new Properties();

	public CTermSessParamLoad(final CTermObject aObj, final String aParams) throws Exception {
		super(aObj);
		loadParams(CMiscUtils.propLoadFromQueryString(aParams));
	}

	public CTermSessParamLoad(final CTermObject aObj, final Properties aParams) throws Exception {
		super(aObj);
		loadParams(aParams);
	}

	public CTermSessParamLoad(final CTermObject aObj, final CTermConfigSelectX3App aConfigApp,
			final boolean aDispSolutions) throws Exception {
		this(aObj, aConfigApp.getSolution(), aConfigApp.getFolder(),
				aConfigApp.getHostname(), aConfigApp.getPort(), aDispSolutions);
	}

	public CTermSessParamLoad(final CTermObject aObj,
			final String aSol, final String aFldr, final String aHost, final int aPort,
			final boolean aDispSolutions) throws Exception {
		super(aObj);
		Properties wParams = new Properties();
		wParams.put(X3_SOL, aSol);
		wParams.put(X3_FOL, aFldr);
		wParams.put(X3_HOST, aHost);
		// Stored as text like every value here, and parsed back by getParamInt.
		wParams.put(X3_PORT, String.valueOf(aPort));
		wParams.put(X3_LANG, getCtx().getLang());
		// Written as "on" or "off" so that getDisplaySolutions can read it back with a
		// case-insensitive compare.
		wParams.put(SOL_DISPLAY, aDispSolutions ? VAL_ON : VAL_OFF);
		loadParams(wParams);
	}

	public CTermSessParamLoad(final CTermObject aObj, final CTermX3Application aTermX3App,
			final boolean aDispSolutions) throws Exception {
		this(aObj, aTermX3App.getX3SolutionId(), aTermX3App.getX3FolderId(), aTermX3App.getHostName(),
				aTermX3App.getPortNum(), aDispSolutions);
	}

	private void loadParams(final Properties aParams) throws Exception {
		if (aParams == null || aParams.isEmpty()) {
			if (traceOn())
				traceWrite("Session - No parameter found into query string");
		} else {
			// Cloned so that later changes to the caller's Properties do not reach this object.
			// Null or empty input leaves the empty set in place.
			pParams = (Properties) aParams.clone();
			if (traceOn()) {
				// The password is not written to the trace.
				final Properties wTraced = (Properties) pParams.clone();
				if (wTraced.containsKey(X3_PWD))
					wTraced.setProperty(X3_PWD, "*****");
				traceWrite("ParamQS=" + wTraced.toString());
			}
		}
	}

	public String getTermID() {
		// A missing key gives an empty string, which stays empty after upper-casing.
		return getParam(TERM_ID).toUpperCase();
	}

	public boolean hasTermID() {
		return getParam(TERM_ID).length() != 0;
	}

	public boolean hasTermVT() {
		return getParam(TERM_VT).length() != 0;
	}

	public String getTermVT() {
		return getParam(TERM_VT).toUpperCase();
	}

	public String getX3Sol() {
		return getParam(X3_SOL).toUpperCase();
	}

	public String getX3Folder() {
		return getParam(X3_FOL).toUpperCase();
	}

	public String getX3Host() {
		return getParam(X3_HOST);
	}

	public int getX3Port() {
		// Passes NO_PORT (0) as the default, which checkX3AppInfo treats as no port.
		return getParamInt(X3_PORT, NO_PORT);
	}

	public String getX3User() {
		return getParam(X3_USER);
	}

	public String getX3Pwd() {
		return getParam(X3_PWD);
	}

	public String getX3Lang() {
		return getParam(X3_LANG).toUpperCase();
	}

	public boolean getDisplaySolutions() {
		return getParam(SOL_DISPLAY).equalsIgnoreCase(VAL_ON);
	}

	public boolean getTraceOn() {
		return getTraceLevel() != 0;
	}

	public String getTraceHost() {
		return getParam(TRACE_HOST);
	}

	public int getTracePort() {
		return getParamInt(TRACE_PORT, NO_PORT);
	}

	public int getTraceLevel() {
		// The level applies only when "to" is "on" in any case. For example, to=on with no tl
		// gives 9, to=on&tl=3 gives 3, and to=off or a missing "to" gives 0, which makes
		// getTraceOn false.
		return getParam(TRACE_ON).equalsIgnoreCase(VAL_ON) ?
				getParamInt(TRACE_LEVEL, 9) : 0;
	}

	public int getParamInt(final String aKey, final int aDefValue) {
		return CXStringUtils.strToInt(getParam(aKey), aDefValue);
	}

	public String getParam(final String aKey) {
		String wParam = pParams.getProperty(aKey);
		// Never returns null: an absent key reads as "", which the length checks below rely on.
		return wParam == null ? "" : wParam;
	}

	public boolean checkX3AppInfo() {
		// Solution, folder and host must all be non-empty and the port non-zero, so an absent port
		// or "0" fails.
		return getX3Sol().length() != 0
				&& getX3Folder().length() != 0
				&& getX3Host().length() != 0
				&& getX3Port() != NO_PORT;
	}

	public boolean checkX3TraceInfo() {
		// Checks only that "to" and "tl" are present, not their values, so to=off still passes.
		return getTraceHost().length() != 0
				&& getTracePort() != NO_PORT
				&& getParam(TRACE_ON).length() != 0
				&& getParam(TRACE_LEVEL).length() != 0;
	}

	public boolean checkX3LogonInfo() {
		return getX3User().length() != 0
				&& getX3Lang().length() != 0;
	}

	public CTermX3Application getX3Application() throws Exception {
		CTermX3Application wApp = null;
		String wMsg = null;
		// Returns null in three cases: incomplete info, no matching application, or an exception
		// from the lookup, which is traced rather than thrown.
		if (checkX3AppInfo())
			try {
				wApp = CTermX3ApplicationList.getX3ApplicationList(getCtx()).getX3App(getX3Sol(), getX3Folder(),
						getX3Host(), getX3Port());
				if (wApp == null)
					wMsg = "X3 application not found [" + getX3Sol() + "/" + getX3Folder() + "/" + getX3Host() + "/"
							+ getX3Port() + "]";
				else
					wMsg = "X3 application found " + wApp.getAddress();
			} catch (Exception e) {
				if (traceOn())
					traceWrite("Error", e);
				wMsg = "Error reading X3World\n" + e.getMessage();
			}
		else
			wMsg = "No X3 application info";
		if (wMsg != null && traceOn())
			traceWrite(wMsg);
		return wApp;
	}

	@Override
	public String toString() {
		return pParams.toString();
	}
}
