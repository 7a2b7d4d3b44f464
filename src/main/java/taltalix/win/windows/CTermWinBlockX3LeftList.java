package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrc;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrcLine;

import org.w3c.dom.Element;

import taltalix.screens.CTermScrnMatrix;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinField;
import taltalix.win.fields.CTermWinFieldGrid;
import taltalix.win.fields.CTermWinGrid;
import taltalix.win.fields.CTermWinGridLeftList;
import taltalix.win.fields.CTermWinGridX3;

/**
 * <p>
 * Class: CTermWinBlockX3LeftList
 * <p>
 * Description: X3 left-list block, with a quick selection mode
 *
 */
public class CTermWinBlockX3LeftList extends CTermWinBlockX3Tab {
	// -------------------------------------------------------------------------------------
	// PrivateVariables
	// -------------------------------------------------------------------------------------
	/**
	 * @label Column index in quick select context
	 */
	private int pQuickSelColIdx = 0;
	/**
	 * @label Grid context while in quick select mode
	 */
	private CTermWinBlockTab.CTermWinGridCtx pQuickSelGridCtx = null;
	/**
	 * @label Focus object before entering quick select mode
	 */
	private CTermWinObject pQuickSelFocusCtx = null;

	/**
	 * <p>
	 * Constructor: CTermWinBlockX3LeftList
	 * </p>
	 *
	 * @param aCreator Window reference
	 * @param aElmt    XML definition
	 */
	public CTermWinBlockX3LeftList(CTermWindow aCreator, Element aElmt) throws Exception {
		// Left lists have no line counter column.
		super(aCreator, aElmt, false);
	}

	/**
	 * isBlockLeftList
	 *
	 * @see taltalix.win.windows.CTermWinBlockTab#isBlockLeftList()
	 */
	@Override
	public boolean isBlockLeftList() {
		return true;
	}

	/**
	 * <p>
	 * getLeftListGrid
	 * </p>
	 *
	 * @return Enhanced grid for quick selection
	 */
	public CTermWinGridLeftList getLeftListGrid() {
		// The cast requires the grid to be a CTermWinGridLeftList, as newGrid creates.
		return (CTermWinGridLeftList) gridGet();
	}

	// -------------------------------------------------------------------------------------
	// CTermWinBlockX3Tab overriding methods
	// -------------------------------------------------------------------------------------
	/**
	 * <p>
	 * newGrid
	 * </p>
	 *
	 * @see taltalix.win.windows.CTermWinBlockX3Tab#newGrid(int)
	 */
	@Override
	public CTermWinGridX3 newGrid(int aNbCols) throws Exception {
		return new CTermWinGridLeftList(this, aNbCols);
	}

	/**
	 * <p>
	 * x3ReplyProcessData
	 * </p>
	 *
	 * @see taltalix.win.windows.CTermWinBlockX3Tab#x3ReplyProcessData(com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrc)
	 */
	@Override
	public void x3ReplyProcessData(CAdapiDataSrc aDataSrc) throws Exception {
		if (traceOn())
			traceBeginStep("Process X3 left list data - ID=" + aDataSrc.getId());

		// Layout and selection are reset before rows are processed, so each reply starts at cell
		// (0,0). x3ReplyProcessRow then moves the selection to a row X3 flags as selected.
		dataSetCoord();
		x3SetSelectedCellIdx(0, 0);
		super.x3ReplyProcessData(aDataSrc);

		if (traceOn())
			traceEndStep();
	}

	/**
	 * Overrriden to initialize SelectedColIdx and SelectedLineIdx when a row is updated
	 *
	 * @see taltalix.win.windows.CTermWinBlockX3Tab#x3ReplyProcessRow(com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrcLine)
	 */
	@Override
	public CTermWinGrid.CTermWinGridRow x3ReplyProcessRow(CAdapiDataSrcLine aDataSrcLine) throws Exception {
		CTermWinGrid.CTermWinGridRow wRow = super.x3ReplyProcessRow(aDataSrcLine);
		// Only a modified row reported as selected moves the selection, always to column 0 of that
		// row's local index.
		if (aDataSrcLine.hasGuiModModifications() && aDataSrcLine.isModifiedState() && aDataSrcLine.isStateSelected()) {
			if (traceOn())
				traceWrite("X3 select line - CAdapiDataSrcLine.isStateSelected=True");
			x3SetSelectedCellIdx(0, aDataSrcLine.getLocalIndex());
		}
		return wRow;
	}

	/**
	 * <p>
	 * x3ReplyProcessDataEnd
	 * </p>
	 *
	 * @see taltalix.win.windows.CTermWinBlockX3Tab#x3ReplyProcessDataEnd()
	 */
	@Override
	public void x3ReplyProcessDataEnd() throws Exception {
		if (traceOn())
			traceBeginStep("x3ReplyProcessDataEnd - Left list");

		super.x3ReplyProcessDataEnd();

		// Create quick select fields
		if (!getX3LeftListGrid().quickSelectHasFields()) {
			// Quick select fields are created once, after the parent has finished the grid, and
			// are kept for later replies.
			getX3LeftListGrid().quickSelCreateInputFields();
		}

		if (traceOn())
			traceEndStep();
	}

	/**
	 * Restores the quick select context when enabled
	 * 
	 * @see taltalix.win.windows.CTermWinBlockX3Tab#x3ReplyProcessWinDataEnd()
	 */
	@Override
	public void x3ReplyProcessWinDataEnd() throws Exception {
		// In quick select mode the saved grid context and column are restored, instead of letting
		// the parent reselect the X3 line.
		if (quickSelEnabled()) {
			gridSetCtx(pQuickSelGridCtx);
			quickSelGotoField(pQuickSelColIdx);
		} else {
			super.x3ReplyProcessWinDataEnd();
		}
	}

	/**
	 * Specific treatment for left-list windows
	 */
	protected void dataSetCoord() throws Exception {
		// Reorganize layout: Result list always on top
		CTermWinScreen wScreen = (CTermWinScreen) this.getParentNode();
		// The list starts on line 1 and fills the screen height less one line, or less two when
		// the screen shows a title. A 24-line screen with a title gives 22.
		this.setPLI(1);
		if (wScreen.titleDisplay()) {
			this.setNLI(wScreen.getNLI() - 2);
		} else {
			this.setNLI(wScreen.getNLI() - 1);
		}
		this.setNCO(wScreen.getNCO());
		this.setPCO(0);
	}

	// -------------------------------------------------------------------------------------
	// Quick Selection manipulation - (Left-List)
	// -------------------------------------------------------------------------------------
	/**
	 * <p>
	 * getX3LeftListGrid
	 * </p>
	 *
	 * @return Enhanced grid for quick selection
	 */
	public CTermWinGridLeftList getX3LeftListGrid() {
		return (CTermWinGridLeftList) getX3Grid();
	}

	/**
	 * <p>
	 * quickSelEnabled
	 * </p>
	 *
	 * @return Is quick select enabled
	 */
	public boolean quickSelEnabled() {
		// A non-null saved grid context is the only marker of quick select mode.
		return (pQuickSelGridCtx != null);
	}

	/**
	 * <p>
	 * quickSelSwitchMode
	 * </p>
	 */
	public void quickSelSwitchMode() throws Exception {
		if (traceOn())
			traceBeginStep("quickSelSwitchMode");

		// When leaving, the context is cleared before calculateBounds so the redraw shows normal
		// content, and then the focus saved on entry is restored.
		if (quickSelEnabled()) {
			// Reset definitions used on quick select mode
			this.pQuickSelGridCtx = null;

			// Remove quick select row
			getX3LeftListGrid().quickSelectRowRemove();

			// Force refresh to initial grid values
			// quickSelEnabled() now returns false -> Display normal grid content
			calculateBounds(firstDispCol(), firstDispLine());
			getWindow().setFocusObject(pQuickSelFocusCtx);
		} else {
			// Move from the current grid, save focus context
			this.pQuickSelFocusCtx = getWindow().getFocusObject();
			// Add quick select row - quickSelEnabled() now returns true -> Intersperse quickselectrow content
			getX3LeftListGrid().quickSelectRowAdd(firstDispLineIdx());
			// When entering, focus is saved before the row is added. The mode becomes enabled only
			// when quickSelGotoField stores the grid context.
			quickSelGotoField(firstDispColIdx());
		}
		if (traceOn()) {
			traceWrite("QuickSelect=" + quickSelEnabled());
			traceEndStep();
		}
	}

	/**
	 * <p>
	 * quickSelGotoField
	 * </p>
	 *
	 * @param aColIdx Field column index, wraps around at both ends
	 * @return always true
	 */
	protected boolean quickSelGotoField(int aColIdx) throws Exception {
		// Out-of-range indexes wrap around. With 4 columns, -1 becomes 3 and 4 becomes 0.
		int wMaxColIdx = this.nbDataCols() - 1;
		if (aColIdx < 0) {
			this.pQuickSelColIdx = wMaxColIdx;
		} else if (aColIdx > wMaxColIdx) {
			this.pQuickSelColIdx = 0;
		} else {
			this.pQuickSelColIdx = aColIdx;
		}

		// scrollPos takes a one-based column. The grid context is saved after scrolling, so
		// restoring it keeps the column visible.
		if (traceOn())
			traceWrite("quickSelGotoField -> ColIdx=" + aColIdx + " - QuickSelColIdx=" + this.pQuickSelColIdx);

		// Make sure the requested column is visible
		scrollPos(true, this.pQuickSelColIdx + 1);

		// Save current quick select context
		this.pQuickSelGridCtx = gridGetCtx();

		// Focus on current cell
		CTermWinField wField = getX3LeftListGrid().quickSelectRowGet().getField(
				this.pQuickSelColIdx, true);
		getWindow().setFocusObject(wField);

		// Always reports the key as handled.
		return true;
	}

	/**
	 * <p>
	 * onTabRight
	 * </p>
	 *
	 * @see taltalix.win.windows.CTermWinBlockTab#onTabRight()
	 */
	@Override
	protected boolean onTabRight() throws Exception {
		if (quickSelEnabled()) {
			return quickSelGotoField(this.pQuickSelColIdx + 1);
		} else {
			return onArrowRight();
		}
	}

	/**
	 * <p>
	 * onTabLeft
	 * </p>
	 *
	 * @see taltalix.win.windows.CTermWinBlockTab#onTabLeft()
	 */
	@Override
	protected boolean onTabLeft() throws Exception {
		if (quickSelEnabled()) {
			return quickSelGotoField(this.pQuickSelColIdx - 1);
		} else {
			return onArrowLeft();
		}
	}

	/**
	 * <p>
	 * onBackSpace
	 * </p>
	 *
	 * @see taltalix.win.windows.CTermWinBlockTab#onBackSpace()
	 */
	@Override
	protected boolean onBackSpace() throws Exception {
		// Backspace moves left like the arrow key, in quick select mode too.
		return onArrowLeft();
	}

	/**
	 * <p>
	 * drawData
	 * </p>
	 *
	 * @see taltalix.win.windows.CTermWinBlockTab#drawData(int, int, int, int, int, taltalix.screens.CTermScrnMatrix)
	 */
	@Override
	public void drawData(int aLineIdx, int aColIdx, int aPLI, int aPCO, int aWidth, CTermScrnMatrix aScreen) throws Exception {

		// The quick select row is drawn over the first visible line, not line 0, and its fields
		// sit one column to the right of aPCO.
		if (quickSelEnabled() && aLineIdx == this.firstDispLineIdx()) {
			// Display quick select fields
			// Draw quick select on first VISIBLE line of grid (Line 0 might have been scrolled down)
			CTermWinFieldGrid wField = getX3LeftListGrid().quickSelectRowGet().getField(
					aColIdx, true);
			wField.setPCO(aPCO + 1);
			wField.setPLI(aPLI);
			wField.drawThis(aScreen);
			// Only the focused quick select field places the cursor.
			if (wField.hasFocus())
				wField.setCursorPostion(aScreen);
		} else {
			// Display normal grid
			super.drawData(aLineIdx, aColIdx, aPLI, aPCO, aWidth, aScreen);
		}
	}

	/**
	 * Attributes applied to data depend on whether QuickSelect context is enabled
	 */
	@Override
	public short drawDataAttrib(int aLineIdx, int aColIdx, boolean aIsSelected) {
		// Cell highlighting applies only outside quick select mode and while this block has focus.
		// Otherwise 0 draws the cell plain.
		if (!quickSelEnabled() && this.hasFocus()) {
			// No attribute, no cursor when quick select grid is active
			// othewise, Cell selection when containing block has focus
			return super.drawDataAttrib(aLineIdx, aColIdx, aIsSelected);
		} else {
			return 0;
		}
	}
}
