package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrc;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrcLine;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;

import org.w3c.dom.Element;

import taltalix.win.fields.CTermWinFieldGrid;
import taltalix.win.fields.CTermWinFieldGridTitle;
import taltalix.win.fields.CTermWinGridLeftList;
import taltalix.win.fields.CTermWinGridX3;

/**
 * <p>
 * Class:			CTermWinBlockX3Choose
 * <p>
 * Description:		overriding _Choose box requires some parameters change, these are controled here
 * 
 */
public class CTermWinBlockX3Choose extends CTermWinBlockX3LeftList {

	/**
	 * The block takes the full window width and height with its top-left at column 0, line 1.
	 * dataSetCoord resizes it again to the parent screen on every data reply.
	 */
	public CTermWinBlockX3Choose(CTermWindow aCreator, Element aElmt) throws Exception {
		super(aCreator, aElmt);

		// Use the whole window size
		this.setNCO(aCreator.getNCO());
		this.setNLI(aCreator.getNLI());
		// Position 'Choose box' top-left
		this.setPCO(0);
		this.setPLI(1);
	}

	/**
	 * Returning null makes loadInitObject skip grid creation. dataSetDataGrid builds the grid on
	 * the first reply, once the column count is known.
	 */
	@Override
	public CTermWinGridX3 newGrid(int aNbCols) throws Exception {
		// don't want a new grid - Use left-list grid
		return null;
	}

	@Override
	protected boolean sendX3ActionOnFocusChange() {
		// Don't send event
		return false;
	}

	@Override
	public boolean displayColumnTitle() {
		// Follows the flag set by titleSetDisplay in dataSetTitles, so titles show only when some
		// column has a caption.
		return titleDisplay();
	}

	/**
	 * <p>
	 * Description: Retrieves X3 records to store in grid
	 * </p>
	 * 
	 * @param aDataSrc: Current processed data source
	 */
	@Override
	public void x3ReplyProcessData(CAdapiDataSrc aDataSrc) throws Exception {
		if (traceOn()) {
			traceBeginStep("Process X3 _Choose data - ID=" + aDataSrc.getId());
			traceWrite("hasGuiModModifications=" + aDataSrc.hasGuiModModifications() + " - " + aDataSrc.hasModifications());
		}

		// On the first reply no grid exists yet, so the parent records no dimensions and stores no
		// titles. The grid and titles are set up below.
		super.x3ReplyProcessData(aDataSrc);

		// The grid must exist before titles are stored, since dataSetTitles reads its column
		// count.
		dataSetDataGrid(aDataSrc);
		dataSetTitles(aDataSrc);

		if (traceOn())
			traceEndStep();
	}

	/**
	 * <p>
	 * Description: Finalize data processing
	 * </p>
	 */
	@Override
	public void x3ReplyProcessDataEnd() throws Exception {
		if (traceOn())
			traceBeginStep("x3ReplyProcessDataEnd _Choose");

		CTermWinGridX3 wGrid = getX3Grid();
		int wMaxLen, wNbLines, wNbColumns = this.getNbCols();
		for (int i = 0; i < wNbColumns; i++) {

			// Adjust column width based on max cell content
			CTermWinFieldGridTitle wCap = wGrid.getTitle(i, true);
			// Caption length counts toward the width only when titles are displayed.
			wMaxLen = (displayColumnTitle()) ? wCap.getCAP().getNbCells() : 0;
			wNbLines = wGrid.getNbDataRows();
			for (int j = 0; j < wNbLines; j++) {
				wMaxLen = Math.max(wMaxLen, wGrid.getLenCell(j, i));
			}
			// Width is clamped between 1 and the block width. An empty column with no title gives
			// 1, and a 120-character cell in an 80-column block gives 80.
			wMaxLen = Math.min(Math.max(wMaxLen, 1), this.getNCO());
			if (traceOn())
				traceWrite("wMaxLen[" + i + "]=" + wMaxLen);

			wCap.setNCO(wMaxLen);
			wCap.setAFLInit(wMaxLen);

			// cells
			for (int j = 0; j < wNbLines; j++) {
				CTermWinFieldGrid wFld = wGrid.getCell(j, i, true);
				wFld.setAFL(wMaxLen);
				wFld.setSZ(wMaxLen);
			}
		}

		// Widths are fixed before the parent pass, which creates the quick select fields the first
		// time.
		super.x3ReplyProcessDataEnd();

		if (traceOn())
			traceEndStep();
	}

	/**
	 * <p>
	 * Description: Creates data grid, or clear content of grid, adjusting columns number
	 * </p>
	 * 
	 * @param aDataSrc: Current processed data source
	 */
	protected void dataSetDataGrid(CAdapiDataSrc aDataSrc) throws Exception {

		// The first reply fixes the column count, and later replies only empty the grid. A reply
		// with no first line gives a 0-column grid.
		if (this.gridGet() == null) {
			CAdapiDataSrcLine wFirstLine = aDataSrc.getEntrySup();
			int wNbX3Columns = (wFirstLine == null) ? 0 : wFirstLine.getNbVar();
			if (traceOn())
				traceWrite("_Choose box - NbCols=" + wNbX3Columns);

			setNbCols(wNbX3Columns);
			gridSet(new CTermWinGridLeftList(this, wNbX3Columns), false);
		} else {
			gridGet().clearData();
		}

	}

	/**
	 * <p>
	 * Description: Store X3 list column captions
	 * </p>
	 * 
	 * @param aDataSrc: Current processed data source
	 */
	protected void dataSetTitles(CAdapiDataSrc aDataSrc) throws Exception {
		CAdapiDataSrcLine wFirstLine = aDataSrc.getEntrySup();
		int wNbX3Columns = getX3Grid().getNbDataCols();
		CTermWinFieldGridTitle wTitleField;

		if (traceOn())
			traceWrite("Create titles list");

		// Determine if some captions should be displayed
		boolean wDrawTitle = false;
		// Titles are shown as soon as one column has a non-empty caption, and the loop stops
		// there.
		for (int i = 0; i < wNbX3Columns && !wDrawTitle; i++) {
			CAdapiVariable wVar = wFirstLine.getVarbyIndex(i);
			String wTitle = (wVar == null) ? null : wVar.getTitle();
			wDrawTitle = wDrawTitle || (wTitle != null && wTitle.length() != 0);
		}
		titleSetDisplay(wDrawTitle, 1);

		for (int i = 0; i < wNbX3Columns; i++) {
			// Get caption array
			CAdapiVariable wVar = wFirstLine.getVarbyIndex(i);
			// A missing variable yields an empty caption, so every column index still gets a title
			// field.
			String wCaption = (wVar == null) ? "" : wVar.getTitle();

			// Update titlefield - Create it if necessary
			wTitleField = gridGet().getTitle(i, false);
			// Existing caption fields are reused, so later replies only change their text.
			if (wTitleField == null) {
				wTitleField = CTermWinFieldGridTitle.newFieldCapCell(this, wCaption);
			} else {
				wTitleField.setCAP(wCaption);
			}
			gridGet().addColTitle(i, wTitleField);
		}
	}

}
