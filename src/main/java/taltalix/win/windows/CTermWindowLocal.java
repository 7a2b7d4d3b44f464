/*
 * Shows a window built from a DOM description, keeps its input fields in load order, and drives
 * keyboard navigation and function-key actions over them. Each object passed to
 * loadNewWinObject(CTermWinObject) that reports isField is appended to pFields. The Home, Tab,
 * focus-in and getField lookups all work on that list. processEventFKey maps an action number to
 * one of the onAction hooks; most return false here, so subclasses override only the ones they
 * handle. After the base load, buttons for the diagnostic and session actions are disabled unless
 * the context is in expert mode.
 */
package taltalix.win.windows;

import java.util.ArrayList;

import org.w3c.dom.Element;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinField;

public class CTermWindowLocal extends CTermWindow {

	/**
	 * Fields in the order they were loaded. This order sets the Tab and Shift-Tab travel and the
	 * field that Home goes to. The capacity of 10 is only a starting size.
	 */
	private ArrayList<CTermWinObject> pFields=new ArrayList<CTermWinObject>(10);

	public CTermWindowLocal(CTermWinManager aManager,CTermWinDom aDom) throws Exception {
		super(aManager, aDom, true);
	}
	@Override
	public CTermWinObject loadNewWinObject(Element aElmt,String aNodeName) throws Exception{
		return super.loadNewWinObject(aElmt,aNodeName);
	}
	@Override public void loadNewWinObject(CTermWinObject aObj) throws Exception {
		super.loadNewWinObject(aObj);
		// Only field objects are tracked here; the base class still loads every object.
		if(aObj.isField()) {
			pFields.add(aObj);
		}
	}
	@Override
	public CTermWinBtnGroup loadNewButtonGroup(Element aElmt) throws Exception{
		return new CTermWinBtnGroupLocal(this,aElmt);
	}
	@Override
	public CTermWinMnuLocal loadNewMenuLocal(Element aElmt) throws Exception{
		return new CTermWinMnuLocal(this,aElmt);
	}
	@Override
	protected void load() throws Exception{
		super.load();
		// Runs after super.load so the button group already exists when buttons are looked up by
		// action number.
		expertModeCheckButtons();
	}

	/**
	 * Returns false with no fields, leaving the event unhandled; with fields it returns true even
	 * if the first field could not take focus.
	 */
	@Override protected boolean onHome(CTermEventWin aEvent) throws Exception{
		if(hasFields()){
			gotoFirstField();
			return true;
		}
		return false;
	}
	@Override protected boolean onTabRight(CTermEventWin aEvent) throws Exception{
		// Redraws only when focus actually moved; otherwise it returns false so the key is not
		// consumed.
		if(gotoNextField()){
			redraw();
			return true;
		}
		return false;
	}
	/**
	 * Unlike Tab right, the key is reported as processed even when focus did not move.
	 */
	@Override protected boolean onTabLeft(CTermEventWin aEvent) throws Exception{
		if(gotoPrevField()){
			redraw();
		}
		return true;
	}
	
	/**
	 * Each focus-in restarts at the first field instead of restoring the previous focus.
	 */
	@Override public void onFocusIn() throws Exception{
		gotoFirstField();
	}
	/**
	 * Numbers 6 and anything outside 1 to 15 reach the default branch, which returns false. The
	 * trace is written after dispatch so its message includes the unknown-action tag.
	 */
	@Override public boolean processEventFKey(CTermEventWin aEvent,int aActionId) throws Exception {
		boolean wProcessed=false;
		String wMsg="Process local window's action - NAC="+aActionId;

		switch(aActionId) {
			case 1:
				wProcessed=onActionOk(aEvent);
				break;
			case 2:
				wProcessed=onActionEnd(aEvent);
				break;
			case 3:
				wProcessed=onActionVT(aEvent);
				break;
			case 4:
				wProcessed=onActionTrace(aEvent);
				break;
			case 5:
				wProcessed=onActionTestVT(aEvent);
				break;
			case 7:
				wProcessed=onActionTestFormats(aEvent);
				break;
			case 8:
				wProcessed=onActionNext(aEvent);
				break;
			case 9:
				wProcessed=onActionVTSessions(aEvent);
				break;
			case 10:
				wProcessed=onActionVTSessDisconnect(aEvent);
				break;
			case 11:
				wProcessed=onActionVTSessRefresh(aEvent);
				break;
			case 12:
				wProcessed=onActionVTSessKill(aEvent);
				break;
			case 13:
				wProcessed=onActionPrev(aEvent);
				break;
			case 14:
				wProcessed=onActionFirst(aEvent);
				break;
			case 15:
				wProcessed=onActionLast(aEvent);
				break;
			default:
				wMsg+="- UNKNOWN ACTION";
				break;
		}
		if(traceOn()) {
			traceWrite(wMsg);
		}
		return wProcessed;
	}
	protected boolean onActionOk(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionEnd(CTermEventWin aEvent) throws Exception{
		// Unlike the other hooks, this returns true because closing is always considered done.
		close();
		return true;
	}
	protected boolean onActionVT(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionTrace(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionTestVT(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionTestFormats(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionNext(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionPrev(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionFirst(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionLast(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionVTSessions(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionVTSessDisconnect(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionVTSessRefresh(CTermEventWin aEvent) throws Exception{
		return false;
	}
	protected boolean onActionVTSessKill(CTermEventWin aEvent) throws Exception{
		return false;
	}
	
	
	/**
	 * Does not close directly; it pushes a close event to the events manager.
	 */
	protected void close() throws Exception{
		getEventsMgr().pushCloseLocalWindowEvent();
	}
	protected void open(String aId) throws Exception{
		getEventsMgr().pushOpenLocalWindowEvent(aId);
	}
	protected void sendSplash(CTermWindowSplash aSplash) throws Exception{
		getWindowsMgr().sendScreen(aSplash);
	}

	/**
	 * @return true if window has fields, else false
	 */
	public boolean hasFields(){
		return !pFields.isEmpty();
	}

	/**
	 * Returns a field among form's colletion
	 * @param aName Field's name
	 * @return Found field or null
	 * @throws Exception
	 */
	public CTermWinField getField(String aName) throws Exception{
		CTermWinField wRes=null;
		// Linear scan that stops at the first name match, so with duplicate names the earliest
		// loaded field wins. The cast assumes every stored object is a CTermWinField.
		for(short i=0;i<pFields.size() && wRes==null;i++) {
			wRes=(CTermWinField) pFields.get(i);
			if(!wRes.getNAM().equals(aName)) {
				wRes=null;
			}
		}
		// On no match an error message is posted and null is returned, so callers that chain
		// getValue on the result need the field to exist.
		if(wRes==null) {
			errPostMsg("Field not found - Name="+aName);
		}
		return wRes;
	}

	/**
	 * Forces focus on first field of fields' collection
	 * @return TRUE If focus was set
	 * @throws Exception
	 */
	protected boolean gotoFirstField() throws Exception {
		// Clearing focus makes gotoNextField start from index 0, which is the first field.
		setFocusObject(null);
		return gotoNextField();
	}
	/**
	 * Gives focus to next field of fields' collection
	 * The from top to bottom
	 * @return TRUE If focus was set
	 * @throws Exception
	 */
	protected boolean gotoNextField() throws Exception {
		if(hasFields()) {
			if(traceOn()) {
				traceWrite("Goto next field");
			}
			CTermWinObject wFld=getFocusObject();
			int wIndex=0;
			// Example: with 3 fields and focus on index 2, the index becomes 3 and wraps to 0. A
			// focused object not in the list (-1) also restarts at 0.
			if(wFld!=null) {
				// Focus is set, compute next index
				wIndex=pFields.indexOf(wFld);
				if(traceOn()) {
					traceWrite("indexOf - "+wIndex);
				}
				if(wIndex==-1) {
					wIndex=0;
				}else {
					wIndex++;
					if(wIndex>=pFields.size()) {
						wIndex=0;
					}
				}
			}
			CTermWinObject wField=pFields.get(wIndex);
			// Only the one candidate field is checked: if it is not editable, focus stays where it
			// was and false is returned without trying later fields.
			if(wField!=null && wField.isEditable()) {
				setFocusObject(wField);
				return true;
			}
			return false;
		}else {
			return false;
		}
	}

	/**
	 * Gives focus to previous field of fields' collection
	 * The from bottom to up
	 * @return TRUE If focus was set
	 * @throws Exception
	 */
	protected boolean gotoPrevField() throws Exception {
		if(hasFields()) {
			if(traceOn()) {
				traceWrite("Goto previous field");
			}
			CTermWinObject wFld=getFocusObject();
			int wIndex=0;
			if(traceOn()) {
				traceWrite("Nb field="+pFields.size());
			}
			if(wFld!=null) {
				// Focus is set, compute previous index
				wIndex=pFields.indexOf(wFld);
				if(traceOn()) {
					traceWrite("Current Idx - "+wIndex);
				}
				// Example: with 3 fields, focus on index 0 wraps to index 2. A focused object not
				// in the list (-1) also goes to the last field; with no focus the index stays at
				// 0.
				if(wIndex<=0) {
					wIndex=pFields.size()-1;
				}else {
					wIndex--;
					if(wIndex<0) {
						wIndex=pFields.size()-1;
					}
				}
			}
			CTermWinObject wField=pFields.get(wIndex);
			if(wField!=null && wField.isEditable()) {
				if(traceOn()) {
					traceWrite("Prev Idx - "+wIndex);
				}
				setFocusObject(wField,true);
				return true;
			}
			return false;
		}else {
			return false;
		}
	}
	protected void hideShow(CTermWinField aFld,boolean aShow) {
		if(aFld!=null){
			// Status 1 shows and 0 hides. The caption found as the previous sibling tagged CAP
			// gets the same status so label and field match.
			aFld.setStatus((aShow)?1:0);
			// Hide associated label if any
			CTermWinObject wCapFld=aFld.getPrevSiblingByTag("CAP");
			if(wCapFld!=null) {
				wCapFld.setStatus((aShow)?1:0);
			}
		}
	}
	protected void expertModeCheckButtons() {
		// Disables actions 3, 4, 5, 7, 9, 10, 11 and 12, the VT, trace, test and VT session
		// actions of processEventFKey. Actions 1, 2, 8 and 13 to 15 stay enabled. Missing buttons
		// are skipped.
		if(!getCtx().isExpertMode() && getButtonGroup()!=null) {
			CTermWinButton wBtn=getButtonGroup().btnGetByNAC(3); 
			if(wBtn!=null) wBtn.setEnabled(false);
			wBtn=getButtonGroup().btnGetByNAC(4); 
			if(wBtn!=null) wBtn.setEnabled(false);
			wBtn=getButtonGroup().btnGetByNAC(5); 
			if(wBtn!=null) wBtn.setEnabled(false);
			wBtn=getButtonGroup().btnGetByNAC(7); 
			if(wBtn!=null) wBtn.setEnabled(false);
			wBtn=getButtonGroup().btnGetByNAC(9); 
			if(wBtn!=null) wBtn.setEnabled(false);
			wBtn=getButtonGroup().btnGetByNAC(10); 
			if(wBtn!=null) wBtn.setEnabled(false);
			wBtn=getButtonGroup().btnGetByNAC(11); 
			if(wBtn!=null) wBtn.setEnabled(false);
			wBtn=getButtonGroup().btnGetByNAC(12); 
			if(wBtn!=null) wBtn.setEnabled(false);
		}
	}
}
