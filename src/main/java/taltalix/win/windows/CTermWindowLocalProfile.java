/*
 * Shows a profile menu as one table block whose grid data source is replaced as the user goes down
 * into submenus. OK on a function entry pushes an X3 function event. OK on a submenu saves the
 * current data source with its grid context on pStackDataSrc and loads a new source for the
 * submenu. End pops back a level, restoring grid, context and title, and closes the window once
 * the stack is empty. The title comes from the menu caption or, with no menu, from the context
 * profile title, and an X3 set-profile-title event can also set it directly.
 */
package taltalix.win.windows;

import org.w3c.dom.Element;

import taltalix.events.CTermEventWin;
import taltalix.utils.CStackLifo;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinGridProfile;
import taltalix.win.fields.CTermWinGridProfileV4;
import taltalix.win.fields.CTermWinGridProfileV5;

public class CTermWindowLocalProfile extends CTermWindowLocal {

	public static final String WINDOW_ID="PROFILE";

	private CTermWinBlockTab pBlocProfiles	=null;
	private CTermWinGridProfile pDataSrcProfiles	=null;
	/**
	 * Holds the parent levels; its depth equals the number of submenus entered and not yet left.
	 */
	private CStackLifo<CTermWinGridProfile> pStackDataSrc=new CStackLifo<CTermWinGridProfile>();

	public CTermWindowLocalProfile(CTermWinManager aMgr, CTermWinDom aDom) throws Exception {
		super(aMgr, aDom);
	}
	@Override
	public CTermWinObject loadNewWinObject(Element aElmt,String aNodeName) throws Exception{
		// Only the first FRM element becomes the table block; every other node, including later
		// FRM elements, returns null.
		if(pBlocProfiles==null && aNodeName.equals("FRM")){
			pBlocProfiles=new CTermWinBlockTab(this,aElmt,false,true);
			return pBlocProfiles;
		}
		return null;
	}
	@Override public void loadInitObject() throws Exception{
		super.loadInitObject();
		if(pBlocProfiles==null){
			errPostMsg("No grid objet found");
		}
	}
	// --------------------------------------------------------
	// Events
	// --------------------------------------------------------
	@Override public boolean processEvent(CTermEventWin aEvent) throws Exception{
		if(aEvent.isX3SetProfileTitle()) {
			// Set the title sent with the event
			String wTitle=aEvent.getFirstParamStr();
			if(traceOn())traceWrite("Process event - Set profile title ["+wTitle+"]");
			this.setProfileTitle(wTitle);
			return true;
		}else {
			return super.processEvent(aEvent);
		}
	}
	// --------------------------------------------------------
	// Events from window	
	// --------------------------------------------------------
	@Override public void onFocusIn() throws Exception{
		super.onFocusIn();
		// Loads with a null menu, so the title comes from the context profile title. The stack is
		// not cleared here.
		setFocusObject(pBlocProfiles);
		// Reset data source to level0
		newDataSrc(null,false);
	}
	@Override public void onFocusInPush() throws Exception {
		// Window pushed
		onFocusIn();
	}
	@Override public void onFocusInPop() throws Exception {
		// Window popped
		if(pDataSrcProfiles.getNbDataRows()==0) {
			// No profile rows: close the window
			close();
		}
	}
	@Override protected boolean onActionOk(CTermEventWin aEvent) throws Exception{
		// A null menu for the selected line closes the window silently.
		CTermWinGridProfile.CTermProfileMenu wMenu=pDataSrcProfiles.getProfileMenu(pBlocProfiles.getSelectedLine());
		if(wMenu!=null){
			// Selected menu
			if(wMenu.isFunction()){
				// Load corresponding X3 function
				getEventsMgr().pushX3FunctionEvent(wMenu.getFunctionCode());
			}else{
				// Save actual context
				pDataSrcProfiles.setGridCtx(pBlocProfiles.gridGetCtx());
				// Save actual datasrc to allow going back
				pStackDataSrc.push(pDataSrcProfiles);
				// Load menu sons
				newDataSrc(wMenu,true);
			}
		}else {
			// Silently close window
			close();
		}
		return true;
	}
	@Override protected boolean onActionEnd(CTermEventWin aEvent) throws Exception{
		// If there is a pending data source
		pDataSrcProfiles=pStackDataSrc.pop();
		if(pDataSrcProfiles!=null){
			pBlocProfiles.gridSet(pDataSrcProfiles,true);
			pBlocProfiles.gridSetCtx(pDataSrcProfiles.getGridCtx());
			setProfileTitle(pDataSrcProfiles.getMenuFather());
			return true;
		}else{
			return super.onActionEnd(aEvent);
		}
	}
	private void newDataSrc(CTermWinGridProfile.CTermProfileMenu aMenu,boolean aRedraw) throws Exception{
		// The first call builds the top-level source. Later calls build a V4 or V5 source from the
		// current one, chosen by isV4, so the version stays the same across levels.
		if(pDataSrcProfiles==null){
			pDataSrcProfiles=CTermWinGridProfile.newInstanceLevel0(pBlocProfiles);
		}else if(pDataSrcProfiles.isV4()){
			pDataSrcProfiles=new CTermWinGridProfileV4(pDataSrcProfiles);	
		}else{
			pDataSrcProfiles=new CTermWinGridProfileV5(pDataSrcProfiles);
		}
		// load returns an error message or null. The message is shown, but the grid is still
		// installed with whatever was loaded.
		String wErrMsg=pDataSrcProfiles.load(aMenu);
		if(wErrMsg!=null){
			msgBoxOpenOKDebug(wErrMsg);
		}
		pBlocProfiles.gridSet(pDataSrcProfiles,true);
		setProfileTitle(aMenu);
		if(aRedraw)	setRedraw(true);
	}
	private void setProfileTitle(CTermWinGridProfile.CTermProfileMenu aMenu){
		// The title is set only when a current screen exists; the String overload below does not
		// check this.
		if(this.getCurrentScreen()!=null){
			String wTitle;
			if(aMenu==null){
				wTitle=getCtx().getX3Manager().getIxvodexContext().getX3ProfileTitle();
			}else{
				wTitle=aMenu.getCaption();
			}
			setProfileTitle(wTitle);
		}
	}
	private void setProfileTitle(String aTitle) {
		getCurrentScreen().setCAP(aTitle);
		titleSetDisplay(true);
		redraw();
	}
}
