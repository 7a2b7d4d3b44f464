package taltalix.win.windows;

import taltalix.events.CTermEventWin;
import taltalix.win.CTermWinManager;

/**
 * Fmt Exports
 *
 */
public class CTermWindowLocExpFormat extends CTermWindowLocal {

  /**
   * Window ids compared against getWindowId(); open() uses WINDOW_ID_FMT2 to open the second
   * format.
   */
  public final static String WINDOW_ID= "EXPFORMAT1";         // Window Id   
  public final static String WINDOW_ID_FMT2= "EXPFORMAT2";    // Window Id or format 2
  public final static int ACTION_ID_FMT2= 100;                // Action number for format 2
 
  /**
   * @param aMgr Manager
   * @param aDom XML Dom of the window
   * @throws Exception
   */
  public CTermWindowLocExpFormat(CTermWinManager aMgr, CTermWinDom aDom)
    throws Exception {
    super(aMgr, aDom);
  }

  protected void load() 
    throws Exception {
    super.load();
    // No button should start with focus. This runs after super.load() because the button group
    // exists only once the DOM is loaded.
    getButtonGroup().focusBtnClear();
  }
  
  public boolean processEventFKey(CTermEventWin  aEvent, int aActionId) throws Exception{
    // Action 100 opens the format 2 window. Every other action number goes to the base handling.
    if(aActionId == ACTION_ID_FMT2) {
      open(WINDOW_ID_FMT2);           // Open format 2 
      return true;
    } else {
      return super.processEventFKey(aEvent, aActionId);
    }
  }   
  
  
}
