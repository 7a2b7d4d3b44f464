package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiButtonsGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

import taltalix.events.CTermEventSess;
import taltalix.events.CTermEventWin;
import taltalix.events.CTermEvtManager;
import taltalix.screens.CTermScrnMatrix;
import taltalix.win.CTermWinManager;
import taltalix.win.CTermWinObject;
import taltalix.x3.CTermX3Manager;

/*****************************************************************************************
 * This class is the main root of the application windows hierarchy.
 * 
 * It manages the loading of the central window model object, the definition of screens
 * and the current one,  the keyboard, x3 events, focus, redraws.<br> <br>
 * 
 * The owning windows object (CTermWindowsMgr) is called by the server when an event from a
 * the browser (user's action) is received. The owning windows object distributes the event
 * to this window object. <br> <br>
 * 
 * In reply to this event, this window instance prepares the current screen matrix
 * (CTermScrnMatrix) object. Once the full process has been done (events to browser and x3
 * answers), the matrix screen is sent to the browser by the CTermExchange object. <br>
 * <br>
 * 
 * This base class manages :
 * <ul>
 * <li>The navigation with tab order, the associated keyboard strokes
 * <li>The HOME keyboard stroke
 * <li>The capture of the function keys
 * <li>The screen numbers incrementation
 * <li>Modal windows management
 * <li>Close session management  
 * </ul>
 * 
 *****************************************************************************************/
public class CTermWindow extends CTermWinObject {

  /**
   * Compared exactly (case-sensitive) against the window id by isX3FPASSE().
   */
  public final static String WINDOW_FPASSE= "FPASSE";     // On connect ... password expired

  private CTermWinManager pWindowsMgr= null;           // Windows manager
  
  private CTermWinDom            pWinDom= null;        // Description XML used
  private boolean                pNeedsRedraw= false;  // Redraw needed
  
  /**
   * Screens are kept in load order. Index 0 is the first SCRN loaded and becomes the current
   * screen after load. The X3 index is this position plus one.
   */
  private ArrayList<CTermWinScreen> pScreens=new ArrayList<CTermWinScreen>(5);    // Screens with index 0..x
  private CTermWinScreen            pCurScreen= null;     // Current screen

  /**
   * Keyed by the menu id. A second menu loaded with the same id replaces the first.
   */
  private HashMap<String, CTermWinMnuLocal>   pLocalMenus=new HashMap<String, CTermWinMnuLocal>(5);// Local menu
  
  private CTermScrnMatrix        pScrnMatrix= null;    // Matrix screen to be send to the browser
  
  /**
   * Null means the focus sits on the window itself. Changed only through setFocusObject().
   */
  private CTermWinObject         pObjectFocus= null;   // Focus object 
  private boolean                pIsLocal= false;
  
  private CTermWinBtnGroup  pBtnGroup= null;             // Buttons group (left menu)
  
  /**
   * Starts in overwrite mode. onInsert() toggles it on each INSERT key.
   */
  private boolean pModeInsert= false;                 // Mode Insert
  
  /*****************************************************************************************
   * Main constructor for windows
   * @param aManager	Windows manager associated to the session
   * @param aDom		XML Dom of the window associated
   * @param aIsLocal  Local or Remote (X3) window 
   * @throws Exception
   ****************************************************************************************/
  public CTermWindow(CTermWinManager aManager, CTermWinDom aDom, boolean aIsLocal) 
    throws Exception  {
    // The window is itself the root object, built from the DOM root element. Children are attached
    // later by load().
    super(aManager, aDom.getRootElmt());
    pIsLocal= aIsLocal;
    pWinDom= aDom;
    // Called from the constructor, so an overriding newScreenMatrix() runs before the subclass's
    // own fields are initialized. It also runs before pWindowsMgr is set, which is why the manager
    // is passed in explicitly.
    pScrnMatrix= newScreenMatrix(aManager);
    // Until this line getWindowsMgr() returns null.
    pWindowsMgr= aManager;
  }
  
  /**********************************************************************************
   * Window screen matrix creation
   * @param aManager	Windows manager associated to the session  
   * @return Screen matrix instance
   * @throws Exception
   *********************************************************************************/  
  public CTermScrnMatrix newScreenMatrix(CTermWinManager aManager)
    throws Exception  {
    return new CTermScrnMatrix(aManager, getWindNCO(), getWindNLI());
  }  
  
  /******************************************************************************
   * Windows's load and recursive initialization using DOM XML.
   * <br><ol>
   * <li>Load of window's elements and attributes
   * <li>Initialization of the window's object
   * <li>Calculation for the position on matrix screen        
   * </ol>
   * </br>
   * @throws Exception
   ******************************************************************************/  
  protected void load() throws Exception {
    // Order matters. The loader fills the object tree and pScreens first. loadInitObject() then
    // selects screen 0, which must already exist. Positions are computed last, on the finished
    // tree.
    if(traceOn())traceBeginStep("Load window from dom - Name=" + pWinDom.getWindowId());
    CTermWindowLoader wLoader= new CTermWindowLoader(this, pWinDom);
    wLoader.load();
    if(traceOn())traceBeginStep("Init objects");
    loadInitObject();
    // The trace steps nest: "Load window" encloses "Init objects" and "Calculate object
    // positions", so each begin needs its matching end.
    if(traceOn()){traceEndStep();traceBeginStep("Calculate object positions");}
    loadCalculPositions(this);
    if(traceOn()) {traceEndStep();traceEndStep();}
  }
  
  /*****************************************************************************************
   * Loads a new window specific object (add object's class). 
   * Base class accepts all of objects.
   * 
   * For derived class, if true object's children will be taken into account
   * This method is used to load specific active menu   
   * @param aElmt	 Element to analyse for specific loading
   * @param aNodeName	Node name of the current XML element
   * @return true if object accepted, False if object's children has to be skipped
   ****************************************************************************************/
  public boolean loadAcceptObject(Element aElmt, String aNodeName) throws Exception {
    // Returning false makes the loader drop this element and its whole subtree; no object is
    // created for any of its descendants.
    return true;
  }
  
  /****************************************************************************************
   * Loads a new window specific object (add object's class). <br>
   * Not implemented by this object ... but could be by derived classes
   * @param aElmt	Element to analyse for specific loading
   * @param aNodeName	Node name of the current XML element
   * @return  New object instance or null
   ****************************************************************************************/
  public CTermWinObject loadNewWinObject(Element aElmt, String aNodeName) throws Exception  {
    // Returning null lets the loader fall back to its standard factory (BOU, SCRN, FRM, GCO, FLD,
    // CAP).
    return null;
  }
  
  /*******************************************************************************************
   * Process a loaded window specific object (add object's class). <br>
   * This method is used to add specific object in the windows as global properties. <br>
   * It creates, in this class, the windows's screens.
   * @param aObj		Instance of the object loaded
   * @throws Exception
   ******************************************************************************************/
  public void loadNewWinObject(CTermWinObject aObj) throws Exception {
    // Called by the loader for every created object, but only screens are recorded. The index
    // traced here is the position the screen gets, 0 for the first.
    if(aObj.isScreen()) {
      if(traceOn()) traceWrite("Window: Add screen - NAM=" + aObj.getNAM() + " - Idx=" + pScreens.size());
      pScreens.add((CTermWinScreen)aObj);
    }
  }
    
  /*****************************************************************************************
   * Loads a new window specific buttons group object (left area of screen)<br>
   * Implemented through derived classes
   * @param aElmt	Element XML to analyse for specific loading
   * @return New pButton group  (Specific class)
   ***************************************************************************************/
  public  CTermWinBtnGroup  loadNewButtonGroup(Element aElmt) throws Exception{
    // Null makes the loader create a default CTermWinBtnGroup.
    return null;
  }
  
  /***********************************************************************************
   * Loads a new local active menu
   * Implemented through derived classes
   * @param aElmt	Element to analyse for specific loading
   * @return  New local menu (specific class)
   **********************************************************************************/
  public CTermWinMnuLocal loadNewMenuLocal(Element aElmt) throws Exception {
    // Null makes the loader create a default CTermWinMnuLocalX3.
    return null;
  }

  /************************************************************************************
   * Add a buttons group objects (left area of screen) to the windows 
   * @param aGBtn Button group to add
   * @throws Exception
   **********************************************************************************/
  public void loadAddButtonGroup(CTermWinBtnGroup  aGBtn) throws Exception {
    // Only one group is kept. If the loader generates several groups, the last one added replaces
    // the earlier ones here.
    pBtnGroup= aGBtn;
  }  
  
  /**
   * @return Buttons group of the window
   */
  public CTermWinBtnGroup getButtonGroup() {
	  return pBtnGroup;
  }

  /************************************************************************************
   * Add a local menu object to the windows
   * @param aMenu   Loaded local menu to add
   **********************************************************************************/
  public void loadAddLocalMenu(CTermWinMnuLocal  aMenu) {
	  // Same id overwrites the previous menu.
	  pLocalMenus.put(aMenu.getId(), aMenu);    
  }
  
  /************************************************************************************
   * Post load method that launchs specific windows objects initialization<br>
   * This is used to initialize specific windows object like date, time, etc...
   * @throws Exception
   ***********************************************************************************/
  public void loadInitObject() throws Exception {
    // Children are initialized first. Then screen 0 becomes current; a window with no screen
    // loaded reports an error here.
    super.loadInitObject();
    setCurrentScreen(0);    // Set current screen
  }   
      

  /***********************************************************************************
   * Event's process of the windows and dispatch to specific method following the 
   * keyboard stroke received and the existence of a current focus
   * <ul>
   * <li>Process the event by the current focus object
   * <li>If the event has not be processed by the current object, the process is
   * done by the invariants event  handler of the windows :
   *   <ul>
   *   <li>ENTER is pressed
   *   <li>Function key
   *    <ul>
   *    <li>The function key is converted link from the button group
   *    <li>The associated action is executed (validation, menu, ..)
   *    </ul>
   *   <li>Other keys differents from standard keys
   *   </ul>
   * </ul> 
   * @param aEvent	Event received from the browser.  <br> <br>
   *    Keyboard strokes events are initially processed by the browser and its mapping.
   *    When a keyboard stroke is not directly executable by the browser, it represent
   *    standard key (like arrows or alphanumeric) or simple function key.           
   * @return true if event is processed
   * @throws Exception
   **********************************************************************************/
  public boolean  processEvent(CTermEventWin aEvent)
    throws Exception {
    if(traceOn())traceBeginStep("Process event - Window [" + getNAM() + "]");
    // The focused object gets the event first. The window-level handlers run only if it declines
    // or if there is no focus object.
    boolean wProcessed= processEventFocusObject(aEvent);
    if(wProcessed) {
    	if(traceOn())traceWrite("Event processed by focus object  - Class=" + (getFocusObject() == null ? "NULL" : getFocusObject().getClassName()));
    } else {
    	if(traceOn())traceWrite("Event sent to window");
    	wProcessed=processEventWindow(aEvent);        // Try to process event by window
    }
    if(traceOn())traceEndStep();
    return wProcessed;
  }
  
  
  /***********************************************************************************
   * Global window level event handler, managing
   * <br>ENTER is pressed
   * <br>Function key
   * <ul>
   * <li>The function key is converted link from the button group
   * <li>The associated action is executed (validation, menu, ..)
   * </ul>
   * <br> Other no standards keys
   * 
   * @param aEvent	Gsui facade event received 
   * @return true if event is processed
   * @throws Exception
   *    Keyboard strokes events are initially processed by the browser and its mapping.
   *    When a keyboard stroke is not directly executable by the browser, it represent
   *    standard key (like arrows or alphanumeric) or simple function key. 
   *********************************************************************************/
  public boolean processEventWindow(CTermEventWin aEvent)
    throws Exception {
    if(traceOn())traceBeginStep("Process Window event");
    boolean wProcessed= false;
    if(aEvent.isFunctionKey()) {                        // Function key
      // Function key codes are 1-based after 100, and buttons are 0-based. Example: code 101 gives
      // index 0 (F1), code 112 gives index 11 (F12). The traces print index + 1 to show the F
      // number again.
      int wBtnIdx= aEvent.getFirstParamInt() - CTermEventWin.KEY_FBASE -1;  // Function key codes start after 100
      // Function keys are resolved only through the window's button group, if it has one.
      CTermWinButton wBtn= (getButtonGroup() == null) ? null : getButtonGroup().fKeyGetButton(wBtnIdx);
      if(wBtn != null) {                        // Search button
        if(wBtn.isEnabled()) {                  // If enabled
          // Only an enabled button with a numeric action number (NAC) is dispatched. Otherwise the
          // event stays unprocessed and only a trace is written.
          if(wBtn.hasNAC()) {                   // If number action (NAC)
            wProcessed= processEventFKey(aEvent, wBtn.getNACNum());
          } else {
            if(traceOn())traceWrite("No action (NAC) found or not numeric - Button[" + wBtn.getCAP() + "] - NAC[" + wBtn.getNAC() + "]");
          }
        } else {
          if(traceOn())traceWrite("Button not enabled - FKEY=" + (wBtnIdx +1) + " - Button[" + wBtn.getCAP() + "]");
        }
      } else {
        if(traceOn())traceWrite("No button found - FKEY=" + (wBtnIdx +1));
      }
    } else if(aEvent.isKey()) {     // Keys
      wProcessed= processEventOtherKey(aEvent); // Key not processed by the windows or its children
    }
    if(traceOn()){traceWrite("Processed=" + wProcessed);traceEndStep();}
    return wProcessed;
  }
  
  
  /**********************************************************************************
   * Default  processing for keys that will not be processed by the windows
   * or its children. 
   * By default the process supports
   * <br>ENTER is pressed
   * <br>Tabulation left and right
   * <br>INSERT
   * <br>HOME key
   *    
   * @param aEvent	Event received
   * @return true if event is processed
   **********************************************************************************/
  public boolean processEventOtherKey(CTermEventWin aEvent)
    throws Exception {
    
    boolean wProcessed= false;
    // Key codes handled: 4 = tab right; 5 and 15 = tab left; 8 = HOME; 9 = INSERT; 11 and 12 =
    // ENTER. Any other code returns false.
    switch(aEvent.getFirstParamInt()) {
      case CTermEventWin.KEY_TAB_RIGHT:
        wProcessed= onTabRight(aEvent);
        break;
      case CTermEventWin.KEY_TAB_LEFT:
      case CTermEventWin.KEY_BACKSPACE:
        wProcessed= onTabLeft(aEvent);
        break;
      case CTermEventWin.KEY_PG_HOME:  
        wProcessed= onHome(aEvent);
        break;
      case CTermEventWin.KEY_INSERT:  
        wProcessed= onInsert(aEvent);
        break;
      case CTermEventWin.KEY_ENTER:    
      case CTermEventWin.KEY_RETURN:
        wProcessed=onEnter(aEvent);
        break;
      default:
    }
    return wProcessed;
  }  
  
  /*******************************************************************************************
   * Function key processing, called with the action number of the button
   * @param aEvent	    Event received
   * @param aActionId   Action number associated
   * @return true if key has been processed with an action number of local code
   * @throws Exception
   ******************************************************************************************/
  public boolean processEventFKey(CTermEventWin aEvent, int aActionId)
    throws Exception {
    // The base window maps no action numbers. Derived windows override this and return true for
    // the actions they handle.
    return false;
  }  
  
  /*******************************************************************************************
   * Process an event received to the current focused object
   * @param aEvent 	  Gsui facade event
   * @return true if event is processed by the focused object
   * @throws Exception
   ******************************************************************************************/
  protected boolean processEventFocusObject(CTermEventWin aEvent)
    throws Exception {
    boolean wProcessed= false; 
    CTermWinObject wFocObj= getFocusObject();
    // Without a focus object the result is false, so processEvent() passes the event on to the
    // window handlers.
    if(wFocObj != null) {
      if(traceOn()){traceWrite("Has focus object");traceBeginStep("Process focus object event");}
      wProcessed= wFocObj.processEvent(aEvent);
      if(traceOn())traceEndStep();
    } else {
      if(traceOn())traceWrite("No focus object");
    }
    return wProcessed;
  }
  
  /*******************************************************************************************
   * ENTER event management :
   * <ul>
   * <li>If the buttons group can take the focus but has not got it, the event is not processed
   * <li>Enter key is transformed to a virtual FKEY to be managed at the window level
   * </ul>
   * @param aEvent	Event received
   * @return true if event is processed
   *******************************************************************************************/
  protected boolean  onEnter(CTermEventWin aEvent)
    throws Exception {
    // ENTER is converted only when the button group holds the focus or cannot take it. Otherwise
    // it is left unprocessed for the caller.
    if(pBtnGroup != null) {
      if(pBtnGroup.hasFocus() || !pBtnGroup.acceptFocus()) {
        // -1 means no function key is bound to ENTER; nothing is pushed and the event counts as
        // unprocessed.
        int wKey= getButtonGroup().enterGetFKey();
        if(wKey != -1) {
          // The function key is queued in the events manager, not processed here. It comes back
          // later as a separate function key event.
          getEventsMgr().pushFuncKeyEvent(wKey); // Push a new key event into the event mgr
        }
        return (wKey != -1 ? true :false);
      }
    }
    return false;
  }
  
  /*******************************************************************************************
   * HOME event management. Not processed by this base class, derived classes can
   * implement it.
   * @param aEvent	Event received
   * @return true if event is processed
   *******************************************************************************************/
  protected boolean  onHome(CTermEventWin aEvent)
    throws Exception {
    return false;
  }
  
  /*******************************************************************************************
   * Basic onInsert event management : inverse the insert mode
   * 
   * @param aEvent	Event received
   * @return true if event is processed
   *******************************************************************************************/
  protected boolean  onInsert(CTermEventWin aEvent)
    throws Exception {
    // Each INSERT toggles the mode, so two presses restore the previous state.
    pModeInsert= !pModeInsert;
    if(traceOn())traceWrite("ModeInsert=" + pModeInsert);
    return true;
  }  
  
  /*******************************************************************************************
   * Tab right event management. Not processed by this base class, derived classes can
   * implement it.
   * 
   * @param aEvent	Event received
   * @return true if event is processed
   ***************************************************************************************/  
  protected boolean  onTabRight(CTermEventWin aEvent)
    throws Exception {
    return false;
  }
  
  /*******************************************************************************************
   * Tab left event management. Not processed by this base class, derived classes can
   * implement it.<br>
   * 
   * @param aEvent	Event received
   * @return true if event is processed
   ***************************************************************************************/   
  protected boolean  onTabLeft(CTermEventWin aEvent)
    throws Exception {
    return false;
  }
  
   /****************************************************************************************
   * Write an error message added with window's description
   * @param aMsg String to write
   ****************************************************************************************/
  public void errPostMsg(String aMsg)
    throws Exception {
    // The window id is appended so the message identifies which window raised it.
    super.errPostMsg(aMsg + " - WindowId=" + getWindowId());
  }
  
  // Active screen event's -----
  public void onFocusInPush()  throws Exception {  onFocusIn(); }
  public void onFocusInPop()  throws Exception {  onFocusIn(); }
  public void onFocusOutPush()  throws Exception {}
  public void onFocusOutPop()  throws Exception {}
  
  // Session's event's  ------
  public void onSessionReconnect()  throws Exception { setRedraw(true);}  
  public void onSessionDisconnect()  throws Exception {}  
  
  /*******************************************************************************************
   * Draw the windows matrix screen. The method adds the cursor's management and set 
   * need redraw flag.
   * @param aCharScreen Current matrix in construction
   * @throws Exception
   ******************************************************************************************/
  public void draw(CTermScrnMatrix aCharScreen)
    throws Exception {
    // The missing-screen error is reported before the base drawing runs.
    if(pCurScreen == null) errPostMsg("No current screen to display"); 
    super.draw(aCharScreen);
    // The cursor is placed only when the focused object asks for one. In every other case it is
    // hidden, so no stale cursor position is sent.
    if(getFocusObject() != null) {      // Has focus object
      if(getFocusObject().needCursor()) { getFocusObject().setCursorPostion(aCharScreen);
      } else { aCharScreen.hideCursor(); } // No cursor in matrix
    } else { aCharScreen.hideCursor(); }    // No object which has the focus -> no cursor
    // Clearing the flag makes getScreenMatrix() reuse this matrix until setRedraw(true) or
    // redraw() is called again.
    setRedraw(false);
  }  
  
  /*******************************************************************************************
   * Distribution to the button's group of X3 reply
   * @param aGroupButton	X3 buttons group reply
   * @throws Exception
   ******************************************************************************************/
  public void x3ReplyProcessButtons(CAdapiButtonsGroup aGroupButton)
    throws Exception {
    if(traceOn())traceBeginStep("Process X3 window's button group - WinId=" + getNAM());
    if(pBtnGroup != null) {
      pBtnGroup.x3ReplyProcessButtons(aGroupButton);
    } else {
      traceWrite("No button found");
    }
    if(traceOn())traceEndStep();
  }
  
  /*******************************************************************************************
   * Notifies the windows object of an X3 call beginning. An action id is given
   * @param aActionId   X3 action number
   *******************************************************************************************/
  public void x3BeginX3Call(int aActionId)  {}

  
  /*******************************************************************************************
   * Notifies the windows object of an X3 call end. Method notify if the call is OK.
   * @param aOk  True of the X3 call is Ok
   *******************************************************************************************/
  public void x3EndX3Call(boolean aOk)  {}
  
  /**
   * @return Windows manager  
   */
  public CTermWinManager getWindowsMgr() {return pWindowsMgr;}
  
  /***********************************************************************************
   * Build and set current screen
   * @param aIdx		Index of the screen to set (First = 0)
   * @return New current screen
   * @throws Exception
   ***********************************************************************************/
  public CTermWinScreen setCurrentScreen(int aIdx)
    throws Exception {
    // An index outside 0..size-1 yields null. After the error is posted, the null is rejected by
    // the assertion in the overload.
    CTermWinScreen wScreen= getScreen(aIdx);
    if(wScreen == null) {
      errPostMsg("No screen found with index=" + aIdx);
    }
    return setCurrentScreen(wScreen);
  } 

  /**************************************************************************************
   * Set a current screen to the window. Warning: the screen can be a X3 screen !
   * @param aScreen Screen to set as current
   * @return  New current screen
   *************************************************************************************/
  public CTermWinScreen  setCurrentScreen(CTermWinScreen aScreen) 
    throws Exception {
    // Null is not accepted as current screen. The screen does not have to be in pScreens; in that
    // case getCurrentScreenIdx() returns -1.
    assertNotNull(aScreen);
    pCurScreen= aScreen;
    if(traceOn())traceWrite("Set Current Screen - NAM=" + pCurScreen.getNAM());
    return pCurScreen;
  }
  
  /**************************************************************************************
   * @return  Current screen for the window object
   *************************************************************************************/
  public CTermWinScreen  getCurrentScreen()  {return pCurScreen;}
  
  /**
   * @return Events manager 
   */
  public CTermEvtManager getEventsMgr() {return getCtx().getEventsMgr();}
  
  /*************************************************************************************
   * @return Current client session X3 manager
   *************************************************************************************/
  public CTermX3Manager getX3Mgr() {return getCtx().getX3Manager();}

  
  /**********************************************************************************
   * Searches the screen for a specific index
   * @param aIdx Screen index  (First one = 0)
   * @return Screen corresponding or null
   **********************************************************************************/
  public CTermWinScreen  getScreen(int aIdx) {
    // Out-of-range indexes, including negative ones, return null instead of throwing.
    if((aIdx >= 0) && (aIdx < pScreens.size())){
      return pScreens.get(aIdx);
    }
    return null;
  }
  
  /**********************************************************************************
   * @return current screen index or -1
   **********************************************************************************/
  public int getCurrentScreenIdx() {
    // -1 when there is no current screen or when the current screen is not one of the loaded
    // screens.
    return (pCurScreen == null ? -1 : getScreenIdx(pCurScreen));
  }
  
  /**********************************************************************************
   * For local screen : index = position into the array (first = 0)
   * @param aScreen Screen to examine
   * @return Screen's index corresponding or -1
   **********************************************************************************/
  public int getScreenIdx(CTermWinScreen aScreen)  {
    // Matching uses equals(). If the same screen was added twice, the later position is returned.
    return pScreens.lastIndexOf(aScreen);
  }
  
  /******************************************************************************
   * @return number of loaded screens
   *****************************************************************************/
  public int  getNbScreens() {
    return pScreens.size();
  }
  
  /**********************************************************************************
   * X3 screen index :
   *   - if screen found  index = position into the array + 1 (first = 1)
   *   - if not found -> -1
   * @param aScreen Screen to examine
   * @return X3 screen index or -1
   **********************************************************************************/
  public int x3GetScreenIdx(CTermWinScreen aScreen)  {
    int wIdx= getScreenIdx(aScreen);
    // Converts the 0-based position to the 1-based X3 index. Example: position 0 gives 1, position
    // 2 gives 3; not found stays -1.
    return (wIdx == -1 ? wIdx : wIdx + 1);
  }
  
  /**********************************************************************************
   * @return List of different screens of the window
   *********************************************************************************/
  public ArrayList<CTermWinScreen> getScreens() {
    // Returns the window's own list, so changes made by the caller change the window's screens and
    // their indexes.
    return pScreens;
  }
  
   
  /***********************************************************************************
   * @param aName Id of the local menu searched
   * @return  Local menu
   * @throws Exception
   ***********************************************************************************/
  public CTermWinMnuLocal getMenuLocal(String aName)
    throws Exception {
    // An unknown id posts an error. If posting returns, null is returned to the caller.
    CTermWinMnuLocal wMenu= pLocalMenus.get(aName);
    if(wMenu == null) {
      errPostMsg("Local nenu not found into window's description [" + aName + "]");
    }
    return wMenu;
  }
  
  /**
   * 
   * @return true if window is a loaded by a local description, else by an X3 reply
   */
  public boolean isLocal() {
	    return pIsLocal;
	  }

  /**
   * @return true if window is profile of session
   */
  public boolean isX3Profile() {
	  // Exact, case-sensitive comparison of the window id.
	  return (getWindowId().compareTo("PROFILE") == 0);
  }
  
  public boolean isX3FPASSE() {
	  return (getWindowId().compareTo(WINDOW_FPASSE) == 0);
  }
  
  /** Is it a variable block    
   * @return true if window is variable block
   */
  public boolean isTabForm() {
	  return (getWindowId().compareTo("_TABFORM") == 0);
  }
  
  /**
   * @return String Window Id = Profile, _TABFORM, PCARPAY, AAC10...
   */
  public String getWindowId() {
	  return pWinDom.getWindowId();
  }

  /**
   * @return  DOM XML use for description  
   */
  public CTermWinDom getWindowDom() {return pWinDom;}
  
  /**
   * @return true if current mode is INSERT, else false (OVERWRITE)
   */
  public boolean isInsertMode()  {  
    return pModeInsert; 
  } 
  
  /*****************************************************************************************
   * @return true if a redraw is needed (new data to display)
   */
  public boolean needsRedraw() {return pNeedsRedraw;}  
  
  /*****************************************************************************************
   * Set the redraw flag
   * @param aRedraw Value of the flag to set  
   ****************************************************************************************/
  public void setRedraw(boolean aRedraw) {
    pNeedsRedraw= aRedraw;
  }  
  
  /**************************************************************************************
   * Check if windows's object has focus
   * @param aObj	Object to check focus. Could also be a BLOCK.    
   ***********************************************************************************/
  public boolean hasFocus(CTermWinObject aObj) { 
    boolean wRes= false;
    CTermWinObject wFocusObj= getFocusObject();
    // False when either side is null. A screen or block counts as focused when it contains the
    // focused object; any other object must itself be the focused one.
    if((aObj != null) && (wFocusObj != null)) {
      if(aObj.isScreen()){
        CTermWinObject wScreen= wFocusObj.getParentScreen();
        wRes= ((wScreen == null) ? false : wScreen.equals(aObj));
      } else if(aObj.isBlock()){
        CTermWinObject wBlk= wFocusObj.getParentBlock();
        wRes= ((wBlk == null) ? false : wBlk.equals(aObj));
      } else {
        wRes= wFocusObj.equals(aObj);
      }
    }
    return  wRes;
  }
  
  /**************************************************************************************
   * Returns focused object  
   * @return   Current object which has the focus
   *************************************************************************************/
  public  CTermWinObject  getFocusObject() { 
    return pObjectFocus;
  }
  
  /**************************************************************************************
   * Has current object which has a focus. if NO, focus is located on the 
   * windows
   * @return   True if a windows's object is focused 
   *************************************************************************************/
  public  boolean  hasFocusObject() { 
    return (pObjectFocus != null);
  } 
  
  /**************************************************************************************
   * Quit focus by current focused object
   * @return  True if focus can effectively change
   * @throws Exception
   *************************************************************************************/
  protected  boolean  setFocusObjectOut(boolean aForceFocusOut)
  throws Exception {
    // With no current focus object, leaving the focus is always allowed.
    if(pObjectFocus != null) {
      return pObjectFocus.onFocusOut(aForceFocusOut);
    }
    return true;
  }
  
  /**************************************************************************************
   * Give the focus to an object
   * @return  Object which gets focus
   * @throws Exception
   *************************************************************************************/
  protected  CTermWinObject  setFocusObjectIn(CTermWinObject aObj)
  throws Exception {
    if(aObj != null) {
      if(traceOn()) {
        StringBuilder wTrace= new StringBuilder("Object focus - Node=" + aObj.getNodeName());
        if(aObj.hasXID()) wTrace.append(" - Xid=" + aObj.getXID());
        if(aObj.hasCAP()) wTrace.append(" - Cap=" + aObj.getCAP());
        traceWrite(wTrace.toString());
      }
      // onFocusIn() runs before setFocusObject() stores the new object, so getFocusObject() still
      // returns the old one during that call.
      aObj.onFocusIn();
    } else {  
      if(traceOn())traceWrite("Object focus=null");
    }
    return aObj;
  }
  
  /**************************************************************************************
   * Set focus on a new object.
   * It also assures the focus quit for the old object
   * @param aObj	     New object to get the focus 
   * @param aForceFocusOut  True the last object focus out is forced 
   * @return    True if focus can effectively change
   * @throws Exception
   *************************************************************************************/
  public  boolean  setFocusObject(CTermWinObject aObj, boolean aForceFocusOut)
    throws Exception { 
    // The old object may refuse to leave. With aForceFocusOut the focus moves anyway, but the
    // return value still reports the refusal.
    boolean wOk= setFocusObjectOut(aForceFocusOut);
    if(wOk || aForceFocusOut){
      setFocusObjectIn(aObj);
      // Null is accepted and moves the focus back to the window itself.
      pObjectFocus= aObj;
    }
    // The redraw is requested even when the focus did not change.
    redraw();
    return wOk;
  } 

  /**************************************************************************************
   * Set focus on a new object.
   * It also assures the focus quit for the old object
   * @param aObj	     New object to get the focus   
   * @return true if focus can effectively change
   * @throws Exception
   *************************************************************************************/
  public  boolean  setFocusObject(CTermWinObject aObj)
    throws Exception { 
    return setFocusObject(aObj, false);
  }  
  
  /**************************************************************************************
   * @return  Current screen matrix
   * @throws Exception
   *************************************************************************************/
  public  CTermScrnMatrix getScreenMatrix()
    throws Exception {
    // The matrix is rebuilt only when a redraw is pending. Clearing it first ensures nothing from
    // the previous drawing remains.
    if(pNeedsRedraw) {
      if(traceOn())traceBeginStep("Redraw - Window [" + getWindowId() + "]");
      pScrnMatrix.clear();
      draw(pScrnMatrix); // Redraw all windows and its children
      if(traceOn())traceEndStep();
    }
    return pScrnMatrix;
  }
  
  /*****************************************************************************************
   * Beeps are sent after the call to this method
   * This change mainly the current screen matrix
   ****************************************************************************************/
  public void sendBeep() {
    // The beep is a flag on the matrix, so it travels with the next matrix sent to the browser.
    pScrnMatrix.setBeep(true);
  }
  
  /*****************************************************************************************
   * @return Column of the init cursor
   ****************************************************************************************/
  public int getCursCol() {return pScrnMatrix.getCursCol();}
  
  /*****************************************************************************************
   * @return Line of the init cursor
   ****************************************************************************************/ 
  public int getCursLine() {return pScrnMatrix.getCursLine();}

  /*****************************************************************************************
   * @return Number of columns of the screen
   ****************************************************************************************/   
  public int getNbCols() {return pScrnMatrix.getNbCols();}
  
  /*****************************************************************************************
   * @return Number of lines of the screen
   ****************************************************************************************/ 
  public int getNbLines() {return pScrnMatrix.getNbLines();}
  
  /*****************************************************************************************
   * Open a message box of type OK, with text from resource file
   * @param aRsrcID	Resource id of the text
   *****************************************************************************************/
  protected void msgBoxOpenOK(String aRsrcID) 
    throws Exception {
    // Message boxes are queued in the events manager as an open-modal event, so they are not open
    // yet when this method returns.
    openModalWindow(new CTermWindowMsgBoxLocal(this), getResources().getUserMsg(aRsrcID));
  }
  
  /*****************************************************************************************
   * Open a message box of type OK, with text from resource file
   * @param aRsrcID     Resource id of the text
   * @param aP1       1sr message parameter
   ****************************************************************************************/
  protected void msgBoxOpenOK(String aRsrcID, String aP1) 
    throws Exception {
    openModalWindow(new CTermWindowMsgBoxLocal(this), getResources().getUserMsg(aRsrcID, aP1));
  }  
  
  /*****************************************************************************************
   * Open a message box of type OK, with text from resource file
   * @param aRsrcID     Resource id of the text
   * @param aP1       1sr message parameter
   * @param aP2       2nd message parameter
   ****************************************************************************************/
  protected void msgBoxOpenOK(String aRsrcID, String aP1, String aP2) 
    throws Exception {
    openModalWindow(new CTermWindowMsgBoxLocal(this), getResources().getUserMsg(aRsrcID, aP1, aP2));
  }  

  /*****************************************************************************************
   * Open a message box of type OK, with text from resource file
   * @param aRsrcID     Resource id of the text
   * @param aP1       1sr message parameter
   * @param aP2       2nd message parameter
   * @param aP3       3rd message parameter
   ****************************************************************************************/  
  protected void msgBoxOpenOK(String aRsrcID, String aP1, String aP2, String aP3) 
    throws Exception {
    openModalWindow(new CTermWindowMsgBoxLocal(this), getResources().getUserMsg(aRsrcID, aP1, aP2, aP3));
  }

  /*****************************************************************************************
   * Open a message box of type OK, with the given text
   * @param aText   Text to display
   ****************************************************************************************/  
  protected void msgBoxOpenOKDebug(String aText) 
    throws Exception {
    openModalWindow(new CTermWindowMsgBoxLocal(this), aText);
  }  
  
  /*****************************************************************************************
   * Open a modal window with message
   * @param aModal	Modal window to be opened
   * @param aMsg	    Message to put into the message's modal window
   *****************************************************************************************/
  protected void openModalWindow(CTermWindowModal aModal, String aMsg) 
    throws Exception {
    assertNotNull(aModal);
    // The message must be set before the window is queued, since the events manager opens it
    // later.
    aModal.setMessage(aMsg);
    getEventsMgr().pushOpenWindowModal(aModal);
  }
  

  /*****************************************************************************************
   * Ask the user to close the current session
   *****************************************************************************************/
  protected void questionCloseSession() 
    throws Exception {
    // "sess.closeuser" is carried by the stop event the YES answer is bound to. "sess.close" is
    // the question shown in the box.
    String wMsg= getResources().getUserMsg("sess.closeuser");
    openModalWindow(new CTermWindowMsgBoxYesNoLocal(this, CTermEventSess.getStopEvent(wMsg)), getResources().getUserMsg("sess.close"));
  }  

}
