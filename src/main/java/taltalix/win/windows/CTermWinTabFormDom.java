package taltalix.win.windows;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

import taltalix.win.CTermWinManager;
import taltalix.win.fields.CTermWinFieldGrid;
import taltalix.win.fields.CTermWinFieldGridTitle;
import taltalix.win.fields.CTermWinGrid;

//----------------------------------------------------------------------------------------------------------------------------------
// Construction du DOM de la fenêtre d'affichage détaillé d'un tableau
//----------------------------------------------------------------------------------------------------------------------------------
class CTermWinTabFormDom extends CXDomUtils {
	private int pNbWinLines = 0; // Nombre de ligne de la fenêtre tableau
	private int pNbWinCols = 0; // Nombre de colonne de la fenêtre tableau

	/**
	 * 1 when the table numbers its rows, so that column is skipped and never shown in the form.
	 */
	private int pFirstColIdx = 0; // Pour la prise en compte d'une numérotation automatique des lignes : c'est le décalage
									// des index de colonnes si nécessaire

	private int pNbFieldLines = 0;

	// Variables User
	private Element pCurBlock = null;
	private int pCptLines = 0;
	private boolean pDispOptimize = true; // Boolean : determine s'il faut utiliser ou pas l'optimisation de l'affichage
											// (= fonction titre à coté et valeur dessous si ça dépasse)
	// Possible que si un titre est présent : la propriété vient des paramètres personnels
	private boolean pDispTitle = true; // Boolean : determine s'il faut utiliser ou pas l'affichage des titres
	// La propriété vient des paramètres personnels

	// ----------------------------------------------------------------------------------------------------------------------------------
	// Constructeurs
	// ----------------------------------------------------------------------------------------------------------------------------------
	public CTermWinTabFormDom(CTermWinManager aManager, CTermWinBlockTab aBlockTab) throws Exception {
		pNbWinLines = aManager.getNbScreenLines();
		pNbWinCols = aManager.getNbScreenCols();

		pFirstColIdx = (aBlockTab.hasNumLine() ? 1 : 0);
		// Two lines of the window are kept out of the field area, e.g. a 24-line window gives 22
		// field lines.
		pNbFieldLines = pNbWinLines - 2;

		pDispTitle = aManager.getConfig().getTabFormTitles(); // Titres en forme Tableau détaillé
		// Layout optimisation needs titles. When titles are off it is always false.
		pDispOptimize = (pDispTitle ? aManager.getConfig().getTabFormOptimize() : false); // Cf Optimisation Tableau
																							// détaillé

		init(aBlockTab.gridGet());
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	// Initialisation
	// ----------------------------------------------------------------------------------------------------------------------------------
	private void init(CTermWinGrid aGrid) throws Exception {
		Element wWin = setRootElmt("WIND");
		wWin.setAttribute("NAM", "_TABFORM");
		wWin.setAttribute("NLIT", String.valueOf(pNbWinLines));
		wWin.setAttribute("NCOT", String.valueOf(pNbWinCols));

		// Génération automatique de l'écran et d'un bloc
		addScreen();

		// Ajout des champs
		addFields(aGrid);

		// Ajout des boutons
		addButtons();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	// Ajout de tous les champs
	// ----------------------------------------------------------------------------------------------------------------------------------
	private void addFields(CTermWinGrid aGrid) throws Exception {
		final int wNbDataCols = aGrid.getNbDataCols();
		final int wNbDataRows = aGrid.getNbDataRows();

		// Longest trimmed value of each column over all rows. It decides whether a value fits
		// beside its title.
		int[] wMaxLenValue = new int[wNbDataCols];

		// Recherche pour chaque colonne de la longueur de la valeur maximale. Permet de savoir si le titre est mis à
		// coté de sa valeur ou si la valeur est sur une nouvelle ligne
		for (int i = pFirstColIdx; i < wNbDataCols; i++) {
			wMaxLenValue[i] = 0;
		}

		for (int i = 0; i < wNbDataRows; i++) {
			final CTermWinGrid.CTermWinGridRow wRow = aGrid.getRow(i, false);
			if (wRow != null) // Ne devrais jamais arriver
			{
				for (int j = pFirstColIdx; j < wNbDataCols; j++) {
					final CTermWinFieldGrid wField = wRow.getField(j, false);
					if (wField != null) // Ne devrais jamais arriver
					{
						final String wValue = wField.getValueFullTrim();
						if (wValue != null) {

							if (wMaxLenValue[j] < wValue.length()) {
								wMaxLenValue[j] = wValue.length();
							}
						}
					}
				}
			}
		}

		// Ajout des colonnes une à une en fonction des propriétés de chaque colonnes
		for (int i = pFirstColIdx; i < wNbDataCols; i++) {
			addField(i, aGrid, wMaxLenValue[i]);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// Ajout d'une colonne : titre et cellule de la valeur
	// -----------------------------------------------------------------------------------------------------------------------------------
	public void addField(int aIdx, CTermWinGrid aGrid, int aMaxLenValue) throws Exception 
	{
		final CTermWinFieldGridTitle wTitle = aGrid.getTitle(aIdx, false);

		// Sans titre la colonne n'est pas ajoutée
		if (wTitle != null) {
			String wTitleLib = null;
			int wTitleSize = 0;
			int wTitleFullSize = 0; // = Titre avec blanche de séparation
			int wNbLines = 0;
			int wCellSize = 0;

			if (pDispTitle) {
				wTitleLib = wTitle.getCAP().toString();
				// The title is cut to the window width. The extra column in wTitleFullSize is the
				// blank between title and value.
				wTitleSize = min(wTitle.getCAP().getNbCells(), pNbWinCols) ;
				wTitleFullSize = (wTitleSize != 0 ? wTitleSize + 1 : 0);
				if (wTitleSize != 0)
					wNbLines++;
			}

			// The value goes on its own line when titles are shown and either optimisation is off
			// or the longest value does not fit beside the title. With 80 columns and a 20-cell
			// title, values up to 59 stay on the same line.
			final boolean wNextLine = (pDispTitle && (!pDispOptimize || aMaxLenValue > (pNbWinCols - wTitleFullSize)));

			if (wNextLine) {
				wNbLines++;
				wCellSize = pNbWinCols;
			} else {
				// Same line: the cell takes the width left after the title and its blank, e.g. 80
				// - 21 = 59.
				wCellSize = pNbWinCols - wTitleFullSize;
			}
			
			//TODO
			/*
			Si le titre ne tient pas en une ligne, nous n'affichons que les caractères qui tiennent
			Il faudrait faire la même chose pour la celule de la valeur
			Mais c'est un cas marginal
			*/

			if ((pCptLines + wNbLines) > pNbFieldLines) {
				addScreen();
			}

			// Every column takes at least one line, even without a title.
			pCptLines++;
			if (wTitleSize != 0) {
				addTitle(wTitleLib,  wTitleSize);
			}

			if (wNextLine) {
				pCptLines++;
				addCell(1, wCellSize);
			} else
				addCell(wTitleFullSize + 1, wCellSize);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	private void addScreen() throws Exception {
		// On génère l'écran
		Element wWin = getRootElmt();

		// Each page is a SCRN with one FRM at line 1. The line counter restarts at 0 for the new
		// block.
		Element wScreen = appendChildElmt(wWin, "SCRN");
		wScreen.setAttribute("PLIT", "0");
		wScreen.setAttribute("PCOT", "0");
		wScreen.setAttribute("NLIT", String.valueOf(pNbWinLines));
		wScreen.setAttribute("NCOT", String.valueOf(pNbWinCols));
		wScreen.setAttribute("CAP", "");
		wScreen.setAttribute("TIT", String.valueOf(1));
		wScreen.setAttribute("TIAL", String.valueOf(1));

		pCurBlock = appendChildElmt(wScreen, "FRM");
		pCurBlock.setAttribute("PLIT", "1");
		pCurBlock.setAttribute("PCOT", "0");
		pCurBlock.setAttribute("NLIT", String.valueOf(pNbWinLines));
		pCurBlock.setAttribute("NCOT", String.valueOf(pNbWinCols));

		pCptLines = 0;

	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	private Element addCaption(String aCaption,  int aPosCol, int aNbCells) throws Exception {
		Element wCaption = appendChildElmt(pCurBlock, "CAP");
		// The row is the current line count, so rows within a block start at 1.
		wCaption.setAttribute("PLIT", String.valueOf(pCptLines));
		wCaption.setAttribute("PCOT", String.valueOf(aPosCol));
		// Pas de libellé pour une cellule de valeur
		if (aCaption != null) 
			wCaption.setAttribute("CAP", aCaption);
		wCaption.setAttribute("AFLT", String.valueOf(aNbCells));

		return wCaption;
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	private Element addTitle(String aCaption, int aNbCells) throws Exception {
		// Titles always start at column 1.
		return addCaption(aCaption, 1, aNbCells);
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	private Element addCell( int aPosCol, int aNbCells) throws Exception {
		return addCaption(null, aPosCol, aNbCells);
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	public void addButtons() {
		Element wWin = getRootElmt();

		Element wBtn = appendChildElmt(wWin, "BOU");
		wBtn.setAttribute("NAC", String.valueOf(14));
		wBtn.setAttribute("CAP", "|<");

		wBtn = appendChildElmt(wWin, "BOU");
		wBtn.setAttribute("NAC", String.valueOf(13));
		wBtn.setAttribute("CAP", "<");

		wBtn = appendChildElmt(wWin, "BOU");
		wBtn.setAttribute("NAC", String.valueOf(8));
		wBtn.setAttribute("CAP", ">");

		wBtn = appendChildElmt(wWin, "BOU");
		wBtn.setAttribute("NAC", String.valueOf(15));
		wBtn.setAttribute("CAP", ">|");

	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	// Version interne de min avec des int
	// ----------------------------------------------------------------------------------------------------------------------------------
	private int min(int a, int b) {
		return (a < b ? a : b);
	}
}
