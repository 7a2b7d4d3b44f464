package taltalix.win.windows;

import taltalix.win.CTermWinManager;

/**
 * Classe CTermWindowMsgBoxLocal
 * Fenêtre d'affichage d'un message à l'utilisateur
 */

public class CTermWindowMsgBoxLocal extends CTermWindowModal {
	
	/**
	 * Constructeur
	 * @param aCreator :  CTermWindow créateur de la fenêtre
	 * @param aTitle : Titre de la fenêtre
	 * @throws Exception
	 */
	public CTermWindowMsgBoxLocal(CTermWindow aCreator, String aTitle) throws Exception{
		
		// A size of 0 lets the window size itself from the message. The title is whatever the
		// caller gives.
		super(aCreator, aTitle, MSG_TYP_INFORMATION, 1, 0); // espace du bouton : type de bouton, bouton par défaut, taille à dimensionner en fonction du message
				
	}//--------------------------------------------------------------------------------------------------
	
	/**
	 * Constructeur
	 * @throws Exception
	 */
	public CTermWindowMsgBoxLocal(CTermWindow aCreator) throws Exception{
		// Same as the titled constructor, with an empty title.
		super(aCreator, "", MSG_TYP_INFORMATION, 1, 0); // espace du bouton : type de bouton, bouton par défaut, taille à dimensionner en fonction du message
				
	}//--------------------------------------------------------------------------------------------------
	
	/**
	 * Built from the manager rather than a creator window, and sized to the full screen columns
	 * and lines.
	 */
	public CTermWindowMsgBoxLocal(CTermWinManager aMgr, String aTitle) throws Exception {
		super(aMgr, aTitle, MSG_TYP_INFORMATION, 1, 0, aMgr.getNbScreenCols(), aMgr.getNbScreenLines());
	}
}
