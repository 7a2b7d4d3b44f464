/*
 * Keeps a grid in step with line replies from the X3 server. x3ReplyProcessData reads the movement
 * code of each CAdapiDataSrcLine and appends, removes, rebuilds or fetches the matching row.
 * x3CreateNewRow gives a new row one field per variable of the line and calls
 * razServerValueModified on each variable once its field exists. For a modification,
 * x3GetModificationRow decides whether the row is rebuilt or the existing one is reused.
 * getLenCell gives the cell width of a field, or 0 when the cell holds no field.
 */
package taltalix.win.fields;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrc;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrcLine;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;

import taltalix.win.windows.CTermWinBlockTab;

public class CTermWinGridX3 extends CTermWinGrid
{
    /**
     * The number of data columns is set through setNbDataCols before any row is added.
     */
    public CTermWinGridX3(CTermWinBlockTab	aFather,
    					  int				aNbDataCols)
    					  throws Exception
    {
        super(aFather);
        //------------------------------------------------------
        setNbDataCols(aNbDataCols);
        
        //------------------------------------------------------
        if (traceOn()){
            traceWrite("Grid X3 - NbDatacols="+ aNbDataCols);
        }
        
    }

    //****************************************************************************************************
    //Get the length of a field in a grid considering its position
    public int getLenCell(int aRow,
    					  int aCol) throws Exception{

        // A cell with no field gives length 0 instead of failing.
        CTermWinField wFld = getCell(aRow, aCol, false);
        if (wFld == null) return 0;
        return wFld.getContent().getNbCellsValue();
    }

    //****************************************************************************************************
    // X3 REPLY DATA PROCESS
    //****************************************************************************************************

    public CTermWinGridRow x3ReplyProcessData(CAdapiDataSrcLine	aDataSrcLine) throws Exception{
    										  
        if (traceOn()) traceBeginStep("Process X3 row - Rank="+ aDataSrcLine.getLocalIndexBaseOneInString() +
                                                    " - MVT="+ aDataSrcLine.getMvtInString() +
                                                    " - NbDataRows="+ getNbDataRows());

        CTermWinGridRow wRow = null;
        //---------------------------------------------------
        int wIdx = aDataSrcLine.getLocalIndex();
        
        switch(aDataSrcLine.getMvt()){
        
            case 'A':
            case 'I':
                //--------------------------------------
                wRow = x3CreateNewRow(aDataSrcLine);
                break;
                
            case 'D':
                //--------------------------------------
                wRow = removeRow(wIdx);
                if (traceOn()) traceWrite("Remove row");
                break;
                
            case 'M':
                //--------------------------------------
                wRow = x3GetModificationRow(aDataSrcLine);
                break;
                
            // N returns the row already at the line's local index; no fields are recreated.
            case 'N':
                //--------------------------------------
                wRow = getRow(wIdx, true);
                break;
                
            default:
                errPostMsg("Unknown action code - Id="+ aDataSrcLine.getMvt());
        }
        //---------------------------------------------------
        if (traceOn()) traceEndStep();
        return wRow;
    }

    //****************************************************************************************************

    protected CTermWinGridRow x3GetModificationRow(CAdapiDataSrcLine aDataSrcLine) throws Exception{
    											 
        int wIdx = aDataSrcLine.getLocalIndex();
        if (traceOn()) traceBeginStep("Modify row - Idx="+ wIdx);
        //---------------------------------------------------
        //Should the line must be recreated
        boolean wForceCreate=	(wIdx==0) &&
        						(getNbDataRows()==0) &&
        						(aDataSrcLine.getLocalIndex()==0);
        //---------------------------------------------------
        CAdapiDataSrc wDataSrc = aDataSrcLine.getDataSrc();
        // Outside the first-line-of-an-empty-grid case, the row is also rebuilt when the data
        // source must send an image copy to the browser or is doing a complementary load. With a
        // null data source, only the first check applies.
        if ((! wForceCreate) && (wDataSrc!=null)) {
            wForceCreate = wDataSrc.mustSendImageCopyToBrowser() || wDataSrc.isComplementaryLoading();
            if (traceOn()) traceWrite("ForceCreateRow - MustSendImageCopyToBrowser="+
                                       wDataSrc.mustSendImageCopyToBrowser() +
                                       " - IsComplementaryLoading="+ wDataSrc.isComplementaryLoading());
        }
        
        //---------------------------------------------------
        CTermWinGridRow wRow;
        // When the line has index 0 and the grid has no data rows, a row is appended through
        // x3CreateNewRow instead of being looked up in an empty grid. Otherwise the row at wIdx is
        // fetched.
        if (wForceCreate){
	            wRow = x3CreateNewRow(aDataSrcLine);
        }else {
            wRow = getRow(wIdx, true);
        }
        //---------------------------------------------------
        if (traceOn()) traceEndStep();
        return wRow;
    }

    //****************************************************************************************************

    protected CTermWinGridRow x3CreateNewRow(CAdapiDataSrcLine aDataSrcLine) throws Exception{

    	//----------------------------------------------------------
        int wLineIdx = aDataSrcLine.getLocalIndex();
        //----------------------------------------------------------
        if (traceOn()) traceBeginStep("Append new row - Idx="+ wLineIdx);
        
        //----------------------------------------------------------
        CTermWinGridRow wRow = appendRow(aDataSrcLine.getAdxIst());

        //****************************************************
        //Create a field for each variable of the line
        int wNbCols= aDataSrcLine.getNbVar();
        // Variable i of the line becomes column i of the row, so field order follows the variable
        // order of the line.
        for (int i=0;i<wNbCols;i++)
        {
            CAdapiVariable wVar = aDataSrcLine.getVarbyIndex(i);
            wRow.createX3Field(wLineIdx, i, wVar);
            // The variable's modified flag is reset only after its field has been created from it.
            wVar.razServerValueModified();
        }
        //****************************************************
        if (traceOn()) traceEndStep();
        return wRow;
    }

}
