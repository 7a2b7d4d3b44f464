/*
 * Shows the terminal sessions known to the sessions manager as grid rows, one row per session,
 * with status, id, elapsed time, reconnection IP, user, terminal id, creation date and hour, and
 * folder, host and port. The constructor fills the grid at once through refresh. refresh clears
 * the grid, then rebuilds the rows and the pVTSessions list in the same order, so row i matches
 * list entry i. getSelectedVTSession and getVTSessionLine convert between that list and one-based
 * grid line numbers.
 */
package taltalix.win.fields;

import java.util.ArrayList;

import taltalix.sessions.CTermSessTerminal;
import taltalix.win.windows.CTermWinBlockTab;

public class CTermWinGridVTSessions extends CTermWinGrid {

	//****************************************************************************************************
    //Binding columns

    private static final int	SESSLIST_STATUS	=  0;
    /**
     * Column indexes passed to createLocalField; each row fills columns 0 to 10.
     */
    private static final int	SESSLIST_ID		=  1;
    private static final int	SESSLIST_TIME	=  2;
    private static final int	SESSLIST_IP		=  3;

    private static final int	SESSLIST_X3USER_LANG	=  4;
    private static final int	SESSLIST_TERMID			=  5;
    private static final int	SESSLIST_START_DATE		=  6;
    private static final int	SESSLIST_START_HOUR		=  7;
    
    private static final int	SESSLIST_X3_FLDR=  8;
    private static final int				SESSLIST_X3_HOST=  9;
    private static final int 				SESSLIST_X3_PORT= 10;

    //****************************************************************************************************

    private ArrayList<CTermSessTerminal> pVTSessions = new ArrayList<CTermSessTerminal>();

    public CTermWinGridVTSessions(CTermWinBlockTab					aBlock)
        						  throws Exception
    {
        super(aBlock);
        refresh();
    }

    //****************************************************************************************************
    //Update the list of sessions

    public void refresh() throws Exception
    {
    	if (traceOn()) traceBeginStep("Load VT Session list");
    	// Clearing first stops rows from an earlier refresh from staying on screen once the list
    	// is replaced, which keeps rows and list entries aligned.
    	clearData();
    	//------------------------------------------------------
        pVTSessions = getCtx().getSessionsManager().getSessionList().getSortSessions();
        // Loop index i is both the list position and the row number given to createLocalField.
        for (int i=0;i<pVTSessions.size();i++)
        {
            CTermSessTerminal wSess= pVTSessions.get(i);
            CTermWinGridRow wRow= appendRow();
            
            wRow.createLocalField(i, SESSLIST_STATUS, wSess.statusGetLabel());

            //Id of the current session
            String wCurrentID= getCtx().getSessTerminal().getSessionId();
            //Time elapsed (in seconds) since the status time of the session
            long wTime = (System.currentTimeMillis() - wSess.statusGetTime()) / 1000L;

            // The session whose id equals the current terminal session's id is marked with a
            // trailing star, so id 12 shows as 12*.
            wRow.createLocalField(i, SESSLIST_ID		,wCurrentID.equals(wSess.getSessionId()) ? wSess.getSessionId() +"*" : wSess.getSessionId() );
            // Elapsed seconds use integer division: a status time 5 400 ms ago gives 5, and 999 ms
            // gives 0.
            wRow.createLocalField(i, SESSLIST_TIME	,String.valueOf(wTime));
            wRow.createLocalField(i, SESSLIST_IP		,wSess.reconnectIPGet());
            
            wRow.createLocalField(i, SESSLIST_X3USER_LANG	,wSess.reconnectX3UserGetKeyLib());
            wRow.createLocalField(i, SESSLIST_TERMID			,wSess.reconnectTermIDGetLib());
            wRow.createLocalField(i, SESSLIST_START_DATE		,wSess.getCreationDateX3Fmt());
            wRow.createLocalField(i, SESSLIST_START_HOUR		,wSess.getCreationHour());

           // Folder, host and port are read only when isAdxCliOpen is true; otherwise the three
           // columns get NONE, so the row still fills every column.
           if (wSess.isAdxCliOpen()) {
	            wRow.createLocalField(i, SESSLIST_X3_FLDR		,wSess.getX3Mgr().getIxvodexContext().getX3Folder());
	            wRow.createLocalField(i, SESSLIST_X3_HOST		,wSess.getX3Mgr().getIxvodexContext().getServerHostname());
	            wRow.createLocalField(i, SESSLIST_X3_PORT		,""+wSess.getX3Mgr().getIxvodexContext().getX3ServerPort());
           }
           else {
	            wRow.createLocalField(i, SESSLIST_X3_FLDR		,"NONE");
	            wRow.createLocalField(i, SESSLIST_X3_HOST		,"NONE");
	            wRow.createLocalField(i, SESSLIST_X3_PORT		,"NONE");
           }

        }
    	//------------------------------------------------------
    	if (traceOn()) traceEndStep();
   }

    //****************************************************************************************************

    public CTermSessTerminal getSelectedVTSession(int					aLine)
    {
        return pVTSessions.get(aLine-1);
    }

    public int getVTSessionLine(CTermSessTerminal	  aSess)
    {
        int wIdx=-1;
        // Sessions are matched with equals, and the loop stops at the first match.
        for (int i=0;i<pVTSessions.size() && wIdx==-1;i++)
        {
            CTermSessTerminal wSess= pVTSessions.get(i);
            if (wSess.equals(aSess)) wIdx=i;
        }
        if (wIdx<=0) return 1;
        return wIdx+1;
    }

 }
