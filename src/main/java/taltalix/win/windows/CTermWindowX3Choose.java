package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStackedWindow;
import com.ixvodex.x3.comm.protocol.CStructIst;

import org.w3c.dom.Element;

import taltalix.events.CTermEventWin;
import taltalix.screens.CTermScrnMatrix;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinGrid;
import taltalix.x3.CTermX3Action;

/**
 * Classe CTermWindowX3Choose : gestion d'une fenêtre de choix dans une liste X3
 * 
 * */
public class CTermWindowX3Choose extends CTermWindowX3 {
	
	/**
	 * Identifier of the choose window. CTermWindowX3SelBox hides it with its own value.
	 */
	public static final String WINDOW_ID = "_CHOOSE";
	
	// Bloc gauche ou table de choix (seul block de la fenêtre choix)
	private CTermWinBlockX3LeftList pBlockLeftList = null;
	/**
	 * Set only when a SCRN node is loaded. Focus delegation and window complement data both depend
	 * on it.
	 */
	private CTermWinScreenChoose pScreen = null;
	private CTermWindowX3 pParentWin = null; // fenêtre contenant le champ ayant déclenché la fenêtre Pchoix
	
	/**
	 * Constructeur à partir d'un DOM
	 * @param aMgr : CTermWinManager, manager de la fenêtre
	 * @param aDom : DOM contenant les éléments de la fenêtre
	 * @throws Exception 
	 * */
	public CTermWindowX3Choose(CTermWinManager aMgr, CTermWinDom aDom) throws Exception{
		super(aMgr, aDom);
		// Taken from the top of the X3 window stack at construction time. It may be null, which
		// onActionOk allows for.
		pParentWin = aMgr.x3WindowPeek();
	}//---------------------------------------------------------------------------------------------------------
	
	//////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTION DE FACTO
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Forcer une nouvelle matrice avec les dimensions par défaut, car la fenêtrePCHOIX est une sous fenêtre
	 */
	@Override
	public CTermScrnMatrix newScreenMatrix(CTermWinManager aMgr) throws Exception{
		// forcer les dimensions de la fenêtre sur celles de la fenêtre courante
		setNCO(aMgr.windowPeek().getNCO());
		setNLI(aMgr.windowPeek().getNLI());
									
		// NCO and NLI must be copied from the current window before this call, because the matrix
		// is built from them.
		return super.newScreenMatrix(aMgr);
	}//---------------------------------------------------------------------------------------------------------

	//////////////////////////////////////////////////////////////////////////////
	// GESTION DES OBJETS WINDOW
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Retourner l'écran de gauche de la fenêtre de choix déterminé par le nom du screen
	 * Id de l'écran "_SCRNLEFT" 
	 */
	@Override
	public CTermWinScreen getScreen(CAdapiEntity aEntity){
		// Only the "_SCRNLEFT" screen is resolved. Any other id, or a null entity, gives null.
		if(aEntity != null){
			if(aEntity.getId().equals("_SCRNLEFT")){
				return getScreenByNAM(aEntity.getId());
			}else{
				return null;
			}
			
		}else{
			return null;
		}
	}//----------------------------------------------------------------------------------------------------------
	/**
	 * Charger le contenu de la fenêtre à partir du noeud du DOM correspondant
	 * @param aElmt : Element DOM courant
	 * @param aNodeName : Nom du nodeElement courants
	 */
	
	@Override
	public CTermWinObject loadNewWinObject(Element aElmt, String aNodeName) throws Exception {
		
		// The screen takes the window's NCO and NLI at load time.
		if(aNodeName.equals("SCRN")){
			pScreen = chooseNewScreen(aElmt);
			pScreen.setNCO(getNCO());
			pScreen.setNLI(getNLI());
			return pScreen;
		}else{
			return super.loadNewWinObject(aElmt, aNodeName);
		}
	}
	
	/**
	 * Les objets boutons d'action sont de type menu local, on surcharge pour choisir le bon type de bouton
	 */
	@Override
	public CTermWinBtnGroup loadNewButtonGroup(Element aElmt) throws Exception{
		// Action buttons are loaded as a local button group.
		return new CTermWinBtnGroupLocal(this, aElmt);
	}//----------------------------------------------------------------------------------------------------------
	
	/**
	 * Methode de chargement du block PCHOIX de la fenêtre.
	 * On surcharge la méthode de la classe parent pour surcharger le type d'objet à instancier
	 */
	@Override
	public CTermWinBlock loadNewX3Block (Element aElmt, boolean aIsTable) throws Exception	{
		// A second block posts an error but still replaces the first one. The last block loaded
		// becomes the list.
		if(pBlockLeftList != null){
			errPostMsg("Bad " + getWindowId() + " window description - Only one block allowed.");
		} //--
		pBlockLeftList = chooseNewBlockTable(aElmt);
		return pBlockLeftList;
	}//----------------------------------------------------------------------------------------------------------
	
	//////////////////////////////////////////////////////////////////////////////
	// FABRIQUE OBJET WINDOW
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Fabriquer la liste table de la fenêtre de choix = liste présentée dans l'écran de gauche
	 * On surcharge cette methode pour étendre l'objet fabriqué dans la classe fille CTermWindowX3SelBox
	 * @throws Exception 
	 */
	protected CTermWinBlockX3Choose chooseNewBlockTable(Element aElmt) throws Exception{
		// Factory hook that CTermWindowX3SelBox overrides to build a box instead of a table.
		return new CTermWinBlockX3Choose(this, aElmt);	
	}//----------------------------------------------------------------------------------------------------------
	
	/**
	 * Fabriquer la zone box de la fenêtre de choix 
	 */
	protected CTermWinScreenChoose chooseNewScreen(Element aElmt) throws Exception{
		// The title display setting comes from the choose configuration. The SelBox subclass uses
		// its own setting.
		return new CTermWinScreenChoose(this, aElmt, getConfig().getDispChooseTitle());	
	}//----------------------------------------------------------------------------------------------------------

	//////////////////////////////////////////////////////////////////////////////
	// ACTIONS A LA RECEPTION DU RETOUR SERVEUR
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Traiter l'information focus figurant dans un retour serveur
	 * Si le focus est dans la liste table de choix, le traitement est délégué à l'écran de choix
	 */
	@Override
	public CTermWinObject x3ReplyProcessFocus(CStructIst aIst, CAdapiEntity aAdapiEnt) throws Exception{
		
		CTermWinObject wResult = null;
		
		// stocker les infos reçues
		x3SetStructIst(aIst);
		
		// récupérer l'index du champ dans l'écran
		int wIndex = aIst.getScreenZeroBase();
		
		// si dans la liste table de choix, idx=33 soit pas de pscreen dans la top-fenêtre
		if(wIndex == 33){
			// setCurrentScreen returns the screen, so focus handling is delegated to pScreen.
			wResult = setCurrentScreen(pScreen).x3ReplyProcessFocus(aIst, aAdapiEnt);
		}else{
			// dans le cas contraire, en cohérence avec l'ancestre les traitements
			wResult = super.x3ReplyProcessFocus(aIst, aAdapiEnt);
		}
			
		return wResult;
	}//---------------------------------------------------------------------------------------------------------
	
	/**
	 * Traiter les données reçues, puis vérifier qu'un block table a bien été chargé
	 */
	@Override
	public void x3ReplyProcessData(CAdapiStackedWindow aX3Win) throws Exception{
		// Checked after the ancestor's processing, so a block loaded during it counts.
		super.x3ReplyProcessData(aX3Win);
		if(pBlockLeftList == null){
			errPostMsg("No table block found into " + getWindowId() + " window description");
		}
	}//----------------------------------------------------------------------------------------------------------------------
	
	/**
	 * A appeler à la fin de la réception des données
	 * Recalcule les positions des objets puis déclenche le traitement de l'ancêtre
	 */
	@Override
	public void x3ReplyProcessDataEnd() throws Exception{	
		
		if(traceOn()){
			traceBeginStep("Process " + getWindowId() + " window's data END");
			traceWrite("Recalculate positions");
		}
		
		// refaire la liste des objets pour les rendre aoutonomes du repositionnement
		// nécessaire dans le cas des fenêtres filles dont la localisation change en fonction de la fenêtre d'origine
		loadCalculPositions(this);
		
		// Positions must be recalculated before the ancestor finishes processing the data.
		super.x3ReplyProcessDataEnd();
		
		if(traceOn()){
			traceEndStep();
		}
	}//----------------------------------------------------------------------------------------------------------------------

	/**
	 * Traiter spécifiquement les données de fenêtre complémentaires envoyées par X3
	 * Les informations sont transmises à l'écran de choix
	 * @throws Exception 
	 */
	@Override
	public void x3ReplyProcessNdOWinComplement(String aTitle, Integer aWidth, Integer aHeigth) throws Exception{
		// Needs a SCRN node to have been loaded, because pScreen is null otherwise.
		pScreen.x3ReplyProcessNdOWinComplement(aTitle, aWidth, aHeigth);
	}//----------------------------------------------------------------------------------------------------------------------
	
	//////////////////////////////////////////////////////////////////////////////
	// TRAITEMENT DES EVENEMENTS UTILISATEUR
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Process d'un evenemt utilisateur
	 * Traiter ici les touches de défilement de la liste, les autres cas étant gérés par l'ancêtre
	 */
	@Override
	public boolean processEvent(CTermEventWin aEvent) throws Exception{

		boolean wResult = false;
		
		if(traceOn()){
			traceBeginStep("Process event " + getWindowId() + " Window");
		}
		
		///////////////////////////////////////////////////////////////////////////////////////
		// Touches spécifiques de défilement de la liste
		if(aEvent.isKey()){
			// Only key events whose first parameter is an integer action id can trigger page
			// scrolling.
			Integer wActId = aEvent.getFirstParamInteger();
			if(wActId != null){
				
				// Both ids come from configuration. If they were equal, PageUp would win.
				int wPgUpId = getCtx().vtGetConfig().getChoosePgUpId();
				int wPgUpDown = getCtx().vtGetConfig().getChoosePgDownId();
				
				if(traceOn()){
					traceWrite("ActionId[" + wActId + "] - wPgUpId=" + wPgUpId + "] - wPgUpDown[" + wPgUpDown + "]");
				}
				
				// scrolling Up
				if(wActId == wPgUpId){
					wResult = onActionPageUp(aEvent);
					
				// scrolling Down
				}else if(wActId == wPgUpDown){
					wResult = onActionPageDown(aEvent);
				}
			}
		}
		
		// appeler la méthode héritée pour gérer tous les autres cas
		if(wResult == false){
			// Page keys always return true, so the ancestor never receives them.
			wResult =  super.processEvent(aEvent);
		}
		
		if(traceOn()){
			traceEndStep();
		}
		
		return wResult;
	}//-------------------------------------------------------------------------------------------------------------

	@Override
	public boolean processEventFKey(CTermEventWin aEvent, int aActionId) throws Exception {
		// Only actions 1, 2 and 6 are handled. Any other action returns false.
		boolean wProcessed = false;
		String wMsg = "Process " + getWindowId() + " window's action - NAC=" + aActionId + " - [";
		
		switch(aActionId){
		
			case 1: // OK
				wMsg += "OK]";
				wProcessed = onActionOk(aEvent);
				break;
				
			case 2: // fin
				wMsg += "END]";
				wProcessed = onActionEnd(aEvent);
				break;
			
			// Action 6 toggles quick selection.
			case 6: // quick selection
				wMsg += "VT]";
				wProcessed = onActionQuickSel(aEvent);
				break;
				
			default:
				wMsg += "UNKNOWN]";
				break;
		}

		if(traceOn()){
			traceWrite(wMsg);
		}

		return wProcessed;
	}//-------------------------------------------------------------------------------------------------------------

	protected boolean onActionPageUp(CTermEventWin aEvent) throws Exception{
		if(traceOn()){
			traceWrite("Process PageUp special key");
		}
		// Paging is relative to the list block's stored IST, so the block must be loaded.
		aEvent.createReply(CTermX3Action.getActPageUp(pBlockLeftList.x3GetStructIst()));
		return true;
	}//---------------------------------------------------------------------------------------------------------
	protected boolean onActionPageDown(CTermEventWin aEvent) throws Exception{
		if(traceOn()){
			traceWrite("Process PageDown special key");
		}
		aEvent.createReply(CTermX3Action.getActPageDown(pBlockLeftList.x3GetStructIst()));
		return true;
	}//---------------------------------------------------------------------------------------------------------
	
	/**
	 * Sur réception d'un X3Enter, mettre le focus dans la table
	 */
	@Override
	public void onFocusInPush() throws Exception{
		
		// positionner le focus sur la liste
		setFocusObject(pBlockLeftList);
	}//---------------------------------------------------------------------------------------------------------
	
	/**
	 * Priorités au OK, indique la ligne sélectionnée à X3 par un transfert ligne
	 */
	protected boolean onActionOk(CTermEventWin aEvent) throws Exception{
		
		// Stays null when no row is selected. In that case no reply is sent, but the event still
		// counts as handled.
		CTermX3Action wAct = null;
		
		// si la quick select est activée, renvoyer la commande de code Actqucsel avec les données de la ligne
		if(pBlockLeftList.quickSelEnabled()){
			// transmettre la ligne
			wAct = getX3ActQuickSelectLine();
			// positionner le flag pour preciser plus tard à la reception de l'évenement que la quickselect vient d'être activé
			pBlockLeftList.quickSelSwitchMode();
		
		// Si il s'agit d'un menu classique, renvoyer un X3action de code Actline
		}else{
			// transmettre la ligne
			wAct = getX3ActSelectLine();
			// Recorded only on the plain selection path and only when a parent window was found.
			if(pParentWin != null){
					pParentWin.lastTabActionStore(CTermX3Action.X3ACT_FIELD_NEXT);
			}
		}
		
		// envoyer l'action à X3 s'il y en a une
		if(wAct != null){
			aEvent.createReply(wAct);
		}
		
		// Always true, even when nothing is sent to X3.
		return true;

	}//-----------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Transmettre la touche END pour fermer la fenêtre de choix
	 */
	protected boolean onActionEnd(CTermEventWin aEvent) throws Exception{
		// END does not close the window locally. It asks X3 to close it.
		aEvent.createReply(CTermX3Action.getActCloseWindow());
		return true;
	}//-----------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Action quick selection : basculer le mode de sélection rapide de la liste
	 * Si le mode est activé, donner le focus au bouton OK
	 */
	protected boolean onActionQuickSel(CTermEventWin aEvent) throws Exception{
		
		// Each call flips the mode, so two calls return it to its previous state.
		pBlockLeftList.quickSelSwitchMode();
	
		// NAC 1 is the OK action handled in processEventFKey.
		if(pBlockLeftList.quickSelEnabled()){
			// flipper le focus sur le menu local
			getButtonGroup().focusBtnSetByNac(1);
		}
		return true;
	}//-----------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Renvoyer l'action à transmettre à X3 pour sélectionner la ligne dans la liste table en cours
	 */
	private CTermX3Action getX3ActSelectLine() throws Exception{
		
		CTermX3Action wAct = null;
		CTermWinGrid.CTermWinGridRow wRow = pBlockLeftList.getSelectedRow();
		
		if(traceOn()){
			traceWrite("X3Action=SelectLine");
		}
			
		// With no selected row, the result stays null and the caller sends nothing.
		if(wRow != null){
			wAct = CTermX3Action.getActSelectLine(wRow.x3GetStructIst());
			
		// Pas de ligne sélectionnée, ne rien passer à X3
		}else{
			if(traceOn()){
				traceWrite("No row selected - X3Action=NULL");
			}
		}

		return wAct;	
	}//-----------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Retourner la liste des données composant la ligne de retour
	 */
	private CTermX3Action getX3ActQuickSelectLine() throws Exception{
		
		// initialiser la commande de quick select
		CTermX3Action wAct = CTermX3Action.getActQuickSelect(pBlockLeftList.x3GetStructIst());
		
		if(traceOn()){
			traceWrite("X3Action=QuickSelect");
		}
		
		// compléter avec toutes les valeurs de champs de la liste, avec des chaînes vides à défaut
		String wValue;
		CTermWinGrid.CTermWinGridRow wRow;
		
		// récupérer la ligne sélectionnée
		wRow = pBlockLeftList.getX3LeftListGrid().quickSelectRowGet();

		// parcourir les champs de cette ligne et extraire la valeur saisie
		for(int i=0; i < wRow.getNbFields(); i++){
			
			// récupérer la valeur saisie s'il y en a une
			wValue = wRow.getField(i, true).getValue();
				
			if(traceOn()){
				traceWrite("Field["+ i + "] = " + wValue);
			}

			// Null and empty values both become "". This keeps exactly one value per field, in
			// field order.
			if(wValue == null || wValue.length() == 0){
				wValue = "";
			} //--

			wAct.add(wValue);
		}
		
		return wAct;
	}//-----------------------------------------------------------------------------------------------------------------------

	
	//////////////////////////////////////////////////////////////////////////////
	// REDEFINITION DES ACTIONS DES TOUCHES
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Tabulation classique gauche à droite des blocs de saisie de la fenêtre (blocs physiques)
	 */
	@Override
	protected boolean onTabRight(CTermEventWin aEvent) throws Exception {
		return onTab(aEvent, true);
	}//------------------------------------------------------------------------------------------------------------

	/**
	 * Tabulation classique droite à gauche des blocs de saisie de la fenêtre (blocs physiques)
	 */
	@Override
	protected boolean onTabLeft(CTermEventWin aEvent) throws Exception {
		return onTab(aEvent, false);
	}//------------------------------------------------------------------------------------------------------------

	/**
	 * On agit différemment en fonction de ce qui à le focus
	 * 
	 * -> Si la quickselection est active : la liste traite elle-même la tabulation
	 * -> Si le focus est dans la liste (sans quickselection) : le passage dans les boutons est désactivé, évenement non traité
	 * -> Sinon : met le focus dans la liste et positionne le focus du groupe de boutons sur le bouton OK
	 * 
	 * @param aEvent
	 * @param aRight
	 * @return true si l'évenement a été traité
	 * @throws Exception
	 */
	protected boolean onTab(CTermEventWin aEvent, boolean aRight) throws Exception{
		
		if(traceOn()){
			traceBeginStep("Process " + getWindowId() + " Window - Tabulation");
		}
		
		// courant button group
		CTermWinBtnGroup wGrpBtn = getWindow().getButtonGroup();

		// initialiser le résultat à false par défaut ==> évenement non traité dans la fenêtre
		boolean wProcessed = false;
		
		// CAS 1 : la quickselection est active, modifier la navigation pour changer le focus de la liste vers le bouton OK
		if(pBlockLeftList.quickSelEnabled()){
			
			// Donner le focus à la liste qui le gère elle-même et traite la pression de la tabulation
			wProcessed = pBlockLeftList.processEvent(aEvent);
			
		// CAS 2 : On se trouve dans la liste (sans quickselection)
		} else if(pBlockLeftList.hasFocus()){
			
			boolean isBtnGrpFocusActivable = false;
			if(isBtnGrpFocusActivable){
				// Si le groupe de boutons accepte le focus, on configure le résultat à true
				if(wGrpBtn.acceptFocus()){
						getWindow().setFocusObject(wGrpBtn);
								if(aRight){
									wGrpBtn.focusBtnSetNext(); // donner le focus au bouton suivant de celui ayant le focus
								}else{
									wGrpBtn.focusBtnSetLast(); // donner le focus au dernier bouton
								}
						wProcessed = true;
				}//--
				
			}else{
				wProcessed = false;
			}
							
			
		// CAS 3 : Dans tous les autres cas, on considère que l'écran à le focus. On favorise la tabulation circulaire:
		// On bascule sur la liste et on positionne le focus sur le bouton OK
		} else {
			// Any tab while focus is outside the list brings focus back to the list. The button
			// group's focus moves to OK only if the group accepts focus.
			getWindow().setFocusObject(pBlockLeftList);
			
			if(wGrpBtn.acceptFocus()){
				wGrpBtn.focusBtnSetByNac(1);
			}
			
			// Always handled here, even when the button group refuses focus.
			wProcessed = true;
		}
		
		if(traceOn()){
			traceWrite("Processed=" + wProcessed);
			traceEndStep();
		}
		
		return wProcessed;
	}//------------------------------------------------------------------------------------------------------------------------------------------
	
}//=================================================================================================================================================
