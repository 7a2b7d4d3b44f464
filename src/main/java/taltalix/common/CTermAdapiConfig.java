/*
 * Wraps the ADAPI client configuration for the terminal server. It adds typed getters for the
 * client trace settings and a formatter kind that the constructor fixes to "JAVA".
 * CTermConfig.newAdapiConfig builds it from the install parameters under the adxclient. prefix.
 * setRegionalSettings then copies date, number, time and language formats from a
 * CTermRegionalSettings into the formatter keys. Keys here carry no prefix, while CTermConfig
 * reads the same trace settings with ADXCLI_PREFIX in front.
 */
package taltalix.common;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiClientConfig;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Properties;

public class CTermAdapiConfig extends CAdapiClientConfig {

	private static final long serialVersionUID = 708830667902857976L;

	/**
	 * Prefix shared with CTermConfig: it is prepended to the trace keys there and appended to the
	 * install prefix in newAdapiConfig to choose which parameters reach this class.
	 */
	public static final String ADXCLI_PREFIX = "adxclient.";

	public static final String CLIENT_TRACE_ON = "trace.on";
	public static final String CLIENT_TRACE_HOST = "trace.server.host";
	public static final String CLIENT_TRACE_PORT = "trace.server.port";
	public static final String CLIENT_TRACE_CHANEL_LEVEL = "trace.canal.adapi.level";
	private static final String CLIENT_TRACE_CHANEL_NAME = "trace.canal.adapi.name";
	private static final String CLIENT_TRACE_CHANEL_ON = "trace.canal.adapi.on";
	private static final String CLIENT_TRACE_MODULE_PROTOCOL = "trace.module.protocol";

	/**
	 * Formatter keys are written by the constructor and setRegionalSettings; getFormaterKind is
	 * the only getter that reads one of them back.
	 */
	private static final String CLIENT_FORMATER_KIND = "formater.kind";
	private static final String CLIENT_FORMATER_VON = "formater.von";
	private static final String CLIENT_FORMATER_ZON = "formater.zon";
	private static final String CLIENT_FORMATER_DATE130 = "date.format";
	private static final String CLIENT_FORMATER_DATEPIVOT = "date.pivot";
	private static final String CLIENT_FORMATER_TIMESEP = "hour.symbol.minute";
	private static final String CLIENT_FORMATER_DECSEP = "num.symbol.decimal";
	private static final String CLIENT_FORMATER_THOUSANDSEP = "num.symbol.thousand";
	private static final String CLIENT_FORMATER_LANG = "session.language";

	//-------------------------------------------------------------------------
	public CTermAdapiConfig(ITracer aTracer, Properties aConfig) throws CCommException {
		super(aTracer, aConfig);
		// Written after the base constructor has processed aConfig, so this value overwrites any
		// formater.kind it carried.
		setParam(CLIENT_FORMATER_KIND, "JAVA");
	}

	//-------------------------------------------------------------------------
	public boolean getClientTraceOn() {
		return getBoolParam(CLIENT_TRACE_ON);
	}

	//-------------------------------------------------------------------------
	public String getClientTraceHost() {
		return getStrParam(CLIENT_TRACE_HOST);
	}

	//-------------------------------------------------------------------------
	public int getClientTracePort() {
		return getIntParam(CLIENT_TRACE_PORT);
	}

	//-------------------------------------------------------------------------
	public String getClientTraceChanelName() {
		return getStrParam(CLIENT_TRACE_CHANEL_NAME);
	}

	//-------------------------------------------------------------------------
	public int getClientTraceChanelLevel() {
		return getIntParam(CLIENT_TRACE_CHANEL_LEVEL);
	}

	//-------------------------------------------------------------------------
	public boolean getClientTraceChanelOn() {
		return getBoolParam(CLIENT_TRACE_CHANEL_ON);
	}

	//-------------------------------------------------------------------------
	public boolean getClientTraceModuleProtocol() {
		return getBoolParam(CLIENT_TRACE_MODULE_PROTOCOL);
	}

	//-------------------------------------------------------------------------
	public String getFormaterKind() {
		return getStrParam(CLIENT_FORMATER_KIND);
	}

	//-------------------------------------------------------------------------
	public void setClientTraceChanelOn(boolean aFlag) {
		setBooleanParam(CLIENT_TRACE_CHANEL_ON, aFlag);
	}

	//-------------------------------------------------------------------------
	public void setClientTraceChanelLevel(int aLevel) {
		// The level reaches setIntParam as its decimal string, e.g. 5 becomes "5".
		setIntParam(CLIENT_TRACE_CHANEL_LEVEL, String.valueOf(aLevel));
	}

	//-------------------------------------------------------------------------
	public void setRegionalSettings(CTermRegionalSettings aSettings) {
		// Both flags are switched on whenever regional settings are applied; nothing in this class
		// sets them false.
		setBooleanParam(CLIENT_FORMATER_VON, true);
		setBooleanParam(CLIENT_FORMATER_ZON, true);
		setIntParam(CLIENT_FORMATER_DATE130, aSettings.getDateFormatV130());
		// The pivot is turned into a string with String.valueOf, while the date format goes to
		// setIntParam exactly as getDateFormatV130 returns it.
		setIntParam(CLIENT_FORMATER_DATEPIVOT, String.valueOf(aSettings.getDatePivot()));
		setParam(CLIENT_FORMATER_TIMESEP, aSettings.getTimeSeparator());
		setParam(CLIENT_FORMATER_DECSEP, aSettings.getDecimalSepStr());
		setParam(CLIENT_FORMATER_THOUSANDSEP, aSettings.getThousandSepStr());
		setParam(CLIENT_FORMATER_LANG, aSettings.getLang());
	}

	//-------------------------------------------------------------------------
	public String setParam(String aParamKey, char aValue) {
		return super.setParam(aParamKey, Character.toString(aValue));
	}

}
