/*
 * Shows one row of a tab block's grid as a form. Each value cell is filled from the current row's
 * field at the matching column, and a title line gives the row position with arrows when other
 * screens exist. Up, Down, Home and End move through rows, Left and Right switch screens, and each
 * actual move reloads everything through loadValues. The static factory builds the DOM, then calls
 * load, which fixes the screen count that navigation reads. When focus is lost by a pop, the
 * browsed row is pushed back as the tab's selection.
 */
package taltalix.win.windows;

import java.util.ArrayList;

import org.w3c.dom.Element;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinFieldGrid;
import taltalix.win.fields.CTermWinGrid;

public class CTermWindowLocalTabForm extends CTermWindowLocal {

	public static final String WINDOW_ID = "_TABFORM";
	
	protected static final String TABFORM_BTN_FIRST ="|<";
	protected static final String TABFORM_BTN_PREV = "<";
	protected static final String TABFORM_BTN_NEXT = ">";
	protected static final String TABFORM_BTN_LAST =">|";
	
	protected static final String TABFORM_SCREEN_PREV	= "<-";
	protected static final String TABFORM_SCREEN_NEXT	= "->";
	protected static final String TABFORM_SCREEN_PREV_EMPTY = "  ";
	protected static final String TABFORM_SCREEN_NEXT_EMPTY = "  ";

	/**
	 * Value cells in DOM order; cell i is filled from grid column i plus pShiftColIdx, so their
	 * order must follow the grid's columns.
	 */
	private ArrayList<CTermWinObject> pCols = new ArrayList<CTermWinObject>();
	private CTermWinGrid	pGrid = null;
	/**
	 * Zero-based grid row being shown; it starts at the tab's selected row and is moved only by
	 * the navigation handlers.
	 */
	private int				pLineIdx = 0;
	/**
	 * Last valid row index. An empty grid gives 0, so the title reads 1/1 and every cell shows
	 * blank because no row is found.
	 */
	private int				pLineMaxIdx = 0;
	/**
	 * Set in load once the screens exist; read by the title arrows and by the Right arrow bound.
	 */
	private int				pScreenMaxIdx = 0;
	/**
	 * 1 when the tab has a line-number column, so that column is skipped when reading fields.
	 */
	private int				pShiftColIdx = 0;

	public CTermWindowLocalTabForm(CTermWinManager aManager, CTermWinDom aDom, CTermWinBlockTab aBlockTab)
			throws Exception {
		super(aManager, aDom);
		pGrid = aBlockTab.gridGet();
		pLineIdx = aBlockTab.getSelectedLineIdx();
		pLineMaxIdx = max(pGrid.getNbDataRows()-1,0);
		pShiftColIdx = aBlockTab.hasNumLine() ? 1 : 0;
		if ( traceOn()){
			traceWrite(aDom.toXml());
		}
	}

	@Override
	public CTermWinObject loadNewWinObject(Element aElmt, String aNodeName) throws Exception {
		CTermWinObject wResult = null;
		// Only CAP nodes are built here: one carrying a CAP attribute becomes the title caption,
		// any other becomes a value cell registered in pCols, and other node names return null.
		if ( aNodeName.equals("CAP")){
			if ( aElmt.hasAttribute("CAP")){
				wResult = new CTermWinTabFormTitle(this, aElmt);
			}
			else{
				wResult = new CTermWinTabFormCell(this, aElmt);
				pCols.add(wResult);
			}
		}
		return wResult;
	}
	
	@Override
	public void loadNewWinObject(CTermWinObject aObj) throws Exception {
		super.loadNewWinObject(aObj);
		if (aObj.isButton()){
			CTermWinButton wBtn = (CTermWinButton) aObj;
			if ( (wBtn.getNACNum() == 8) 
              ||  (wBtn.getNACNum() == 15) ){
				wBtn.setAlign(3);
			}
		}
	}

	@Override
	protected void load() throws Exception {
		super.load();
		// Computed after super.load so the screens are already built; clearing button focus leaves
		// no button selected at start.
		pScreenMaxIdx = getNbScreens() - 1;
		getButtonGroup().focusBtnClear();
	}

	@Override
	public void onFocusIn() throws Exception {
		super.onFocusIn();
		// Values are reloaded on every focus gain so the cells match the grid's current contents.
		loadValues();
	}
	
	private void loadValues() throws Exception {
		if ( traceOn()){
			traceBeginStep("loadValues - LineIdx="+pLineIdx);
		}
		// Cells are filled only when a current screen exists; a missing row or field gives an
		// empty caption rather than null.
		if ( loadTitle()){
			CTermWinGrid.CTermWinGridRow wRow = pGrid.getRow(pLineIdx,false);
			int wNbCells = pCols.size();
			for ( int i = 0; i < wNbCells; i++ ){
				CTermWinTabFormCell wCell = (CTermWinTabFormCell)pCols.get(i);
				String wValue = null;
				if ( wRow != null ){
					CTermWinFieldGrid wField = wRow.getField(i + pShiftColIdx,false);
					if ( wField != null ){
						wValue = wField.getValueFullTrim();
					}
				}
				wCell.setCAP( wValue == null ? "" : wValue);
				if ( traceOn()){
					traceWrite("Cell["+i+"]="+wValue);
				}
			}
		}
		else {
			if ( traceOn()){
				traceWrite("No current screen");
			}
		}
		// A redraw is requested even when no screen is current.
		setRedraw(true);
		if ( traceOn()){
			traceEndStep();
		}
	}
	
	private boolean loadTitle(){
		CTermWinScreen wScreen = getCurrentScreen();
		if ( wScreen != null ){
			int wScreenIdx = getCurrentScreenIdx();
			String wPrev = TABFORM_SCREEN_PREV_EMPTY;
			String wNext = TABFORM_SCREEN_NEXT_EMPTY;
			if ( wScreenIdx > 0 ){
				wPrev = TABFORM_SCREEN_PREV; 
			}
			if ( wScreenIdx < pScreenMaxIdx ){
				wNext = TABFORM_SCREEN_NEXT;
			}
			// Example: with 40 columns, on screen 0 of 3, at row index 2 of 10 rows, the caption
			// is two blanks, a space, "3/10" centred in 34 columns, a space and "->".
			String wTitle = String.valueOf(pLineIdx + 1) + "/" + String.valueOf(pLineMaxIdx + 1);
			int wTitleSize = getNbCols() - (wPrev.length() + 1 + wNext.length() + 1);
			StringBuilder wTmp = new StringBuilder(wPrev).append(' ')
					.append(strAlignCenter(wTitle,wTitleSize,' ')).append(' ')
					.append(wNext);
			wScreen.setCAP(wTmp.toString());
			return true;
		}
		return false;
	}

	@Override
	public void onFocusOutPop() throws Exception{
		// Hands the browsed row index to the events manager so the tab can take it as its selected
		// line.
		getEventsMgr().pushTabFormSelLine(pLineIdx);
	}
	
	@Override
	public boolean processEventOtherKey(CTermEventWin aEvent) throws Exception {
		int wKey = aEvent.getFirstParamInt();
		// Left and Right page between screens while the vertical keys move between rows; any other
		// key goes to the parent handler.
		if ( wKey == CTermEventWin.KEY_ARROW_LEFT ){
			return onArrowLeft(aEvent);
		}
		else if ( wKey == CTermEventWin.KEY_ARROW_RIGHT ){
			return onArrowRight(aEvent);
		}
		else if ( wKey == CTermEventWin.KEY_ARROW_UP ){
			return onActionPrev(aEvent);
		}
		else if ( wKey == CTermEventWin.KEY_ARROW_DOWN ){
			return onActionNext(aEvent);
		}
		else if ( wKey == CTermEventWin.KEY_PG_HOME ){
			return onActionFirst(aEvent);
		}
		else if ( wKey == CTermEventWin.KEY_END ){
			return onActionLast(aEvent);
		}
		return super.processEventOtherKey(aEvent);
	}

	/**
	 * Each navigation handler returns true even at a boundary, so the key is consumed and nothing
	 * is reloaded.
	 */
	protected boolean onArrowLeft(CTermEventWin aEvent) throws Exception {
		int wIdx = getCurrentScreenIdx();
		if ( wIdx > 0 ){
			setCurrentScreen(max(wIdx - 1,0));
			loadValues();
		}
		return true;
	}
	
	protected boolean onArrowRight(CTermEventWin aEvent) throws Exception {
		int wIdx = getCurrentScreenIdx();
		if ( wIdx < pScreenMaxIdx ){
			setCurrentScreen(min(wIdx + 1,pScreenMaxIdx));
			loadValues();
		}
		return true;
	}

	@Override
	protected boolean onActionNext(CTermEventWin aEvent) throws Exception {
		if ( pLineIdx < pLineMaxIdx ){
			pLineIdx++;
			loadValues();
		}
		return true;
	}

	@Override
	protected boolean onActionPrev(CTermEventWin aEvent) throws Exception {
		if ( pLineIdx > 0){
			pLineIdx--;
			loadValues();
		}
		return true;
	}

	@Override
	protected boolean onActionFirst(CTermEventWin aEvent) throws Exception {
		if ( pLineIdx != 0){
			pLineIdx = 0;
			loadValues();
		}
		return true;
	}

	@Override
	protected boolean onActionLast(CTermEventWin aEvent) throws Exception {
		if ( pLineIdx != pLineMaxIdx){
			pLineIdx = pLineMaxIdx;
			loadValues();
		}
		return true;
	}
	
	@Override
	protected boolean onEnter(CTermEventWin aEvent) throws Exception {
		// Escape en considerant que la selection de la ligne courante
		close(); // Ne pas poussé l'event tabform car l'event sel line est déjà poussé.
		return true;
	}

	public static CTermWindow newWindowTabForm(CTermWinManager aManager, CTermWinBlockTab aBlockTab) throws Exception {
		CTermWindow wWin = null;
		if ( aBlockTab != null){
			// Returns null when the tab is null or has no grid; load runs right after construction
			// because it sets the screen count used by navigation.
			CTermWinDom wDom = newWindowTabFormDom(aManager, aBlockTab);
			if ( wDom != null){
				wWin = new CTermWindowLocalTabForm(aManager,wDom, aBlockTab);
				wWin.load();
			}
		}
		return wWin;
	}

	private static CTermWinDom newWindowTabFormDom(CTermWinManager aManager, CTermWinBlockTab aBlockTab) throws Exception {
		if (aBlockTab.gridGet()!=null) {
			CTermWinTabFormDom wDom = new CTermWinTabFormDom(aManager,aBlockTab);
			return CTermWinDom.getTermWinLocalDom(wDom,aManager.getCtx(),CTermWindowLocalTabForm.WINDOW_ID,aManager.getUserLanguage());
		}
		return null;
	}

}
