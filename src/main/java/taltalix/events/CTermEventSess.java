/*
 * Builds and classifies session-level events, such as stopping the connection, loading parameters,
 * setting a pending state, reconnecting, a terminal report and a voice message. Each kind is an id
 * from 0 to 5. Static factory methods create each kind and store its payload as the first
 * parameter. The is... predicates let a handler test the id, and getIdLabel turns it into a
 * readable name.
 */
package taltalix.events;

import com.ixvodex.x3.comm.protocol.CConnServer;

import java.util.concurrent.ConcurrentHashMap;

import taltalix.sessions.CTermSessParamLoad;
import taltalix.sessions.CTermSessTerminal;

public class CTermEventSess extends CTermEvent {
	
	private static final int EVT_SESS_STOP_CNX      = 0;	// Param => if any : String
	private static final int EVT_SESS_LOAD_PARAMS   = 1;	// Param => CTermSessParamLoad 
	private static final int EVT_SESS_SET_PENDING   = 2;	// Param => if any : String
	private static final int EVT_SESS_RECONNECT     = 3;	// Param => CConnServer | CTermSessTerminal pending
	private static final int EVT_SESS_VT_REPORT     = 4;	// Param => VT Report number got from client
	private static final int EVT_SESS_VOICE_MSG     = 5;	// Param => String : message to send to client
	
	/**
	 * Shared by all instances and filled on first construction; a concurrent map lets constructors
	 * run on several threads, and a race only repeats the same puts.
	 */
	private static final ConcurrentHashMap<Integer,String> ID_LABELS = new ConcurrentHashMap<Integer,String>();
	
    public CTermEventSess(int aId) {
        super(aId);
        // Filling only while the map is empty means the six puts run once in the usual case, and
        // later instances skip them.
        if (ID_LABELS.size() == 0) {
            ID_LABELS.put(Integer.valueOf(EVT_SESS_STOP_CNX    ),  "EVT_SESS_STOP_CNX");
            ID_LABELS.put(Integer.valueOf(EVT_SESS_LOAD_PARAMS ),  "EVT_SESS_LOAD_PARAMS");
            ID_LABELS.put(Integer.valueOf(EVT_SESS_SET_PENDING ),  "EVT_SESS_SET_PENDING");
            ID_LABELS.put(Integer.valueOf(EVT_SESS_RECONNECT   ),  "EVT_SESS_RECONNECT");
            ID_LABELS.put(Integer.valueOf(EVT_SESS_VT_REPORT   ),  "EVT_SESS_VT_REPORT");
            ID_LABELS.put(Integer.valueOf(EVT_SESS_VOICE_MSG   ),  "EVT_SESS_VOICE_MSG");
        }
    }

    public String getIdLabel () {
        // An id outside the six known values, for example 9, has no label and falls back to "9".
        String wLabel =  ID_LABELS.get(getIdObj());
        return wLabel == null ? getIdStr() : wLabel;
    }

    public boolean isSessionEvent() {
		return true;
	}

	public boolean isStopEvent() {
		return getId() == EVT_SESS_STOP_CNX;
	}

	public boolean isReconnectEvent() {
		return getId() == EVT_SESS_RECONNECT;
	}

	public boolean isSetPendingEvent() {
		return getId() == EVT_SESS_SET_PENDING;
	}

	public boolean isLoadParamsEvent() {
		return getId() == EVT_SESS_LOAD_PARAMS;
	}
	
	public boolean isVTReport() {
		return getId() == EVT_SESS_VT_REPORT;
	}
	
	public boolean isVoiceMsg() {
		return getId() == EVT_SESS_VOICE_MSG;
	}
	
	/**
	 * setParam(Object) uses the current map size as the key, so on a fresh event the value lands
	 * at key "0", where getFirstParam reads it.
	 */
	public static CTermEvent getStopEvent(String aReason) {
		CTermEvent wEvt = new CTermEventSess(EVT_SESS_STOP_CNX);
		// With a null reason no parameter is stored, so getFirstParam returns null and
		// hasFirstParamInt is false.
		if (aReason != null) {
			wEvt.setParam(aReason);
		}
		return wEvt;
	}
	
	public static CTermEvent getLoadParamsEvent(CTermSessParamLoad aParams) {
		CTermEvent wEvt = new CTermEventSess(EVT_SESS_LOAD_PARAMS);
		// Stored even when null, unlike the stop event: key "0" then exists with a null value, so
		// hasParam("0") is true but hasFirstParamInt is false.
		wEvt.setParam(aParams);
		return wEvt;
	}
	
	public static CTermEvent getPendingEvent(String aReason) {
		CTermEvent wEvt = new CTermEventSess(EVT_SESS_SET_PENDING);
		if (aReason != null) {
			wEvt.setParam(aReason);
		}
		return wEvt;
	}
	
	public static CTermEvent getVoiceMsgEvent(String aMessage) {
		CTermEvent wEvt = new CTermEventSess(EVT_SESS_VOICE_MSG);
		wEvt.setParam(aMessage);
		return wEvt;
	}
	
	/**
	 * Both reconnect overloads use the same id; a handler can tell them apart only by the type of
	 * the first parameter.
	 */
	public static CTermEvent getReconnectEvent(CTermSessTerminal aPendingSess) {
		CTermEvent wEvt = new CTermEventSess(EVT_SESS_RECONNECT);
		wEvt.setParam(aPendingSess);
		return wEvt;
	}

	public static CTermEvent getReconnectEvent(CConnServer aServerConn) {
		CTermEvent wEvt = new CTermEventSess(EVT_SESS_RECONNECT);
		wEvt.setParam(aServerConn);
		return wEvt;
	}

	/**
	 * The Integer can be read back with getFirstParamInteger, or with getFirstParamInt, which
	 * throws if the value was null.
	 */
	public static CTermEvent getTerminalReportEvent(Integer aProtocolNum) {
		CTermEvent wEvt = new CTermEventSess(EVT_SESS_VT_REPORT);
		wEvt.setParam(aProtocolNum);
		return wEvt;
	}
}
