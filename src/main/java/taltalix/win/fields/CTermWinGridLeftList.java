package taltalix.win.fields;

import taltalix.win.windows.CTermWinBlockTab;

/** Left list grid with a quick selection row */
public class CTermWinGridLeftList extends CTermWinGridX3{
	
	/** Quick selection row of the grid */   
	public class CTermWinGridRowQuickSel extends CTermWinGridRow{

		public CTermWinGridRowQuickSel(CTermWinGrid aGrid) throws Exception {
			super(aGrid);
		}
	}

	/** one line used as Quick select */
	private CTermWinGridRowQuickSel pQuickSelectRow=null;
	
	public CTermWinGridLeftList(CTermWinBlockTab aFather, int aNbDataCols) throws Exception{
		super(aFather,aNbDataCols);
		// The quick select row has no struct and is not in the data rows until quickSelectRowAdd
		// inserts it.
		pQuickSelectRow=new CTermWinGridRowQuickSel(this);
	}

	/** Quick selection */
	public boolean quickSelectHasFields(){
		 return (pQuickSelectRow!=null) && (pQuickSelectRow.getNbFields()!=0);
	}
	
	public CTermWinGridRow quickSelectRowGet(){
		return pQuickSelectRow;
	}
	
	public CTermWinGridRow quickSelectRowAdd(int aRowIdx) throws Exception{
		//The quick select row, if there, is row 0
		CTermWinGridRow wRow=getRow(0,false);
		if ((wRow==null) || (wRow!=pQuickSelectRow)){
			// The quick select row is always inserted at row 0, whatever aRowIdx was.
			wRow=addRow(0, pQuickSelectRow);
		}
		return wRow;	//for both case
	}
	
	public void quickSelectRowRemove() throws Exception{
		CTermWinGridRow wRow=getRow(0,false);
		// Removal happens only when the quick select row is at row 0; the row object is kept so it
		// can be added again.
		if ((wRow!=null) && (wRow==pQuickSelectRow)){
			removeRow(0);
		}
	}
	
	/** Create as many fields as column used into the grid */
	public void quickSelCreateInputFields() throws Exception{
		int wNbColumns=getNbDataCols(); 
		for(int i=0;i<wNbColumns;i++){
			// Row index -1 is used because the quick select row is not a data row. Call this once:
			// a second call appends another set of fields, and getField still returns the first
			// set.
			CTermWinFieldGrid wField=pQuickSelectRow.createQuickSelectField(-1,i);
			if (traceOn()){traceWrite("Create quick select field - "+wField.getNAM()+" - SZ="+wField.getSZ()+" - AFL="+wField.getAFL());}
		}
	}

}
