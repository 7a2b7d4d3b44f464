/*
 * Builds a grid with one row per entry of the application list, holding its solution, folder, host
 * and port as text cells. Grid lines are counted from 1, so getX3Application reads list index
 * line-1 and getX3ApplicationLine maps an index back to a line.
 */
package taltalix.win.fields;

import taltalix.win.windows.CTermWinBlockTab;
import taltalix.x3.CTermX3Application;
import taltalix.x3.CTermX3ApplicationList;

public class CTermWinGridSolutions extends CTermWinGrid{
	
	//Columns
	private static final int SOL_COL_SOL			= 0;
	private static final int SOL_COL_FOLDER			= 1;
	private static final int SOL_COL_HOST			= 2;
	private static final int SOL_COL_PORT			= 3;
	
	private CTermX3ApplicationList pX3AppList=null;

	public CTermWinGridSolutions(CTermWinBlockTab aBlock) throws Exception{
		super(aBlock);
		// The list must be set before load(), which reads it.
		pX3AppList=CTermX3ApplicationList.getX3ApplicationList(getCtx());
		load();
	}
	
	private void load() throws Exception{
		if (traceOn()){traceBeginStep("Load SolutionList"); }
		for(int i=0;i<pX3AppList.size();i++){
			CTermX3Application wApp=pX3AppList.getX3AppByIdx(i);
			CTermWinGridRow wRow=appendRow();
			wRow.createLocalField(i, SOL_COL_SOL,wApp.getX3SolutionId());
			wRow.createLocalField(i, SOL_COL_FOLDER,wApp.getX3FolderId());
			wRow.createLocalField(i, SOL_COL_HOST, wApp.getHostName());
			wRow.createLocalField(i, SOL_COL_PORT, wApp.getPortNumStr());
		}
		if (traceOn()){traceEndStep();}
	}
	
	public CTermX3Application getX3Application(int aLine){
		return pX3AppList.getX3AppByIdx(aLine-1);
	}
	
	public int getX3ApplicationLine(CTermX3Application aX3App){
		int wIdx=pX3AppList.getX3AppIdx(aX3App);
		return (wIdx<=0) ? 1 : wIdx+1;
	}
	
}
