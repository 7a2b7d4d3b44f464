package taltalix.events;

import java.util.HashMap;

import taltalix.common.CTermException;
import taltalix.win.windows.CTermWindowModal;
import taltalix.x3.CTermX3Action;

/**
 * Base event: fixed numeric id, named parameters created on demand, an optional reply, and a
 * yes/no/cancel code.
 */
public abstract class CTermEvent {
	
	private Integer					pId																			= null;
	private HashMap<String,Object>	pParams																	= null;
	private CTermEvtReply			pReply																	= null;
	private Integer                 pYesNoReply                             = null;
	
    public CTermEvent(int aId) {
		pId    = Integer.valueOf(aId);
	}
    
	public abstract String getIdLabel();
	
    public boolean isWindowEvent() {
		return false;
	}

	public boolean isSessionEvent() {
		return false;
	}

	public boolean isX3Event() {
		return false;
	}

	public int getId() {
		return pId.intValue();
	}

	public Integer getIdObj() {
		return pId;
	}

	public String getIdStr() {
		// pId is set by the constructor, so these getters never see null.
		return pId.toString();
	}

	public CTermEvtReply getReply() {
		return pReply;
	}
	
	public CTermEvtReply createReply() {
		pReply = new CTermEvtReply();
		return pReply;
	}
	
	public CTermEvtReply createReply(CTermX3Action aX3Act) {
		// Replaces any earlier reply held by this event.
		createReply().setX3Action(aX3Act);
		return pReply;
	}

	/**
	 * Check on event to know if it has desired parameter
	 * @param aName
	 * @return
	 */
	public boolean hasParam(String aName) {
		// Checks without creating the map, unlike getParams().
		return pParams != null && pParams.containsKey(aName);
	}

	/**
	 * Getting requested has map allocated (not null). As Event class maybe uninstanciated
	 * => Provide a way to get access to params, using addParam mechanism
	 * @return
	 */
	public HashMap<String,Object> getParams() {
		if (pParams == null) {
			pParams = new HashMap<String,Object>(10);
		}
		return pParams;
	}

	/**
	 * Add parameter to Event
	 * @param aName
	 * @param aValue
	 */
	public void setParam(String aName, Object aValue) {
		if (aName != null && aName.length() != 0) {
			// Null or empty names are ignored without error.
			getParams().put(aName,aValue);
		}
	}

	/**
	 * Add parameter to Event, name index is number of parameters already present
	 * @param aValue
	 */
	public void setParam(Object aValue) {
		// Positional parameters use keys "0", "1", and so on, taken from the current map size.
		// After setParam("x", v), a positional add gets key "1", so getFirstParam() does not see
		// it.
		setParam(Integer.toString(getParams().size()),aValue);
	}

	/**
	 * Get Parameter at index specified (0 based) 
	 * @param aNum
	 * @return
	 */
	public Object getParam(int aNum) {
		// Reads through getParams(), so even a lookup creates the map.
		return getParams().get(Integer.toString(aNum));
	}
	
	/**
	 * Get Parameter by name specified
	 * @param aName
	 * @return
	 */
	public Object getParam(String aName) {
		return getParams().get(aName);
	}
	
	/**
	 * Return true if first parameter exists
	 * @return
	 */
	public boolean hasFirstParamInt() {
		return getFirstParam() != null;
	}

	/**
	 * Get First parameter
	 * @return
	 */
	public Object getFirstParam() {
		return getParam(0);
	}

	/**
	 * Get First parameter as Integer
	 * @return
	 */
	public Integer getFirstParamInteger() {
		Object wObj = getFirstParam();
		// instanceof is already false for null, so the null check is redundant but harmless.
		if (wObj != null && wObj instanceof Integer) {
			return (Integer) wObj;
		} else {
			return null;
		}
	}

	/**
	 * Get First parameter as an int if exist, throw an exception if not
	 * @return
	 */
	public int getFirstParamInt() throws Exception {
		Object wObj = getFirstParam();
		if (wObj != null && wObj instanceof Integer) {
			return ((Integer) wObj).intValue();
		} else {
			// The message tells a missing first parameter apart from one of the wrong type.
			throw new CTermException("Event id[" + getId() + "] - getFirstParamInt() - First parameter is " + (wObj == null?"NULL":"not an Integer"));
		}
	}

	/**
	 * Get First parameter as an String
	 * @return
	 */
	public String getFirstParamStr() {
		// Throws ClassCastException if the first parameter is not a String. A missing parameter
		// gives null.
		return (String) getFirstParam();
	}

	/**
	 * Get First parameter as a Character
	 * @return
	 */
	public Character getFirstParamChar() {
		return (Character) getFirstParam();
	}

	// Management of yes/no/cancel reply (yes = 4, no = 3, cancel = 1)
	
	/**
	 * Return true if pYesNo set 
	 * @return
	 */
	public boolean hasYesNoReply() {
		return pYesNoReply != null;
	}

	
	/**
	 * Return true if pYesNo is Yes
	 * @return
	 */
	public boolean isYesReply() {
		// Codes match the header above: 4 yes, 3 no, 1 cancel. An unset code answers false to all
		// three.
		return pYesNoReply != null && pYesNoReply.intValue() == CTermWindowModal.MSG_BTN_REP_YES;
	}

	/**
	 * Return true if pYesNo is No
	 * @return
	 */
	public boolean isNoReply() {
		return pYesNoReply != null && pYesNoReply.intValue() == CTermWindowModal.MSG_BTN_REP_NO;
	}

	/**
	 * Return true if pYesNo is Cancel
	 * @return
	 */
	public boolean isCancelReply() {
		return pYesNoReply != null && pYesNoReply.intValue() == CTermWindowModal.MSG_BTN_REP_CANCEL;
	}

	/**
	 * Set pYesNo to Yes
	 */
	public void setYesReply() {
		pYesNoReply = new Integer(CTermWindowModal.MSG_BTN_REP_YES);
	}

	/**
	 * Set pYesNo to No
	 */
	public void setNoReply() {
		pYesNoReply = new Integer(CTermWindowModal.MSG_BTN_REP_NO);
	}

	/**
	 * Set pYesNo to Cancel
	 */
	public void setCancelReply() {
		pYesNoReply = new Integer(CTermWindowModal.MSG_BTN_REP_CANCEL);
	}
	
    public CTermEvtReply getEvtReply () {
        // Returns a new reply each call, unrelated to the one built by createReply().
        return new CTermEvtReply(); 
    }

}
