package taltalix.win.windows;

import taltalix.events.CTermEvent;

/**
 * Classe CTermWindowMsgBoxYesNoLocal
 * Fenêtre d'affichage d'un message à l'utilisateur
 * Affichage de deux boutons Yes et No
 * Sur clic sur le bouton YES, envoi d'un evenemt au client précisé
 */

public class CTermWindowMsgBoxYesNoLocal extends CTermWindowModal {

	/**
	 * This event is pushed to the events manager only when the box closes with Yes or Ok.
	 */
	private CTermEvent pYesEvt = null; // evenemt à passer au client

	/**
	 * Constructeur
	 * @param aCreator :  CTermWindow créateur de la fenêtre
	 * @param aYesEvt : Evenemt à transmettre sur clic YES
	 * @param aTitle : Titre de la fenêtre
	 * @throws Exception
	 */
	public CTermWindowMsgBoxYesNoLocal(CTermWindow aCreator,CTermEvent aYesEvt, String aTitle) throws Exception{

		super(aCreator, aTitle, MSG_TYP_QUESTION, 2, 0); // espace du bouton : type de bouton, bouton par défaut, taille à dimensionner en fonction du message

		pYesEvt = aYesEvt;
		// aYesEvt must not be null, since it is dereferenced here. It starts as a No reply and
		// only onButtonYes turns it into Yes.
		pYesEvt.setNoReply();

	}//--------------------------------------------------------------------------------------------------

	/**
	 * Constructeur
	 * @throws Exception
	 */
	public CTermWindowMsgBoxYesNoLocal(CTermWindow aCreator, CTermEvent aYesEvt) throws Exception{
		this(aCreator, aYesEvt,"");
	}//--------------------------------------------------------------------------------------------------

	/**
	 * Activation de la méthode d'association au bouton YES
	 */
	@Override
	protected void onButtonYes() throws Exception {
		// This only marks the reply. The event itself is pushed from close.
		if(pYesEvt != null){
			pYesEvt.setYesReply();
		}
	}//--------------------------------------------------------------------------------------------------

	/**
	 * Fermer la fenêtre et déclencher la méthode associée au bouton cliqué
	 */
	@Override
	public void close(CTermWinMsgBoxBtn aButton){

		// The window is closed first, then the event is queued. A null button queues nothing.
		super.close(aButton);
		if(aButton != null
				&& pYesEvt != null
				&& (aButton.isButtonYes() || aButton.isButtonOk())){

			// Ajout de l'evenemt utilisateur dans la pile des evenemts.
			getCtx().getEventsMgr().pushEvent(pYesEvt);
		}
	}//--------------------------------------------------------------------------------------------------


}
