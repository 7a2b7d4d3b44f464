package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrc;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrcLine;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;
import com.ixvodex.x3.comm.protocol.CStructIst;

import org.w3c.dom.Element;

import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinFieldGrid;
import taltalix.win.fields.CTermWinFieldGridTitle;
import taltalix.win.fields.CTermWinGrid;
import taltalix.win.fields.CTermWinGridX3;
import taltalix.x3.CTermX3Action;

/**
 * <p>
 * Class: CTermWinBlockX3Tab
 * <p>
 * Description: Tab block associated to X3 dataSource Field labels are defined
 * in the XML declaration
 *
 */
public class CTermWinBlockX3Tab extends CTermWinBlockTab {
	/**
	 * @label Currently selected line idx
	 */
	private int pX3SelectedLineIdx = -1;
	/**
	 * @label Currently selected column idx
	 */
	private int pX3SelectedColIdx = -1;
	/**
	 * @label Grid dimensions for comparaison when data processing ends
	 */
	private int pX3LoadGridCols = -1;
	/**
	 * -1 means no dimensions are recorded. Both are set at the start of a load and reset to -1
	 * when it ends.
	 */
	private int pX3LoadGridRows = -1;

	/**
	 * <p>
	 * Constructor: CTermWinBlockX3Tab
	 * </p>
	 *
	 * @param aCreator    Window reference
	 * @param aElmt       XML definition
	 * @param aHasNumLine Should a counter be displayed on the left
	 */
	public CTermWinBlockX3Tab(CTermWindow aCreator, Element aElmt, boolean aHasNumLine) throws Exception {
		super(aCreator, aElmt, aHasNumLine);
	}

	/**
	 * Alternative value, for 'special' Left-List block
	 */
	protected boolean sendX3ActionOnFocusChange() {
		// When true, each grid focus change is sent to X3 as a click on the selected cell.
		return true;
	}

	/**
	 * Alternative value, for 'special' Left-List block
	 */
	@Override
	public boolean displayColumnTitle() {
		return true;
	}

	/**
	 * <p>
	 * loadInitObject
	 * </p>
	 *
	 * @see taltalix.win.CTermWinObject#loadInitObject()
	 */
	@Override
	public void loadInitObject() throws Exception {
		super.loadInitObject();
		// Grid is created through newGrid(), which subclasses may override
		CTermWinGridX3 wGrid = newGrid(getNbCols());
		// newGrid may return null when a subclass builds its grid later from data.
		if (wGrid != null)
			gridSet(wGrid, true);
	}

	// -------------------------------------------------------------------------------------
	// CTermWinBlockTab overloading methods
	// -------------------------------------------------------------------------------------
	/**
	 * <p>
	 * onFocusChanged
	 * </p>
	 *
	 * @see taltalix.win.windows.CTermWinBlockTab#onFocusChanged(taltalix.win.windows.CTermWinBlockTab.CTermGridFocus)
	 */
	@Override
	protected void onFocusChanged(CTermWinBlockTab.CTermGridFocus aFocusCell) throws Exception {
		if (sendX3ActionOnFocusChange()) {

			if (traceOn())
				traceBeginStep("Selected line changed");

			// Sets focus on newly selected cell
			CTermWinFieldGrid wFocus = getSelectedCell();

			// A null cell sends nothing to X3.
			if (wFocus != null) {
				if (traceOn())
					traceWrite("Tells X3 to set focus on  - Line[" + getSelectedLine()
							+ "] Col[" + getSelectedCol() + "]");
				CStructIst wIst = wFocus.x3GetStructIst();
				if (traceOn())
					traceWrite("X3Ist=" + ((wIst == null) ? "NULL" : wIst.getAlphanumCodage()));

				// Send event to simulate X3 click
				sendX3ActionSetFocus(wIst);

			} else {
				if (traceOn())
					traceWrite("NULL grid cell - Line[" + getSelectedLine() + "] Col[" + getSelectedCol() + "]");
			}

			if (traceOn())
				traceEndStep();
		}
	}

	/**
	 * <p>
	 * onFocusIn
	 * </p>
	 *
	 * @see taltalix.win.CTermWinObject#onFocusIn()
	 */
	@Override
	public void onFocusIn() throws Exception {
		((CTermWindowX3) this.getWindow()).blockPageBtnAdd();
		// Page buttons are added before the parent focus handling. The window must be a
		// CTermWindowX3.
		super.onFocusIn();
	}

	/**
	 * <p>
	 * onFocusOut
	 * </p>
	 *
	 * @see taltalix.win.windows.CTermWinBlockTab#onFocusOut(boolean)
	 */
	@Override
	public boolean onFocusOut(boolean aForceAccept) throws Exception {
		((CTermWindowX3) this.getWindow()).blockPageBtnRemove();
		// Page buttons are removed before the parent decides on focus-out, whatever it returns.
		return super.onFocusOut(aForceAccept);
	}

	// -------------------------------------------------------------------------------------
	// X3 actions
	// -------------------------------------------------------------------------------------
	protected boolean sendX3ActionSetFocus(CStructIst aIst) {
		if (traceOn())
			traceBeginStep("Send X3 action - Set focus");

		boolean wResult = false;
		if (aIst != null) {
			x3ActionSendEvent(CTermX3Action.getActClickTable("0^", aIst));
		} else {
			if (traceOn())
				traceWrite("Null CStructIst");
		}

		if (traceOn())
			traceEndStep();
		return wResult;
	}

	/**
	 * <p>
	 * x3ActionSendEvent
	 * </p>
	 *
	 * @param aAction Action (Opcode + IST)
	 */
	protected void x3ActionSendEvent(CTermX3Action aAction) {
		// Actions are queued through the events manager rather than sent here.
		this.getCtx().getEventsMgr().pushX3SendActionEvent(aAction);
	}

	/**
	 * <p>
	 * newGrid
	 * </p>
	 *
	 * @param aNbCols Number of columns to create in the grid
	 * @return Overriden in subclasses for specific grids
	 */
	public CTermWinGridX3 newGrid(int aNbCols) throws Exception {
		// Creation de la grille
		return new CTermWinGridX3(this, aNbCols);
	}

	/**
	 * <p>
	 * getX3Grid
	 * </p>
	 *
	 * @return Current grid as an X3 grid
	 */
	public CTermWinGridX3 getX3Grid() {
		return (CTermWinGridX3) gridGet();
	}

	protected int x3GetSelectedLineIdx() {
		return pX3SelectedLineIdx;
	}

	protected int x3GetSelectedColIdx() {
		return pX3SelectedColIdx;
	}

	/**
	 * <p>
	 * Description: Updates currently selected cell index (Zero base)
	 * </p>
	 *
	 * @param aColIdx  (zero-base) - 0 if < 0
	 * @param aLineIdx (zero-base) - 0 if < 0
	 */
	protected void x3SetSelectedCellIdx(int aColIdx, int aLineIdx) {
		// Negative input becomes 0, so after this call neither index is -1.
		pX3SelectedLineIdx = (aLineIdx < 0) ? 0 : aLineIdx;
		pX3SelectedColIdx = (aColIdx < 0) ? 0 : aColIdx;
		if (traceOn())
			traceWrite("X3 selected cell  - ColIdx=" + pX3SelectedColIdx + " - LineIdx=" + pX3SelectedLineIdx);
	}

	/**
	 * <p>
	 * x3SelectCell
	 * </p>
	 * Description: Selects the current x3SelectedColIdx / x3SelectedLineIdx cell
	 */
	protected void x3SelectCell() throws Exception {
		// Check for low values - Switch to first cell if any
		select((pX3SelectedLineIdx < 1) ? 0 : pX3SelectedLineIdx + 1,
				(pX3SelectedColIdx < 1) ? 0 : pX3SelectedColIdx + 1);
	}

	/**
	 * <p>
	 * x3SelectLine
	 * </p>
	 * Description: Selects the current x3SelectedColIdx / x3SelectedLineIdx line
	 */
	protected void x3SelectLine() throws Exception {
		// Check for negative values - Switch to first cell if any
		select((pX3SelectedLineIdx < 0) ? 1 : pX3SelectedLineIdx + 1,
				(pX3SelectedColIdx < 0) ? 1 : pX3SelectedColIdx + 1);
	}

	/**
	 * <p>
	 * Description: Retrieves X3 records to store in grid
	 * </p>
	 *
	 * @param aDataSrc Current processed data source
	 */
	@Override
	public void x3ReplyProcessData(CAdapiDataSrc aDataSrc) throws Exception {
		// Save grid dimensions before loading
		if (gridGet() != null) {
			// Dimensions are saved only when a grid exists. With no grid they stay -1, and no
			// reselection happens at the end.
			pX3LoadGridCols = gridGet().getNbDataCols();
			pX3LoadGridRows = gridGet().getNbDataRows();

			x3SetStructIst(aDataSrc.getAdxIst());
			// Remove lines from grid when necessary
			if (aDataSrc.mustSendImageCopyToBrowser()) {
				if (traceOn())
					traceWrite("mustSendImageCopyToBrowser -> Remove all lines");
				// A full image copy empties the grid and drops the selected line, so the end pass
				// does not reselect it.
				gridGet().clearData();
				pX3SelectedLineIdx = -1;
			}

			// Store titles in grid
			x3ReplyProcessDataTitles(aDataSrc);
		}
		super.x3ReplyProcessData(aDataSrc);
	}

	/**
	 * Override for managing specific columns caption fields
	 */
	protected void x3ReplyProcessDataTitles(CAdapiDataSrc aDataSrc) throws Exception {
		CAdapiDataSrcLine wTitlesLine = aDataSrc.getEntrySup();

		// Handle captions modifications
		if (wTitlesLine != null && gridGet() != null) {
			// Only captions flagged as GUI-modified with a non-null title update existing title
			// fields. No title field is created here.
			int wNbX3Columns = wTitlesLine.getNbVar();
			for (int i = 0; i < wNbX3Columns; i++) {
				CAdapiVariable wVar = wTitlesLine.getVarbyIndex(i);
				if (wVar != null && wVar.hasGuiModModifications()) {
					String wCaption = wVar.getTitle();
					if (wCaption != null) {
						CTermWinFieldGridTitle wTitleField = gridGet().getTitle(i, false);
						if (wTitleField != null) {
							wTitleField.x3ReplyDoGuiMod(wVar);
						}
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * x3ReplyProcessDataEnd
	 * </p>
	 * Description: Finalize data processing
	 */
	@Override
	public void x3ReplyProcessDataEnd() throws Exception {

		if (traceOn() && gridGet() != null) {
			traceBeginStep("X3 grid content");
			traceWrite("\r\n" + gridGet().toString());
			traceWrite("\r\n" + gridGet().toX3StructIst());
			traceEndStep();
		}

		// Determine what cell to set focus on
		if (gridGet() != null) {
			// A selection is reapplied only if one exists and the row or column count changed
			// during the load.
			int gridCols = gridGet().getNbDataCols();
			int gridRows = gridGet().getNbDataRows();

			// Select the X3 selected cell again when grid dimensions changed during loading
			if (pX3SelectedLineIdx != -1 && ((pX3LoadGridCols >= 0 && pX3LoadGridCols != gridCols)
					|| (pX3LoadGridRows >= 0 && pX3LoadGridRows != gridRows))) {
				// x3SelectCell passes indexes above 0 as one-based (line 2 becomes 3), and 0 or
				// less as 0.
				x3SelectCell();
			}
		}
		// Reset so the next load cannot compare against stale dimensions.
		pX3LoadGridCols = -1;
		pX3LoadGridRows = -1;

		super.x3ReplyProcessDataEnd();
	}

	/**
	 * Called when window data processing ends
	 */
	public void x3ReplyProcessWinDataEnd() throws Exception {
		// Left lists always reselect their line. Other blocks select the first cell only when none
		// is selected.
		if (isBlockLeftList()) {
			// x3SelectLine passes one-based indexes: -1 or 0 becomes 1, and 4 becomes 5.
			x3SelectLine();
		} else if (pX3SelectedLineIdx == -1) {
			this.x3SetSelectedCellIdx(0, 0);
			x3SelectCell();
		}
	}

	/**
	 * <p>
	 * x3ReplyProcessRow
	 * </p>
	 * Description: Called when a new line is created when GUI Modification message
	 * is received
	 */
	public CTermWinGrid.CTermWinGridRow x3ReplyProcessRow(CAdapiDataSrcLine aDataSrcLine) throws Exception {
		return getX3Grid().x3ReplyProcessData(aDataSrcLine);
	}

	/**
	 * <p>
	 * x3ReplyProcessField
	 * </p>
	 * Description: Called when a new field is created when GUI Modification message
	 * is recevived
	 */
	public void x3ReplyProcessField(CTermWinGrid.CTermWinGridRow aRow, CAdapiVariable aField) throws Exception {
		if (aRow != null) {
			// X3 entity indexes are one-based, so 1 maps to field 0 of the row.
			CTermWinFieldGrid wField = aRow.getField(aField.getEntityIndexBaseOne() - 1, true);

			if (wField != null) {
				wField.x3ReplyProcessData(aField);
			} else {
				if (traceOn())
					traceWrite("x3ReplyProcessField - Field not found [" + aField.toStringDescr() + "]");
			}
		} else {
			if (traceOn())
				traceWrite("x3ReplyProcessField - NULL GridRow");
		}
	}

	/**
	 * <p>
	 * x3ReplyProcessFocus
	 * </p>
	 * Description: Called from Terminal layer when a FOCUS message is received
	 */
	@Override
	public CTermWinObject x3ReplyProcessFocus(CStructIst aIst, CAdapiEntity aAdapiEnt) throws Exception {
		super.x3ReplyProcessFocus(aIst, aAdapiEnt);

		// Only table blocks with a cell IST update the selection. The IST field index becomes the
		// column and the IST index the line.
		if (this.isBlockTable() && aIst.isCellIst()) {
			// Update selected cell
			if (traceOn())
				traceWrite("Focus Ist=" + aIst.getAlphanumCodage());
			x3SetSelectedCellIdx(aIst.getFieldZeroBase(), aIst.getIdxZeroBase());
			x3SelectCell();
		}

		// Returns itself, as a potential return object
		getWindow().setFocusObject(this);
		// Focus goes to the block itself even when a cell was selected.
		return this;
	}
}
