package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessage;

import taltalix.x3.CTermX3ActionMsgbox;

/**
 * Classe CTermWindowMsgBoxX3
 * Fenêtre MODALE d'affichage d'un message à l'utilisateur reçu de X3 avec retour d'action serveur
 */

public class CTermWindowMsgBoxX3 extends CTermWindowModal {

	// Flag d'envoi de la réponse à X3 (faux si le message est en réponse automatique)
	private boolean pSendX3Reply = false;

	/**
	 * Constructeur
	 * @param aCreator : CTermWindow créateur
	 * @param aAdapiMsg : Objet CAdapiMessage contenant le message
	 * @throws Exception
	 */
	public CTermWindowMsgBoxX3(CTermWindow aCreator, CAdapiMessage aAdapiMsg) throws Exception {

		// parseInt throws NumberFormatException on a null or non-numeric default button or max
		// sleep from X3. In that case the window is never built.
		super(aCreator // CTermWindow créateur
				,aAdapiMsg.getTitle() // titre de la fenêtre
				, aAdapiMsg.getTyp()  // type de boutons
				, Integer.parseInt(aAdapiMsg.getDefBtn()) // bouton par défaut transmis par X3
				, Integer.parseInt(aAdapiMsg.getUserMaxSleep())); // Durée max d'attente avant fermeture du msgbox
	
		// flag d'envoi de la réponse
		pSendX3Reply  = aAdapiMsg.hasReplyAuto() == false;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// ACTIONS BOUTONS SPECIFIQUES
	////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onButtonAbort() throws Exception{
		// si aucune demande à X3, traiter comme clic bouton standard
		if(sendX3Action(MSG_BTN_REP_ABORT) == false){
			super.onButtonAbort();
		}
	}//----------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Each button sends its own reply code: Abort 0, Cancel 1, Ignore 2, No 3, Yes 4, Ok 5, Retry
	 * 6. Only when no reply is sent does the standard handling run.
	 */
	@Override
	protected void onButtonCancel() throws Exception{
		// si aucune demande à X3, traiter comme clic bouton standard
		if(sendX3Action(MSG_BTN_REP_CANCEL) == false){
			super.onButtonCancel();
		}
	}//----------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void onButtonIgnore() throws Exception{
		// si aucune demande à X3, traiter comme clic bouton standard
		if(sendX3Action(MSG_BTN_REP_IGNORE) == false){
			super.onButtonIgnore();
		}
	}//----------------------------------------------------------------------------------------------------------------------

	/**
	 * Action spécifique sur clic bouton Non
	 */
	@Override
	protected void onButtonNo() throws Exception{
		// si aucune demande à X3, traiter comme clic bouton standard
		if(sendX3Action(MSG_BTN_REP_NO) == false){
			super.onButtonNo();
		}
	}
	
	@Override
	protected void onButtonYes() throws Exception{
		// si aucune demande à X3, traiter comme clic bouton standard
		if(sendX3Action(MSG_BTN_REP_YES) == false){
			super.onButtonYes();
		}
	}//----------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onButtonOk() throws Exception{
		// si aucune demande à X3, traiter comme clic bouton standard
		if(sendX3Action(MSG_BTN_REP_OK) == false){
			super.onButtonOk();
		}
	}//----------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onButtonRetry() throws Exception{
		// si aucune demande à X3, traiter comme clic bouton standard
		if(sendX3Action(MSG_BTN_REP_RETRY) == false ){
			super.onButtonRetry();
		}
	}//----------------------------------------------------------------------------------------------------------------------

	/**
	 * Retourner une action serveur pour répondre à la fenêtre modale X3
	 * @param aReply : Type de réponse à envoyer
	 */
	protected boolean sendX3Action(int aReply){
		// A reply goes to X3 only if the message is not auto-replied and the X3 client is still
		// open. Otherwise this returns false and the caller falls back to the local button
		// handling.
		if(pSendX3Reply && getCtx().getX3Manager().adxCliIsOpen()){
			// The reply is queued as an event rather than sent inline.
			getCtx().getEventsMgr().pushX3SendActionEvent(CTermX3ActionMsgbox.getActMsgboxReply(aReply));
			return true;
		}else{
			return false;
		}
	}//---------------------------------------------------------------------------------------------------------
}
