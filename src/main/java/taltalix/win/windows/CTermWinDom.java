package taltalix.win.windows;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import taltalix.common.CTermContext;
import taltalix.common.CTermException;
import taltalix.common.CTermResourcesWin;
import taltalix.win.CTermWinManager;

/**
 * Holds a window description whose root must be WIND. X3 descriptions are reshaped here: folders
 * are flattened, sizes are filled in, grids become frame columns and unused attributes are
 * stripped.
 */
public class CTermWinDom extends CXDomUtils
{
	public static final String TAG_GRP_FOLDER = "GFO";		// Tag used by X3 to describe 'Group Folder'.
	public static final String TAG_FOLDER     = "FOL"; 		// Tag used by X3 to describe 'Folder'.
	public static final String TAG_GRID       = "GRD"; 		// Tag used by X3 to describe 'Grid'.
	public static final String MENU_WEB       = "M9804";	// WEB menu Id.
	
	private String pWindowId = null;							// Id of this window.
	private String pLang     = null;							// Language code.
	
	/**
	 * Called by factory methods.
	 * @see getWinX3Dom(Document, String, String)
	 * @see getTermWinLocalDom(CXDomUtils, CTermContext, String, String)
	 * @see getTermWinLocalDom(CTermContext, String, String)
	 */
	private CTermWinDom(Document aDom, String aWindowID, boolean aIsX3Win, String aLang) throws Exception
	{
		super(aDom);
		// Upper-cased so the exact id matches in loadNewWindow work for any case. A null id throws
		// here.
		pWindowId = aWindowID.toUpperCase();
		pLang     = aLang;
		initDom(aIsX3Win); // May raise an error.
	}

	private void initDom(boolean aIsX3Win) throws Exception
	{
		String wErr = null; // Error message.
		Element wWinElmt = getRootElmt();
		
		if(wWinElmt == null)// No root.
		{
			wErr = "Null document";
		}
		else if(!wWinElmt.getNodeName().equals("WIND")) // Bad root tag.
		{
			wErr = "No tag 'WIND' found";
		}
		else if(aIsX3Win) // X3reply : perform adjustments.
		{
			wErr = processX3Dom();
		}
		
		// If an error occured, raise an exception.
		if(wErr != null && wErr.length() != 0)
		{
			throw new Exception("Error checking window description ["+ getWindowId() +"]\r\n"+ wErr);
		}
	}

	public String getWindowId()
	{
		return pWindowId;
	}
	
	public String getLang()
	{
		return pLang;
	}
	
	public static CXFileText getLocalWinFile(CTermContext aCtx, String aWindowID) throws Exception
	{
		// Détermine le nom du fichier.
		CXFileText wFile = aCtx.getFiles().getFileWindow(aWindowID);
		// A missing file raises CTermException instead of returning the handle.
		if(!wFile.exists())
		{
			throw new CTermException("Can't load local window from file ["+ wFile.getAbsolutePath() +"]");
		}
		if(aCtx.getTrace().traceOn()) aCtx.getTrace().traceWrite("Load local window from file ["+ wFile.getAbsolutePath() +"]");
		return wFile;
	}


	public CTermWindow loadNewWindow(CTermWinManager aParent, boolean aLocal) throws Exception
	{
		CTermWindow wWin = null;
		
		// Reserved ids select a dedicated class whatever aLocal is. Only other ids use the generic
		// local or X3 window.
		if(pWindowId.equals("SOLUTIONS"))
		{
			wWin = new CTermWindowLocalSolutions(aParent, this);
		}
		else if(pWindowId.equals("LOGON"))
		{
			wWin = new CTermWindowLocalLogon(aParent, this);
		}
		else if(pWindowId.equals("EXPTRACE"))
		{
			wWin = new CTermWindowLocExpTrace(aParent, this);
		}
		else if(pWindowId.equals("PROFILE"))
		{
			wWin = new CTermWindowLocalProfile(aParent, this);
		}
		else if(pWindowId.equals("_CHOOSE"))
		{
			wWin = new CTermWindowX3Choose(aParent, this);
		}
		else if(pWindowId.equals("_SELBOX"))
		{
			wWin = new CTermWindowX3SelBox(aParent, this);
		}
		else if(pWindowId.equals("EXPVTCONFIG"))
		{
			wWin = new CTermWindowLocExpVTConfig(aParent, this);
		}
		else if(pWindowId.equals("EXPFORMAT1"))
		{
			wWin = new CTermWindowLocExpFormat(aParent, this);
		}
		else if(pWindowId.equals("EXPPWD"))
		{
			wWin = new CTermWindowLocExpPwd(aParent, this);
		}
		else if(pWindowId.equals("EXPHOME"))
		{
			wWin = new CTermWindowLocExpHome(aParent, this);
		}
		else if(pWindowId.equals("EXPSESSINFO"))
		{
			wWin = new CTermWindowLocExpSessInfo(aParent, this);
		}
		else if(pWindowId.equals("EXPSESSLIST"))
		{
			wWin = new CTermWindowLocExpSessList(aParent, this);
		}
		else if(pWindowId.equals("VTSELECT"))
		{
			wWin = new CTermWindowLocVTSelect(aParent, this);
		}
		else // Other windows: generic local or X3 window.
		{
			if(aLocal)
			{
				wWin = new CTermWindowLocal(aParent, this);
			}
			else
			{
				wWin = new CTermWindowX3(aParent, this);
			}
		}
		// Every window kind is loaded right after construction.
		wWin.load();
		return wWin;
	}
	
	/**
	 * Parcours l'arbre XML à la recherche des élément à avoir des attributs non standards.
	 * Si des écrans sont trouvés, créé si nécessaire des attributs importants comme NCOT et NLIT.
	 * S'il n'existe aucun écran la fonction retourne une erreur car il ne s'agit
	 * pas d'une description de fenêtre.
	 */
	private String processX3Dom() throws Exception
	{
		NodeList wLst = null;			// Liste de noeuds sur lesquels travailler.
		Element wFolder = null;			// Noeud pour le dossier.
		Element wScreen = null;			// Noeud pour l'écran.
		Element wWinRootElmt = getRootElmt();
		String wErr = "";				// Message d'erreur, chaine vide si pas d'erreur.

		// Correction si besoin du dossier simple.
		wFolder = getFirstChildElmtByTag(wWinRootElmt, CTermWinDom.TAG_FOLDER);
		// A single FOL is replaced by its first SCRN, which takes the folder's XD1, CAP and NAM
		// and moves to the folder's place.
		if(wFolder != null)
		{
			wScreen = getFirstChildElmtByTag(wFolder, "SCRN");
			copyAttrib(wFolder, wScreen, "XD1");
			copyAttrib(wFolder, wScreen, "CAP");
			copyAttrib(wFolder, wScreen, "NAM");
			
			wWinRootElmt.insertBefore(wScreen, wFolder);
			wWinRootElmt.removeChild(wFolder);
		}
		
		// Correction si besoin du dossier de groupes.
		// Shift all "FOL" (folder) node in members of "GFO" nodes (group folder) to root node of the document.
		Element wGrpFolder = getFirstChildElmtByTag(wWinRootElmt, CTermWinDom.TAG_GRP_FOLDER);
		if(wGrpFolder != null)
		{
			wLst = wGrpFolder.getElementsByTagName(CTermWinDom.TAG_FOLDER);
			// The NodeList is live, so removing the folder drops it from the list. item(0) is
			// always the next remaining folder, and the loop ends when none is left.
			while(wLst.getLength() != 0)
			{
				wFolder = (Element)wLst.item(0);
				wScreen = getFirstChildElmtByTag(wFolder, "SCRN");
				copyAttrib(wFolder, wScreen, "XD1");
				copyAttrib(wFolder, wScreen, "CAP");
				copyAttrib(wFolder, wScreen, "NAM");
				
				// A moved screen gets a title, aligned with 1, only when its CAP is non-empty.
				boolean wDisplayTitle = wScreen.getAttribute("CAP").length() != 0;
				setTitleAttrib(wScreen, wDisplayTitle, 1);
				// Each screen goes just before the group folder, so the screens keep their order.
				// The group folder is removed afterwards.
				wWinRootElmt.insertBefore(wScreen, wGrpFolder);
				wGrpFolder.removeChild(wFolder);
			}
			wWinRootElmt.removeChild(wGrpFolder);
		}
		
		// Si des écrans sont trouvés, les modifier pour ajouter si besoin les attributs NCOT et NLIT.
		wLst = wWinRootElmt.getElementsByTagName("SCRN");
		if(wLst.getLength() != 0)
		{
			// Recherche du premier écran ayant les attributs de taille.
			// Sa taille est reportée sur la fenêtre et sur les écrans et cadres qui n'en ont pas.
			Element wGoodSrcn = null;
			// The first screen that has both NCOT and NLIT gives the window size. It also supplies
			// defaults to screens and frames that lack them. With no such screen, an error is
			// returned.
			for(int i=0; i<wLst.getLength() && wGoodSrcn == null; i++)
			{
				wScreen = (Element)wLst.item(i);
				if(wScreen.hasAttribute("NCOT") && wScreen.hasAttribute("NLIT"))
				{
					wGoodSrcn = (Element)wLst.item(i); 
				}
			}
			if(wGoodSrcn == null)
			{
				return "No screen found with NCOT and NLIT attributes\r\n";
			}
			wWinRootElmt.setAttribute("NCOT", wGoodSrcn.getAttribute("NCOT"));
			wWinRootElmt.setAttribute("NLIT", wGoodSrcn.getAttribute("NLIT"));
			for(int i=0; i<wLst.getLength(); i++)
			{
				wScreen = (Element)wLst.item(i);
				
				// Traite les écran.
				if(!wScreen.hasAttribute("PCOT")) wScreen.setAttribute("PCOT", "0"); 
				if(!wScreen.hasAttribute("PLIT")) wScreen.setAttribute("PLIT", "0");
				if(!wScreen.hasAttribute("NCOT")) copyAttrib(wGoodSrcn, wScreen, "NCOT");
				if(!wScreen.hasAttribute("NLIT")) copyAttrib(wGoodSrcn, wScreen, "NLIT");

				// Traite les cadres.
				NodeList wLstFrm = wWinRootElmt.getElementsByTagName("FRM");
				for(int j=0; j<wLstFrm.getLength(); j++)
				{
					Element wFRM = (Element)wLstFrm.item(j);
					if(!wFRM.hasAttribute("PCOT")) wFRM.setAttribute("PCOT", "0");
					if(!wFRM.hasAttribute("PLIT")) wFRM.setAttribute("PLIT", "0");
					if(!wFRM.hasAttribute("NCOT"))  copyAttrib(wGoodSrcn, wFRM, "NCOT");
					if(!wFRM.hasAttribute("NLIT")) copyAttrib(wGoodSrcn, wFRM, "NLIT");
					
					// Traite les colonnes.
					Element wGrid = getFirstChildElmtByTag(wFRM, TAG_GRID);
					if(wGrid != null)
					{
						// Recopie des données de la grille sur le cadre.
						copyAttrib(wGrid, wFRM, "COL");
						
						NodeList wLstCol = wGrid.getElementsByTagName("GCO");
						boolean wDispTitle = false;
						Element wColRef = null;
						int wLen = wLstCol.getLength() - 1; // Index de la dernière colonne.
						// Columns are walked from last to first, so taking one out of the live
						// list leaves the lower indexes valid. Each column goes before the one
						// moved just before it, so A, B, C end up as A, B, C directly under the
						// frame. The last column is appended, because the reference is null.
						for (int k = wLen; k>=0; k--)
						{
							Element wCol = (Element)wLstCol.item(k);
							if(wCol.getAttribute("CAP").length() != 0)
							{
								wDispTitle = true;
							}
							
							// Ajout des attributs standard si besoin.
							if(!wCol.hasAttribute("NCOT")) wCol.setAttribute("NCOT", "0");
							// A missing width takes NCOT, which may itself have just defaulted to
							// 0.
							if(!wCol.hasAttribute("AFLT")) wCol.setAttribute("AFLT", wCol.getAttribute("NCOT"));
							
							// Import the element node in WFRM
							wFRM.insertBefore(wCol, wColRef);
							wColRef = wCol;
						}
						// The frame gets a title, aligned with 2, only if at least one column has
						// a caption.
						setTitleAttrib(wFRM, wDispTitle, 2);
						wFRM.removeChild(wGrid);
					}
				}
			}
			
			// Suppression du menu WEB.
			Element wMenus = getFirstChildElmtByTag(wWinRootElmt,"MENLOC");
			Element wMenu = getFirstChildElmtByTag(wMenus,MENU_WEB);
			if(wMenu != null)
			{
				wMenus.removeChild(wMenu);
			}
			
			// Suppression des attributs inutiles.
			removeUnusedAttribute(wWinRootElmt);
		}
		else // Pas d'écran trouvé, ce n'est pas une description de fenêtre.
		{
			return "No screen found";
		}
		return wErr;
	}
	
	// Suppression des attributs inutiles.
	static void removeUnusedAttribute(Node aNode)
	{
		if(aNode != null)
		{
			if(aNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element wElmt = (Element)aNode;
				wElmt.removeAttribute("XID");
				wElmt.removeAttribute("GPO");
				wElmt.removeAttribute("WTY");
				wElmt.removeAttribute("LIG");
				wElmt.removeAttribute("NCO");
				wElmt.removeAttribute("NCO1");
				wElmt.removeAttribute("NCO2");
				wElmt.removeAttribute("NLI");
				wElmt.removeAttribute("NLI1");
				wElmt.removeAttribute("PCO");
				wElmt.removeAttribute("PCO1");
				wElmt.removeAttribute("PCO2");
				wElmt.removeAttribute("PLI");
				wElmt.removeAttribute("PLI1");
				wElmt.removeAttribute("OPT");
				wElmt.removeAttribute("HLP");
				wElmt.removeAttribute("TIM");
				wElmt.removeAttribute("VER");
				wElmt.removeAttribute("W");
				wElmt.removeAttribute("X");
				wElmt.removeAttribute("H");
				wElmt.removeAttribute("Y");
				wElmt.removeAttribute("BOR");
				wElmt.removeAttribute("COS");
				wElmt.removeAttribute("SHO");
				wElmt.removeAttribute("IDF");
			}
			removeUnusedAttribute(aNode.getFirstChild());
			removeUnusedAttribute(aNode.getNextSibling());
		}
	}
	
	static void copyAttrib(Element aFromElmt, Element aToElmt, String aAttrib)
	{
		// When the source lacks the attribute, the target keeps any value it already has.
		if(aFromElmt.hasAttribute(aAttrib))
		{
			aToElmt.setAttribute(aAttrib, aFromElmt.getAttribute(aAttrib));
		}
	}
	
	// Positionne l'attribut indiquant si un titre doit être affiché.
	static void setTitleAttrib(Element aElmt, boolean aDisplay, int aPos)
	{
		if(aDisplay)
		{
			aElmt.setAttribute("TIT", String.valueOf(1));
			aElmt.setAttribute("TIAL", String.valueOf(aPos));
		}
		else
		{
			// Clearing removes only TIT. A TIAL already set stays.
			aElmt.removeAttribute("TIT");
		}
	}
	
	public static CTermWinDom getWinX3Dom(Document aDom, String aWindowID, String aX3Lang) throws Exception
	{
		// The assert runs only with assertions enabled.
		assert aDom != null : "Null X3 window DOM";
		
		// Work on a clone of the given document.
		return new CTermWinDom(cloneDocument(aDom).getDom(), aWindowID, true, aX3Lang);
	}

	public static CTermWinDom getTermWinLocalDom(CTermContext aCtx, String aWindowID, String aLang) throws Exception
	{
	    CTermWinDom wDom = new CTermWinDom(new CXDomUtils(getLocalWinFile(aCtx, aWindowID)).getDom(), aWindowID, false, aLang);
		return setCaptions(wDom, aCtx.getWinResources());
	}
	
	public static CXDomUtils cloneDocument(Document aDom) throws Exception
	{
		CXDomUtils wNewDom = new CXDomUtils();
		// A document without a root element gives an empty clone.
		if(aDom.getDocumentElement() != null)
		{
			Element wNewElmt = CXDomUtils.cloneElement(wNewDom, aDom.getDocumentElement(), true);
			wNewDom.getDom().appendChild(wNewElmt);
		}
		return wNewDom;
	}

	public static CTermWinDom getTermWinLocalDom(CXDomUtils aDom, CTermContext aCtx, String aWindowID, String aLang) throws Exception
	{
		// Captions are not translated here, unlike in the file-based overload.
		return new CTermWinDom(aDom.getDom(), aWindowID, false, aLang);
	}
	
	// Remplacement d'éléments par leur libellé traduit pour les menus et les chemins (path) des écrans (captions).
	private static CTermWinDom setCaptions(CTermWinDom aDom, CTermResourcesWin aRsrc)
	{
		setCaptions(aDom.getRootElmt(), aRsrc);
		return aDom;
	}

	// Remplacement d'éléments par leur libellé traduit pour les menus et les chemins(path) des écrans (captions).
	private static void setCaptions(Element aRoot, CTermResourcesWin aRsrc)
	{
		// Si l'élément signale le menu, traiter le sous menu.
		if(aRoot.getNodeName().equals("MENL"))
		{
			NodeList wList = aRoot.getElementsByTagName("V");
			for(int i=0; i<wList.getLength(); i++)
			{
				// Traduction de la valeur en fonction de la langue.
				Element wElmt = (Element)wList.item(i);
				Node wNode = findTextNode(wElmt);
				if(wNode != null)
				{
					String wKey = wNode.getNodeValue();
					String wValue = aRsrc.getCaption(wKey);
					// A key with no translation keeps its original text.
					if(wValue != null)
					{
						wNode.setNodeValue(wValue);
					}
				}
			}
		}
		else // Traiter l'attribut "CAP".
		{
			if(aRoot.hasAttribute("CAP"))
			{
				String wKey = aRoot.getAttribute("CAP");
				String wValue = aRsrc.getCaption(wKey);
				if(wValue != null)
				{
					aRoot.setAttribute("CAP", wValue);
				}
			}
			Element wElmt = getFirstChildElmt(aRoot);
			if(wElmt != null)
			{
				setCaptions(wElmt, aRsrc);
			}
		}
		Element wElmt = getFirstSiblingElmt(aRoot);
		if(wElmt != null)
		{
			setCaptions(wElmt, aRsrc);
		}
	}
}
