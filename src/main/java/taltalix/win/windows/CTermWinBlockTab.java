/*
 * Keeps a 1-based selection and a 1-based first shown line and column over a grid's data rows and
 * columns, clamps them through boundsCheck after each change, and scrolls so the selection stays
 * visible. Keys move the selection through moveTo, which calls the onFocusChanged hook only when
 * the clamped selection really changed. Drawing puts the titles, then the visible rows cell by
 * cell with one separator cell before each column, and chains to the next sibling directly so the
 * GCO children are not drawn. Context snapshots save and restore the selection and scroll around a
 * grid change.
 */
package taltalix.win.windows;

import org.w3c.dom.Element;

import taltalix.events.CTermEventWin;
import taltalix.screens.CTermScrnMatrix;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinFieldBuffer;
import taltalix.win.fields.CTermWinFieldGrid;
import taltalix.win.fields.CTermWinFieldGridTitle;
import taltalix.win.fields.CTermWinGrid;

/**
 * <p>
 * Class: CTermWinBlockTab
 * <p>
 * Description: Table block showing a grid (CTermWinGrid). Lines and columns are numbered from 1,
 * line 1 being data row 0. A column takes its title width (AFL) plus one separator cell before
 * it. The GCO children are the column titles; they are drawn by the block, not by the chain.
 */
public class CTermWinBlockTab extends CTermWinBlock {

	/** Snapshot of the selection and of the first displayed line and column */
	public static class CTermWinGridCtx {
		/**
		 * Read directly by gridSetCtx, which the enclosing class is allowed to do.
		 */
		private final int pSelLine;
		private final int pSelCol;
		private final int pFirstLine;
		private final int pFirstCol;

		public CTermWinGridCtx(int aSelLine, int aSelCol, int aFirstLine, int aFirstCol) {
			pSelLine = aSelLine;
			pSelCol = aSelCol;
			pFirstLine = aFirstLine;
			pFirstCol = aFirstCol;
		}
	}

	/** Cell newly selected by the user: the block's selection (getSelectedLine, getSelectedCol) */
	public static class CTermGridFocus {
	}

	private CTermWinGrid pGrid = null;
	/**
	 * When true, column 0 is drawn with the line number attribute.
	 */
	private boolean pHasNumLine = false;
	/** true: the display follows the selection line by line, false: page by page */
	private boolean pScrollVertical = false;
	/** -1 until set: the count then comes from the GCO children or the COL attribute */
	private int pNbCols = -1;
	private int pSelLine = 0;
	private int pSelCol = 1;
	private int pFirstLine = 1;
	private int pFirstCol = 1;

	// ****************************************************************************************************

	public CTermWinBlockTab(CTermWindow aCreator, Element aElmt, boolean aHasNumLine) throws Exception {
		// Defaults to page by page scrolling.
		this(aCreator, aElmt, aHasNumLine, false);
	}

	public CTermWinBlockTab(CTermWindow aCreator, Element aElmt, boolean aHasNumLine, boolean aScrollVertical)
			throws Exception {
		super(aCreator, aElmt);
		pHasNumLine = aHasNumLine;
		pScrollVertical = aScrollVertical;
	}

	// ****************************************************************************************************
	// Kind

	@Override
	public boolean isBlockTable() {
		return true;
	}

	/**
	 * False here; drawData treats a true value as selecting the whole line.
	 */
	public boolean isBlockLeftList() {
		return false;
	}

	/** Grid column 0 then holds the line numbers */
	public boolean hasNumLine() {
		return pHasNumLine;
	}

	public boolean displayColumnTitle() {
		return titleDisplay();
	}

	public void setScrollVertical(boolean aScrollVertical) {
		pScrollVertical = aScrollVertical;
	}

	// ****************************************************************************************************
	// Columns

	public int getNbCols() {
		// A count set through setNbCols wins, even 0.
		if (pNbCols >= 0)
			return pNbCols;
		int wNb = 0;
		// Counts the first GCO child and every brother after it.
		for (CTermWinObject wGco = getFirstChildByTag("GCO"); wGco != null; wGco = wGco.getNextBrother())
			wNb++;
		// With no GCO child the COL attribute gives the count, 0 if absent.
		return (wNb != 0) ? wNb : strToInt(getAttribute("COL"), 0);
	}

	public void setNbCols(int aNbCols) {
		pNbCols = aNbCols;
	}

	public int nbDataCols() {
		// Once a grid is set its data columns take over from the declared count.
		return (pGrid == null) ? getNbCols() : pGrid.getNbDataCols();
	}

	// ****************************************************************************************************
	// Grid

	/** aReset: selection on the first line and display from the first line and column */
	public void gridSet(CTermWinGrid aGrid, boolean aReset) {
		pGrid = aGrid;
		if (aReset) {
			pSelLine = 1;
			pSelCol = 1;
			pFirstLine = 1;
			pFirstCol = 1;
		}
		boundsCheck();
		if (traceOn())
			traceWrite("Grid set - Rows=" + nbRows() + " - Reset=" + aReset);
		redraw();
	}

	public CTermWinGrid gridGet() {
		return pGrid;
	}

	public CTermWinGridCtx gridGetCtx() {
		return new CTermWinGridCtx(pSelLine, pSelCol, pFirstLine, pFirstCol);
	}

	public void gridSetCtx(CTermWinGridCtx aCtx) {
		// A null context is ignored; restored values are clamped because the grid may have changed
		// since the snapshot.
		if (aCtx != null) {
			pSelLine = aCtx.pSelLine;
			pSelCol = aCtx.pSelCol;
			pFirstLine = aCtx.pFirstLine;
			pFirstCol = aCtx.pFirstCol;
			boundsCheck();
			redraw();
		}
	}

	private int nbRows() {
		return (pGrid == null) ? 0 : pGrid.getNbDataRows();
	}

	/** Keeps selection and display start inside the grid (line 0 = no row) */
	private void boundsCheck() {
		int wRows = nbRows();
		pSelLine = (wRows == 0) ? 0 : min(max(pSelLine, 1), wRows);
		pSelCol = min(max(pSelCol, 1), max(nbDataCols(), 1));
		pFirstLine = min(max(pFirstLine, 1), max(wRows, 1));
		pFirstCol = min(max(pFirstCol, 1), max(nbDataCols(), 1));
	}

	// ****************************************************************************************************
	// Selection

	/** @return selected line from 1, 0 if none */
	public int getSelectedLine() {
		return pSelLine;
	}

	public int getSelectedLineIdx() {
		return max(pSelLine - 1, 0);
	}

	public int getSelectedCol() {
		return pSelCol;
	}

	public CTermWinFieldGrid getSelectedCell() throws Exception {
		// Converts the 1-based selection to the grid's 0-based indexes.
		return (pGrid == null) ? null : pGrid.getCell(pSelLine - 1, pSelCol - 1, false);
	}

	public CTermWinGrid.CTermWinGridRow getSelectedRow() throws Exception {
		return (pGrid == null) ? null : pGrid.getRow(pSelLine - 1, false);
	}

	/** Selects a cell (from 1, values below 1 give 1) and shows it */
	public void select(int aLine, int aCol) {
		pSelLine = aLine;
		pSelCol = aCol;
		boundsCheck();
		scrollPos(false, pSelLine);
		scrollPos(true, pSelCol);
		if (traceOn())
			traceWrite("Select - Line=" + pSelLine + " - Col=" + pSelCol);
		redraw();
	}

	/** Moves the selection for a user key or the detail view and tells the subclasses */
	public boolean moveTo(int aLine, int aCol) throws Exception {
		int wOldLine = pSelLine, wOldCol = pSelCol;
		select(aLine, aCol);
		// Compared after clamping, so a move past the end that is clamped back does not call the
		// hook; true is returned even then, so the key counts as processed.
		if (wOldLine != pSelLine || wOldCol != pSelCol)
			onFocusChanged(new CTermGridFocus());
		return true;
	}

	/** Hook: the user moved the selection */
	protected void onFocusChanged(CTermGridFocus aFocusCell) throws Exception {
	}

	// ****************************************************************************************************
	// Scrolling

	public void calculateBounds(int aFirstCol, int aFirstLine) {
		// Sets the display start directly; boundsCheck clamps it into the grid.
		pFirstCol = aFirstCol;
		pFirstLine = aFirstLine;
		boundsCheck();
		redraw();
	}

	public int firstDispCol() {
		return pFirstCol;
	}

	public int firstDispLine() {
		return pFirstLine;
	}

	public int firstDispColIdx() {
		return pFirstCol - 1;
	}

	public int firstDispLineIdx() {
		return pFirstLine - 1;
	}

	/** Makes the line (aHoriz false) or the column (aHoriz true), from 1, visible */
	public void scrollPos(boolean aHoriz, int aPos) {
		// Positions below 1, such as the 0 of an empty grid, change nothing.
		if (aPos < 1)
			return;
		if (aHoriz) {
			// Moves left to the column, or moves the start right until the column is the last
			// fully shown; e.g. widths 10 and a block of 25 show columns 1 and 2, so column 4
			// moves the start to 3.
			if (aPos < pFirstCol)
				pFirstCol = aPos;
			while (pFirstCol < aPos && lastVisibleCol(pFirstCol) < aPos)
				pFirstCol++;
		} else {
			int wPage = nbVisibleLines();
			if (aPos < pFirstLine)
				pFirstLine = pScrollVertical ? aPos : max(aPos - wPage + 1, 1);
			else if (aPos >= pFirstLine + wPage)
				pFirstLine = pScrollVertical ? aPos - wPage + 1 : aPos;
		}
		boundsCheck();
	}

	private int nbVisibleLines() {
		// NLI when set, else the window lines left below PLI; one line is kept for the titles, and
		// at least one data line remains.
		int wNb = (getNLI() > 0) ? getNLI() : getWindNLI() - getPLI();
		return max(wNb - (displayColumnTitle() ? 1 : 0), 1);
	}

	private int colWidth(int aColIdx) {
		try {
			// A missing title, or any failure reading it, gives a width of 0.
			CTermWinFieldGridTitle wTitle = (pGrid == null) ? null : pGrid.getTitle(aColIdx, false);
			return (wTitle == null) ? 0 : wTitle.getAFL();
		} catch (Exception e) {
			return 0;
		}
	}

	private int blockWidth() {
		// NCO when set, else the window columns left after PCO.
		return (getNCO() > 0) ? getNCO() : getWindNCO() - getPCO();
	}

	/** Last column (from 1) fully shown when the display starts at aFirstCol */
	private int lastVisibleCol(int aFirstCol) {
		int wUsed = 0, wCol = aFirstCol - 1;
		// Each column takes its width plus one separator cell; the count stops at the first column
		// that would overflow the block.
		while (wCol < nbDataCols() && wUsed + colWidth(wCol) + 1 <= blockWidth()) {
			wUsed += colWidth(wCol) + 1;
			wCol++;
		}
		// At least aFirstCol, even when that column alone does not fit.
		return max(wCol, aFirstCol);
	}

	// ****************************************************************************************************
	// Keys

	@Override
	public boolean processEvent(CTermEventWin aEvent) throws Exception {
		if (!aEvent.isKey())
			return false;
		int wRows = nbRows();
		int wPage = nbVisibleLines();
		switch (aEvent.getFirstParamInt()) {
		case CTermEventWin.KEY_ARROW_UP:
			return (wRows != 0) && moveTo((pSelLine == 1 && getConfig().getDispTabScrollCircular()) ? wRows : pSelLine - 1, pSelCol);
		case CTermEventWin.KEY_ARROW_DOWN:
			return (wRows != 0) && moveTo((pSelLine == wRows && getConfig().getDispTabScrollCircular()) ? 1 : pSelLine + 1, pSelCol);
		case CTermEventWin.KEY_PG_UP:
			// A page key moves by the visible line count and select clamps the result into the
			// grid.
			return (wRows != 0) && moveTo(pSelLine - wPage, pSelCol);
		case CTermEventWin.KEY_PG_DOWN:
			return (wRows != 0) && moveTo(pSelLine + wPage, pSelCol);
		case CTermEventWin.KEY_PG_HOME:
			return (wRows != 0) && moveTo(1, pSelCol);
		case CTermEventWin.KEY_END:
			return (wRows != 0) && moveTo(wRows, pSelCol);
		case CTermEventWin.KEY_ARROW_LEFT:
			return onArrowLeft();
		case CTermEventWin.KEY_ARROW_RIGHT:
			return onArrowRight();
		case CTermEventWin.KEY_TAB_RIGHT:
			return onTabRight();
		case CTermEventWin.KEY_TAB_LEFT:
			return onTabLeft();
		case CTermEventWin.KEY_BACKSPACE:
			return onBackSpace();
		default:
			return false;
		}
	}

	protected boolean onArrowRight() throws Exception {
		// At the last column the key is left unprocessed for the window.
		return (pSelCol < nbDataCols()) && moveTo(pSelLine, pSelCol + 1);
	}

	protected boolean onArrowLeft() throws Exception {
		return (pSelCol > 1) && moveTo(pSelLine, pSelCol - 1);
	}

	/** TAB leaves the table to the window */
	protected boolean onTabRight() throws Exception {
		return false;
	}

	protected boolean onTabLeft() throws Exception {
		return false;
	}

	/**
	 * Left unprocessed in this class; subclasses may handle it.
	 */
	protected boolean onBackSpace() throws Exception {
		return false;
	}

	// ****************************************************************************************************
	// Focus

	@Override
	public void onFocusIn() throws Exception {
		super.onFocusIn();
		redraw();
	}

	@Override
	public boolean onFocusOut(boolean aForceAccept) throws Exception {
		// Redraw is requested before the parent handles the focus loss.
		redraw();
		return super.onFocusOut(aForceAccept);
	}

	// ****************************************************************************************************
	// Drawing

	/** Titles, then the visible rows; the GCO children are not chained, the next sibling is */
	@Override
	public void draw(CTermScrnMatrix aScreen) throws Exception {
		if (isVisible() && pGrid != null) {
			if (traceOn())
				traceWrite("Draw table - Rows=" + nbRows() + " - First line=" + pFirstLine + " - Selected=" + pSelLine);
			// Clamped again because the grid may have changed since the last move.
			boundsCheck();
			int wLastCol = lastVisibleCol(pFirstCol);
			int wLine = max(getPLI(), 1);
			// The last line counts the title line, so the title does not take a data line.
			int wLastLine = wLine + nbVisibleLines() - 1 + (displayColumnTitle() ? 1 : 0);
			if (displayColumnTitle()) {
				int wPCO = getPCO();
				// Each title starts one cell after its column's start; the skipped cell is the
				// separator.
				for (int i = pFirstCol - 1; i < wLastCol; i++) {
					CTermWinFieldGridTitle wTitle = pGrid.getTitle(i, false);
					if (wTitle != null)
						aScreen.put(wLine, wPCO + 1, colWidth(i), wTitle.getCAP(), getVTConfig().getDispAttrGridTitle());
					wPCO += colWidth(i) + 1;
				}
				wLine++;
			}
			// Stops at the last row or at the bottom of the block, whichever comes first.
			for (int wRow = pFirstLine - 1; wRow < nbRows() && wLine <= wLastLine; wRow++, wLine++) {
				int wPCO = getPCO();
				for (int i = pFirstCol - 1; i < wLastCol; i++) {
					drawData(wRow, i, wLine, wPCO, colWidth(i), aScreen);
					wPCO += colWidth(i) + 1;
				}
			}
		}
		// Skips the parent's draw and chains to the next sibling, so the GCO children are never
		// drawn through the chain.
		CTermWinObject wNext = getNextSibling();
		if (wNext != null)
			wNext.draw(aScreen);
	}

	/** Draws one cell: its value after the separator at aPCO */
	public void drawData(int aLineIdx, int aColIdx, int aPLI, int aPCO, int aWidth, CTermScrnMatrix aScreen)
			throws Exception {
		CTermWinFieldGrid wCell = pGrid.getCell(aLineIdx, aColIdx, false);
		if (wCell != null && aWidth > 0) {
			// Only the selected cell matches, unless isLocal or isBlockLeftList is true, in which
			// case the whole selected line matches.
			boolean wSelected = (aLineIdx == pSelLine - 1)
					&& (aColIdx == pSelCol - 1 || isLocal() || isBlockLeftList());
			String wValue = (wCell.getValue() == null) ? "" : wCell.getValue();
			// Padded to the column width, on the left when the cell is right-adjusted.
			wValue = wCell.drawAdjustRight() ? strAlignRight(wValue, aWidth, ' ') : strAlignLeft(wValue, aWidth, ' ');
			aScreen.put(aPLI, aPCO + 1, aWidth, CTermWinFieldBuffer.newInstance(wValue),
					drawDataAttrib(aLineIdx, aColIdx, wSelected));
		}
	}

	/** Attribute of a cell: selection when the block has the focus, line numbers */
	public short drawDataAttrib(int aLineIdx, int aColIdx, boolean aIsSelected) {
		// The selection shows only while the block has the focus; otherwise the line number column
		// gets its own attribute and other cells 0.
		if (aIsSelected && hasFocus())
			return getVTConfig().getDispAttrGridSelect();
		if (pHasNumLine && aColIdx == 0)
			return getVTConfig().getDispAttrGridNumLine();
		return 0;
	}
}
