package taltalix.win.windows;

import taltalix.common.CTermObject;
import taltalix.common.CTermResources;
import taltalix.events.CTermEventWin;
import taltalix.screens.CTermScrnMatrix;
import taltalix.x3.CTermX3ClientCtx;

/**
 * Classe CTermWindowSplash
 * Fenêtre d'affichage d'un message à l'utilisateur
 * Fenêtre affichée sans bouton d'action
 */

public class CTermWindowSplash extends CTermWindowModal {

	/**
	 * Constructeur
	 * @param aCreator :  CTermWindow créateur de la fenêtre
	 * @param aTitle : Titre de la fenêtre
	 * @param aMsg : Message à afficher
	 * @throws Exception
	 */
	public CTermWindowSplash(CTermWindow aCreator, String aTitle, String aMsg) throws Exception{

		// A modal window with no buttons. Button type -1 means the button list and button drawing
		// are overridden to do nothing.
		super(aCreator // CTermWindow creator
				, aTitle // titre de la fenêtre
				, MSG_TYP_SPLASH // pas de bouton
				, 1 // bouton par défaut
				, 0); // taille de la fenêtre indéfinie

		setMessage(aMsg);

		// Null title or message show as empty only in the trace. The nulls themselves are passed
		// through unchanged.
		traceWrite("Splash - Title=" + (aTitle == null ? "" : aTitle) + " - Msg=" + (aMsg == null ? "" : aMsg));
	}//-----------------------------------------------------------------------------------------


	/**
	 * Constructeur
	 * @param aCreator :  CTermObject créateur de la fenêtre
	 * @param aTitle : Titre de la fenêtre
	 * @param aMsg : Message à afficher
	 * @param aNbCols : Nombre de colonnes
	 * @param aNbLines : Nombre de lignes
	 * @throws Exception
	 */
	public CTermWindowSplash(CTermObject aCreator, String aTitle, String aMsg, int aNbCols, int aNbLines) throws Exception{

		super(aCreator // CTermObject creator
				, aTitle // titre de la fenêtre
				, MSG_TYP_SPLASH // pas de bouton
				, 1 // bouton par défaut
				, 0 // taille de la fenêtre indéfinie
				, aNbCols
				, aNbLines);

		setMessage(aMsg);

		traceWrite("Splash - Title=" + (aTitle == null ? "" : aTitle) + " - Msg=" + (aMsg == null ? "" : aMsg));
	}//-----------------------------------------------------------------------------------------
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// METHODES SPLASH REDEFINIES
	//////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean processEvent(CTermEventWin aEvent) throws Exception{
		// Ne rien faire
		return true;
	}//----------------------------------------------------------------------------------------------

	/**
	 * Left empty so that no buttons are ever created.
	 */
	@Override
	protected void setButtonList(){
		// pas de bouton sur un Splash
	}//----------------------------------------------------------------------------------------------

	/**
	 * Left empty so the title stays exactly as given.
	 */
	@Override
	protected void titleAddType(){
		// pas de titre ajouté, le même en permanence
	}//----------------------------------------------------------------------------------------------

	@Override
	public void drawButtons(CTermScrnMatrix aScreen) throws Exception{
		// pas de bouton sur le splash
	}//----------------------------------------------------------------------------------------------

	//////////////////////////////////////////////////////////////////////////////////////////
	// METHODES FABRIQUES
	/////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Retourner une nouvelle instance pré-construite de la classe CTermWindowSplash
	 * Splash spécifique pour authentification d'un terminal par logon X3
	 * @param aCreator : CTermWindow créateur
	 * @param aX3Ctx : contexte X3
	 * @throws Exception
	 */
	public static CTermWindowSplash getSplashConnect(CTermWindow aCreator, CTermX3ClientCtx aX3Ctx) throws Exception{

		// The message resource takes the user id, folder and language from the X3 context, in that
		// order.
		String wTitle = aCreator.getResources().getTitle(CTermResources.RSRC_TITLE_SPLASH_X3CONNECT);
		String wMsg = aCreator.getResources().getUserMsg("win.splash.x3connect"
				, aX3Ctx.getUserId()
				, aX3Ctx.getX3Folder()
				, aX3Ctx.getLanguage());

		return new CTermWindowSplash(aCreator, wTitle, wMsg);
	}//----------------------------------------------------------------------------------------------


	/**
	 * Retourner un splash d'attente de reconnexion d'un utilisateur X3
	 * @param aCreator :  CTermWindow créateur de la fenêtre
	 * @param aX3User : Utilisateur X3
	 * @param aLang : Langue
	 * @throws Exception
	 */
	public static CTermWindowSplash getSplashX3Reconnect(CTermWindow aCreator, String aX3User, String aLang) throws Exception{

		// Shares the reconnect title with the TERMID splash. The message takes the user and then
		// the language.
		String wTitle = aCreator.getResources().getTitle(CTermResources.RSRC_TITLE_SPLASH_RECONNECT);
		String wMsg = aCreator.getResources().getUserMsg("win.splash.waitx3user", aX3User, aLang);

		return new CTermWindowSplash(aCreator, wTitle, wMsg);
	}//-----------------------------------------------------------------------------------------
	
	/**
	 * Retourner un splash d'attente de reconnexion par TermID, aux dimensions de l'écran
	 * @param aCreator :  CTermObject créateur de la fenêtre
	 * @throws Exception
	 */
	public static CTermWindowSplash getSplashTERMIDReconnect(CTermObject aCreator) throws Exception{

		// Accepts any CTermObject creator and sizes the splash to the full screen instead of a
		// creator window.
		String wTitle = aCreator.getResources().getTitle(CTermResources.RSRC_TITLE_SPLASH_RECONNECT);
		int wNbCols = aCreator.getCtx().getWindowsMgr().getNbScreenCols();
		int wNbLines = aCreator.getCtx().getWindowsMgr().getNbScreenLines();
		// The timeout is shown after integer division by 1000. For example, 30000 gives "30" and
		// 1500 gives "1".
		String wMsg = aCreator.getResources().getUserMsg("win.splash.waittermid", String.valueOf(aCreator.getConfig().getSessionTermIDTimeout() / 1000L));

		return new CTermWindowSplash(aCreator, wTitle, wMsg, wNbCols, wNbLines);
	}//-----------------------------------------------------------------------------------------

}
