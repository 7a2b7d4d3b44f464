/*
 * Holds resource keys for terminal messages and two ways of looking them up in the XML resource
 * bundle that the base class names after this class. getMsgErr adds the "err." prefix, calls
 * getString and, when parameters are given, uses the text it finds as the format for sprintf.
 * getUserMsg calls getMessage instead, turns any exception into a readable "not found" text and
 * picks how many parameters to format by their nullness.
 */
package taltalix.common;

import com.ixvodex.util.CStringFacilities;

public class CTermResources extends CTermResourcesBase {

	/*
	 * Version number
	 */
	public static final String	VERS_NUM				= "1.0";

	/* ID for resource message */
	public static final String	PREFIX_ERR				= "err.";

	/**
	 * The trailing dot is required: the keys below are built by appending to this prefix, for
	 * example RSRC_LABEL_OK becomes "win.msgbox.ok".
	 */
	public static final String	RSRC_WIN_MSGBOX					= "win.msgbox."; 				//win.msgbox.

	public static final String	RSRC_LABEL_OK					= RSRC_WIN_MSGBOX+"ok"; 		//win.msgbox.ok
	public static final String	RSRC_LABEL_CANCEL				= RSRC_WIN_MSGBOX+"cancel";	//win.msgbox.cancel
	public static final String	RSRC_LABEL_YES					= RSRC_WIN_MSGBOX+"yes";		//win.msgbox.yes
	public static final String	RSRC_LABEL_NO					= RSRC_WIN_MSGBOX+"no";		//win.msgbox.no
	public static final String	RSRC_LABEL_RETRY				= RSRC_WIN_MSGBOX+"retry";	//win.msgbox.retry
	public static final String	RSRC_LABEL_ABORT				= RSRC_WIN_MSGBOX+"abort"; 	//win.msgbox.abort
	public static final String	RSRC_LABEL_IGNORE				= RSRC_WIN_MSGBOX+"ignore";	//win.msgbox.ignore
	
	/**
	 * Title keys share the message-box prefix with the button labels above, so changing the prefix
	 * moves both groups.
	 */
	public static final String	RSRC_TITLE_INFO					= RSRC_WIN_MSGBOX+"info"; 		//win.msgbox.info
	public static final String	RSRC_TITLE_WARN					= RSRC_WIN_MSGBOX+"warning"; 	//win.msgbox.warning
	public static final String	RSRC_TITLE_QUEST				= RSRC_WIN_MSGBOX+"question"; 	//win.msgbox.question
	public static final String	RSRC_TITLE_ERR					= RSRC_WIN_MSGBOX+"error"; 	//win.msgbox.error
	public static final String	RSRC_TITLE_END					= RSRC_WIN_MSGBOX+"stop"; 		//win.msgbox.stop
	public static final String	RSRC_TITLE_ABORT				= RSRC_WIN_MSGBOX+"99"; 		//win.msgbox.99
	public static final String	RSRC_TITLE_SPLASH				= RSRC_WIN_MSGBOX+"splash";	//win.msgbox.splash
	public static final String	RSRC_TITLE_UNKNOWN				= RSRC_WIN_MSGBOX+"unknown";  //win.msgbox.unknown
	/**
	 * These two title keys are not built from the message-box prefix; they are complete keys on
	 * their own.
	 */
	public static final String	RSRC_TITLE_PROFILE 				= "win.profile"; 
	public static final String	RSRC_TITLE_SESSINFO				= "win.infosession"; 

	/**
	 * This title key and RSRC_MSG_SPLASH_X3CONNECT below are distinct keys: one lives under
	 * "win.msgbox.", the other under "win.splash.".
	 */
	public static final String	RSRC_TITLE_SPLASH_X3CONNECT		= RSRC_WIN_MSGBOX+"splash.x3connect";	//win.msgbox.splash.x3connect
	public static final String	RSRC_MSG_SPLASH_X3CONNECT		= "win.splash.x3connect"; //win.splash.x3connect
	public static final String	RSRC_MSG_SPLASH_QUITOK			= "win.splash.quitok"; 	//win.splash.quitok
	public static final String	RSRC_MSG_SPLASH_QUITKO			= "win.splash.quitko";	//win.splash.quitko
	public static final String	RSRC_MSG_SPLASH_LEFTLIST1		= "win.splash.leftlist1"; 	//win.splash.leftlist1
	public static final String	RSRC_MSG_SPLASH_LEFTLIST2		= "win.splash.leftlist2"; //win.splash.leftlist2
	public static final String	RSRC_MSG_SPLASH_WAITTERMID		= "win.splash.waittermid"; //win.splash.waittermid
	public static final String	RSRC_MSG_SPLASH_WAITX3USR	    = "win.splash.waitx3user"; //win.splash.waitx3user
	public static final String	RSRC_MSG_MODAL_CLOSEX3CLIENT	= "win.modal.closeX3"; 
	
	public static final String	RSRC_TITLE_SPLASH_RECONNECT		= RSRC_WIN_MSGBOX+"splash.reconnect";
	


	/* Buttons */
	public static final String	RSRC_WIN_BUTTON					= "win.button."; //win.button.
	/**
	 * Button keys are built from RSRC_WIN_BUTTON in the same way, for example
	 * "win.button.selection".
	 */
	public static final String	RSRC_BTN_SELECTION				= RSRC_WIN_BUTTON + "selection"; //win.button.selection
	public static final String	RSRC_BTN_QUICKSELECT			= RSRC_WIN_BUTTON + "quickselect"; //win.button.quickselect
	
	public static final String	RSRC_WIN_TRACE_BADINPUT			= "win.trace.badinput";
	public static final String	RSRC_WIN_LOGON_BADINPUT			= "win.logon.badinput";
	public static final String	RSRC_RECONNECT_BADRECONNECTPWD	= "win.logon.badreconnectpwd";
	public static final String	RSRC_WIN_SOL_BADINPUT			= "win.solution.badinput";
	public static final String	RSRC_WIN_PASSWORD_BADINPUT		= "win.password.badinput";
	public static final String	RSRC_WIN_SESSLIST_CURRENT		= "win.sesslist.current";
	public static final String	RSRC_WIN_SESSLIST_CONFIRM		= "win.sesslist.confirm";

	/* Messages */
	public static final String	RSRC_MSG_WELCOME				= "sess.welcome";
	/**
	 * Session message keys all use the "sess." prefix and carry no "err." prefix.
	 */
	public static final String	RSRC_MSG_CLOSE					= "sess.close";
	public static final String	RSRC_MSG_CLOSETIMEOUT			= "sess.closetimeout";
	public static final String	RSRC_MSG_CLOSEADMIN				= "sess.closeadmin";
	public static final String	RSRC_MSG_CLOSEUSER				= "sess.closeuser";
	public static final String	RSRC_MSG_CLOSEBUSY				= "sess.closebusy";
	public static final String	RSRC_MSG_PENDINGTIMEOUT			= "sess.pendingtimeout";
	public static final String	RSRC_MSG_PENDINGADMIN			= "sess.pendingadmin"; 
	public static final String	RSRC_MSG_RECONNECTED			= "sess.reconnected"; 
	public static final String	RSRC_MSG_RECONNECTIP_FAILED 		= "sess.reconnectip.failed";
	public static final String	RSRC_MSG_RECONNECTIP_FAILED_STATUS	= "sess.reconnectip.failedstatus";
	public static final String	RSRC_MSG_RECONNECTIP_FAILED_EXCEP	= "sess.reconnectip.failedexcep";
	public static final String	RSRC_MSG_DISCONNECT_IP 			= "sess.disconnectip";
	public static final String	RSRC_MSG_CONNECTION_FAILED 		= "sess.connection.failed";

	/* Errors message */
	public static final String	ERR_ASSERT_NULL					= "misc.assertnull";
	/**
	 * These codes have no "err." prefix; passed to getMsgErr, ERR_SESS_FAILED is looked up as
	 * "err.sess.openfailed".
	 */
	public static final String	ERR_SESS_FAILED					= "sess.openfailed";
	public static final String	ERR_VT_BADSEQ					= "vt.badseq";

	/**
	 * Constructor
	 */
	public CTermResources(String aIxvodexLang, String aDefLang) {
		// The base constructor builds the bundle name from the package id and this class's simple
		// name.
		super(CTermResources.class, aIxvodexLang, aDefLang);
	}
	
	
	/************************************************************************* 
	 * Server 
	 ************************************************************************/
	/**
	 * Get an Error resource message with no parameter
	 */
	public String getMsgErr(final String aCode) {
		// The prefix is added here, so callers pass the bare code.
		return getString(PREFIX_ERR + aCode);
	}

	/**
	 * The message is looked up first, and its text then serves as the format that receives aP1;
	 * the two- and three-parameter forms work the same way.
	 */
	public String getMsgErr(final String aCode, final String aP1) {
		return CStringFacilities.sprintf(getMsgErr(aCode), aP1);
	}

	public String getMsgErr(final String aCode, final String aP1, final String aP2) {
		return CStringFacilities.sprintf(getMsgErr(aCode), aP1, aP2);
	}

	public String getMsgErr(final String aCode, final String aP1, final String aP2, final String aP3) {
		return CStringFacilities.sprintf(getMsgErr(aCode), aP1, aP2, aP3);
	}

	
	/*****************************************************************************
	 * Windows 
	 *****************************************************************************/
	/**
	 * get a string resource w/o parameters, or a "not found" message if the resource is missing
	 */
	public String getUserMsg(final String aCode) {
		String wRes = "";
		try {
			// Unlike getMsgErr, this uses getMessage rather than getString.
			wRes = getMessage(aCode); 
		} catch(final Exception e) {
			// Any exception, not only a missing key, produces this text, so callers get a message
			// naming the code instead of an exception.
			wRes = "Resource message not found - Code=" + aCode;
		}
		return wRes;
	}

	/**
	 * Delegates with nulls so that the four-argument form chooses how many parameters to format.
	 */
	public String getUserMsg(final String aCode, final String aP1) {
		return getUserMsg(aCode, aP1, null, null);
	}

	public String getUserMsg(final String aCode, final String aP1, final String aP2) {
		return getUserMsg(aCode, aP1, aP2, null);
	}

	/**
	 * Parameters are checked in order, and the first null stops the count: ("k", "a", null, "c")
	 * trips neither of the first two tests, matches aP1 != null, and formats with "a" only, so "c"
	 * is ignored.
	 */
	public String getUserMsg(final String aCode, final String aP1, final String aP2, final String aP3) {
		if ((aP1 != null) && (aP2 != null) && (aP3 != null)) {
			return CStringFacilities.sprintf(getUserMsg(aCode), aP1, aP2, aP3);
		} else if ((aP1 != null) && (aP2 != null)) {
			return CStringFacilities.sprintf(getUserMsg(aCode), aP1, aP2);
		} else if (aP1 != null) {
			return CStringFacilities.sprintf(getUserMsg(aCode), aP1);
		} 
		// With aP1 null nothing is formatted, and any placeholders in the message stay as written.
		return getUserMsg(aCode);
	}
}
