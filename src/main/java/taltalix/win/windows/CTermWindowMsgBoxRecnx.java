package taltalix.win.windows;

import taltalix.win.CTermWinManager;

/**
 * A local message box whose text names the reconnection mode and the key used to reconnect.
 */
public class CTermWindowMsgBoxRecnx extends CTermWindowMsgBoxLocal {
	
	/**
	 * Constructeur de la classe CTermWindowMsgBoxRecnx
	 * @param aCreator : CTermWindow créateur
	 * @throws Exception
	 */
	public CTermWindowMsgBoxRecnx(CTermWindow aCreator) throws Exception {
		// initMsg runs after super so that context and resources are available.
		super(aCreator);
		initMsg();
	}//---------------------------------------------------------------------------------------------------------
	
	public CTermWindowMsgBoxRecnx(CTermWinManager aCreator) throws Exception {
		super(aCreator, "");
		initMsg();
	}
	
	private void initMsg(){
		// Stays "Unknown" when no reconnect mode matches. Modes are tested in the order IP,
		// TERMID, X3USER, and the first match wins.
		String wID = "Unknown";
		
		// Déterminer l'IP utilisé pour la reconnexion
		if(getCtx().isSessReconnectModeIP()){
			wID = getCtx().getSessTerminal().reconnectIPGet();
			
			// Déterminer Id TermID
		}else if(getCtx().isSessReconnectModeTERMID()){
			wID = getCtx().getSessTerminal().reconnectTermIDGetLib();
			
			// Déterminer User X3
		}else if(getCtx().isSessReconnectModeX3USER()){
			wID = getCtx().getSessTerminal().reconnectX3UserGetKeyLib();
		}//--
		
		// Formater le message en fonction du mode de reconnexion
		String wMsg = getResources().getUserMsg("sess.reconnected", getCtx().getSessReconnectMode(), wID);
		// The message resource takes two arguments: the reconnect mode and the identifier found
		// above.
		setMessage(wMsg);
	
	}//---------------------------------------------------------------------------------------------------------
	
	/**
	 * @return boolean : true pour indiquer qu'il s'agit d'une MSGBOX de reconnexion
	 */
	@Override
	public boolean isReconnectMsgBox(){
		// Always true, so callers can tell this box apart from other message boxes.
		return true;
	}//---------------------------------------------------------------------------------------------------------
}
