package taltalix.win.windows;

import org.w3c.dom.Element;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;

/**
 * Classe CTermWindowX3SelBox : sous fenêtre de sélection de type BOX
 * Différences avec la fenêtre CTermWindowX3Choose :
 * La liste de gauche est de type BOX
 * La quicksélection est sans effet
 * */
public class CTermWindowX3SelBox extends CTermWindowX3Choose {
	
	/**
	 * Hides the parent's WINDOW_ID for box windows.
	 */
	public static final String WINDOW_ID = "_SELBOX";

	/**
	 * Constructeur à partir d'un DOM
	 * @param aMgr : CTermWinManager, manager de la fenêtre
	 * @param aDom : DOM contenant les éléments de la fenêtre
	 * @throws Exception 
	 * */
	public CTermWindowX3SelBox(CTermWinManager aMgr, CTermWinDom aDom) throws Exception{
		super(aMgr, aDom);
	}//----------------------------------------------------------------------------------------
	
	/**
	 * Fabriquer la boxe de la fenêtre de choix
	 * @throws Exception 
	 */
	@Override
	protected CTermWinBlockX3Choose chooseNewBlockTable(Element aElmt) throws Exception{
		// The list is built as a box block instead of the choose table.
		return new CTermWinBlockX3SelBox(this, aElmt);
	}//----------------------------------------------------------------------------------------------------------
	
	/**
	 * Fabriquer la zone écran d'une BOX avec le titre propre aux BOX
	 */
	@Override
	protected CTermWinScreenChoose chooseNewScreen(Element aElmt) throws Exception{
		// Uses the SelBox title setting instead of the choose one.
		return new CTermWinScreenChoose(this, aElmt, getConfig().getDispSelBoxTitle());	
	}//----------------------------------------------------------------------------------------------------------
	
	
	/**
	 * Quicksélection impossible dans une boxe
	 */
	@Override
	protected boolean onActionQuickSel(CTermEventWin aEvent) throws Exception{
		// Quick selection is never toggled here. Returning true still marks the event as handled,
		// so the ancestor ignores it.
		return true;
	}//-----------------------------------------------------------------------------------------------------------------------
}
