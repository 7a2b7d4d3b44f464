package taltalix.win.fields;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

import taltalix.common.CTermObject;
import taltalix.utils.CNode;
import taltalix.win.windows.CTermWinBlockTab;
import taltalix.win.windows.CTermWindow;

/** The grid manager is a structure to store several rows of fields */
public class CTermWinGrid extends CTermObject{

	/** GCO tag index to get the title associated with the column position (0 based) */
	public static final int GRID_IDX_TITLE				= 0;

	/** Grid row to store data fields */
	public class CTermWinGridRow extends CNode{
		/**
		 * getField reads this list by column index, so cells must be created in column order 0, 1,
		 * 2… for column i to hold the field of column i.
		 */
		private ArrayList<CTermWinFieldGrid> pFields=new ArrayList<CTermWinFieldGrid>();
		private CStructIst pStructIst=null;

		public CTermWinGridRow(CTermWinGrid aGrid) throws Exception{
			this(aGrid,null);
		}

		public CTermWinGridRow(CTermWinGrid aGrid, CStructIst aIst) throws Exception{
			super(aGrid);
			// Rows built without a struct stay null here; callers of x3GetStructIst must accept
			// null.
			pStructIst=aIst;	//Can be null (Quick select cells have no structst)
		}

		public CStructIst x3GetStructIst(){
			return pStructIst;
		}

		public CTermWinFieldGrid createX3Field(int aRowIdx, int aColIdx, CAdapiVariable aField) throws Exception{
			checkColIndex(aColIdx,true);
			// The column must already have a title, since the cell is built by that column's title
			// object.
			CTermWinFieldGrid wFld=pTitlesList[aColIdx].createX3FieldCell(aRowIdx, aColIdx, aField);
			pFields.add(wFld);
			return wFld;
		}

		public CTermWinFieldGrid createLocalField(int aRowIdx, int aColIdx, String aValue) throws Exception{
			checkColIndex(aColIdx,true);
			CTermWinFieldGrid wFld=pTitlesList[aColIdx].createLocalFieldCell(aRowIdx, aColIdx,aValue);
			pFields.add(wFld);
			return wFld;
		}

		public CTermWinFieldGrid createQuickSelectField(int aRowIdx, int aColIdx) throws Exception{
			// Starts empty and is then made editable, so the user can type a selection value.
			CTermWinFieldGrid wField=createLocalField(aRowIdx, aColIdx,"");
			wField.setStatusEditale();
			// Field length is taken from the column title. The size is one more, for example AFL
			// 10 gives SZ 11.
			int wAFL=pTitlesList[aColIdx].getAFL();
			wField.setAFL(wAFL);
			wField.setSZ(wAFL+1);
			return wField;
		}

		/** can return null only if no fail descibed */
		public CTermWinFieldGrid getField(int aIdxCol,boolean aFail) throws Exception{
			if (checkColIndex(aIdxCol, aFail)){
				return pFields.get(aIdxCol);
			}
			return null;
		}

		public int getNbFields(){
			return pFields.size();
		}
	}

	/** List of data display rows */
	private ArrayList<CTermWinGridRow> pDataRows=null;
	/** Max number of fields per row */
	private int pNbDataCols=0;

	/** Title for each col */
	private CTermWinFieldGridTitle pTitlesList[]=null;

	/** Parent block */
	private CTermWinBlockTab pBlock=null;

	/** Constructor
  	 * @param aBlock : Father of this new grid
	 * */
	public CTermWinGrid(CTermWinBlockTab aBlock) throws Exception{
		super(aBlock);
		pBlock=aBlock;		//The block at level 0	
		// pTitlesList is sized once here from the block; setNbDataCols changes only pNbDataCols
		// and never resizes this array.
		pTitlesList=new CTermWinFieldGridTitle[aBlock.getNbCols()];
		pDataRows=new ArrayList<CTermWinGrid.CTermWinGridRow>();
		pNbDataCols=aBlock.getNbCols();	//Only the defined GCO in description
		if (traceOn()){traceWrite("New grid - NbCols="+pNbDataCols);}

		//Load column titles from GCO tags
		loadTitles();
	}

	public void loadTitles() throws Exception{
		//Load column titles from GCO tags
		if (traceOn()){traceBeginStep("loadTitles");}
		// Titles are numbered by sibling order from the first GCO child, starting at 0. A title
		// beyond getNbDataCols is rejected by checkColIndex.
		CTermWinFieldGridTitle wTitle=(CTermWinFieldGridTitle)pBlock.getFirstChildByTag("GCO");
		int wIdx=0;
		while(wTitle!=null){
			addColTitle(wIdx, wTitle);
			wTitle=(CTermWinFieldGridTitle)wTitle.getNextBrother();
			wIdx++;
		}
		if (traceOn()){
			traceWrite("Nb titles found into description="+wIdx);
			traceEndStep();
		}
	}

	public void addColTitle(int aColIdx, CTermWinFieldGridTitle aTitle) throws Exception{
		checkColIndex(aColIdx,true);
		if (traceOn()){traceWrite("Title["+aColIdx+"]="+aTitle.getCAP());}
		pTitlesList[aColIdx]=aTitle;
	}

	public void clearData(){
		if (traceOn()){traceWrite("Grid - ClearData");}
		// Only the rows are dropped; column titles and the column count are kept.
		pDataRows.clear();
	}

	public CTermWinGridRow appendRow() throws Exception{
		return appendRow(null);
	}

	public CTermWinGridRow appendRow(CStructIst aIst) throws Exception{
		CTermWinGridRow wRes=new CTermWinGridRow(this,aIst);
		pDataRows.add(wRes);
		return wRes;	//We send back data row in case we need it
	}

	public CTermWinGridRow removeRow(int aIdx) throws Exception{
		checkRowIndex(aIdx,true);
		return pDataRows.remove(aIdx);
	}
	
	/**
	 * Inserting is allowed before an existing row or at the end, so index 0 of an empty grid too.
	 */
	public CTermWinGridRow addRow(int aRowIdx,CTermWinGridRow aRow) throws Exception{
		if (aRowIdx!=getNbDataRows()) checkRowIndex(aRowIdx,true);
		pDataRows.add(aRowIdx,aRow);
		return aRow;	//We send back data row in case we need it
	}
	
	/** can return null only if no fail descibed */
	public CTermWinFieldGridTitle getTitle(int aColIdx, boolean aFail) throws Exception{
		if (checkColIndex(aColIdx,aFail)){
			return pTitlesList[aColIdx];
		}
		return null;
	}

	public int getColSize(int aColIdx) throws Exception{
		return getTitle(aColIdx,true).getAFL();
	}

	/** Access functions */
	public CTermWinBlockTab getBlock(){
		return pBlock;
	}

	public CTermWindow getWindow(){
		return pBlock.getWindow();
	}

	public int getNbDataRows(){
		return pDataRows.size();
	}

	public int getNbDataCols(){
		return pNbDataCols;
	}

	public void setNbDataCols(int aNbCols){
		pNbDataCols=aNbCols;
	}

	/** can return null only if no fail descibed */
	public CTermWinGridRow getRow(int aRowIdx, boolean aFail) throws Exception{
		if (checkRowIndex(aRowIdx,aFail)){
			return pDataRows.get(aRowIdx);
		}
		return null;
	}

	/** can return null only if no fail descibed */
	public CTermWinFieldGrid getCell(int aRowIdx,int aColIdx, boolean aFail) throws Exception{
		if (checkPosIndex(aRowIdx,aColIdx,aFail)){
			// getField checks the column against the grid column count, not against how many
			// fields the row holds.
			return getRow(aRowIdx,aFail).getField(aColIdx,aFail);
		}
		return null;
	}

	/** Check row index is valid */
	public boolean checkRowIndex(int aRowIdx, boolean aFail) throws Exception{
		if ((aRowIdx<0) || (aRowIdx>=getNbDataRows())){
			if (aFail){
				errPostMsg("Row index out of range - Idx="+aRowIdx+"- Min=0 - Max="+(getNbDataRows()-1));				
			}
			return false;
		}
		return true;
	}

	/** Check col index is valid */
	public boolean checkColIndex(int aColIdx, boolean aFail) throws Exception{
		if ((aColIdx<0) || (aColIdx>=getNbDataCols())){
			if (aFail){
				errPostMsg("Column index out of range - Idx="+aColIdx+"- Min=0 - Max="+(getNbDataCols()-1));
			}
			return false;
		}
		return true;
	}

	/** Check position is valid */
	public boolean checkPosIndex(int aRowIdx, int aColIdx, boolean aFail) throws Exception{
		return checkRowIndex(aRowIdx,aFail) && checkColIndex(aColIdx,aFail);
	}

	public String toString(){
		StringBuilder wTmp=new StringBuilder();
		try{
			int wNbRows=getNbDataRows();
			int wNbCols=getNbDataCols();
			for(int i=0;i<wNbRows;i++){
				// Each line starts with the row index padded to 4 characters with '0', then one
				// cell per column at its AFL width.
				wTmp.append(CXStringUtils.strAdjustRight(String.valueOf(i),4,'0'));
				for(int j=0;j<wNbCols;j++){
					wTmp.append(' ');					
					int wWidth=getTitle(j,true).getAFL();
					wTmp.append(CXStringUtils.strAdjustLeft(getCell(i, j, true).getValue(),wWidth,' '));
				}
				wTmp.append("\r\n");
			}
		}catch(Exception e){
			wTmp.append("toString error - ").append(e.getMessage());
		}
		return wTmp.toString();
	}

	public String toX3StructIst(){
		StringBuilder wTmp=new StringBuilder();
		try{
			int wNbRows=getNbDataRows();
			int wNbCols=getNbDataCols();
			for(int i=0;i<wNbRows;i++){
				wTmp.append(CXStringUtils.strAdjustRight(String.valueOf(i),3,'0'));
				for(int j=0;j<wNbCols;j++){
					wTmp.append(' ');					
					CStructIst wIst=getCell(i, j, true).x3GetStructIst();
					// A cell without a struct is printed as "null" in its 8 character slot.
					String wText=(wIst==null) ? "null" : wIst.getAlphanumCodage(); 
					wTmp.append(CXStringUtils.strAdjustLeft(wText,8,' '));
				}
				wTmp.append("\r\n");
			}
		}catch(Exception e){
			wTmp.append("toString error - ").append(e.getMessage());
		}
		return wTmp.toString();
	}
}
