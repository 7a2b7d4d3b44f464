/*
 * Shows a list of solutions: it captures the table block during load, attaches a
 * CTermWinGridSolutions data source in loadInitObject, and on OK stores the selected X3
 * application and opens the logon window. On push it preselects the line of the application
 * already held in the client context, and on pop it only restores focus, keeping the line chosen
 * earlier.
 */
package taltalix.win.windows;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinGridSolutions;
import taltalix.x3.CTermX3Application;

public class CTermWindowLocalSolutions extends CTermWindowLocal {

	public static final String WINDOW_ID="SOLUTIONS";

	private CTermWinBlockTab pBlocSolutions=null;
	private CTermWinGridSolutions pDataSrcSolutions=null;

	public CTermWindowLocalSolutions(CTermWinManager aMgr, CTermWinDom aDom) throws Exception {
		super(aMgr, aDom);
	}
	@Override public void loadNewWinObject(CTermWinObject aObj) throws Exception{
		super.loadNewWinObject(aObj);
		if(aObj.isBlock()){
			CTermWinBlock wBloc=(CTermWinBlock) aObj;
			// If several table blocks are loaded, the last one wins.
			if(wBloc.isBlockTable()){
				pBlocSolutions = (CTermWinBlockTab)aObj;
				pBlocSolutions.setScrollVertical(true);
			}
		}
	}
	@Override public void loadInitObject() throws Exception{
		super.loadInitObject();
		if(traceOn())traceBeginStep("Load solution grid");
		// The data source needs the block, so a window description with no table block posts an
		// error and leaves both the block and the data source null.
		if(pBlocSolutions!=null){
			pDataSrcSolutions=new CTermWinGridSolutions(pBlocSolutions);
			pBlocSolutions.gridSet(pDataSrcSolutions,true);
		}else{
			errPostMsg("No grid objet found");
		}
		if(traceOn())traceEndStep();
	}
	// --------------------------------------------------------
	// Grid management
	// --------------------------------------------------------
	public CTermX3Application getSelectedAppli(){
		// Yields null when the selected line maps to no application; onActionOk treats that as bad
		// input.
		return pDataSrcSolutions.getX3Application(pBlocSolutions.getSelectedLine());
	}
	// --------------------------------------------------------
	// Events from window
	// --------------------------------------------------------
	@Override public void onFocusInPush() throws Exception {
		setFocusObject(pBlocSolutions);
		CTermX3Application wApp=getX3Mgr().getIxvodexContext().getX3Application();
		// Get the application's line and select it
		int wLine=pDataSrcSolutions.getX3ApplicationLine(wApp);
		// Selecting the context's current application means OK without moving keeps the same
		// application.
		pBlocSolutions.select(wLine,1);
	}
	@Override public void onFocusInPop() throws Exception {
		setFocusObject(pBlocSolutions);
	}
	@Override protected boolean onActionOk(CTermEventWin aEvent) throws Exception{
		CTermX3Application wApp=getSelectedAppli();
		if(wApp!=null){
			// Good input
			if(traceOn())traceWrite("Selected application:"+wApp.getAddress());
			getX3Mgr().setX3Application(wApp);
			// The logon window is opened by its id through an event rather than built here.
			open(CTermWindowLocalLogon.WINDOW_ID);
		}else{
			// Not OK
			msgBoxOpenOK("win.solution.badinput");
		}
		return true;
	}
}
