/*
 * Defines server-bound X3 events: an integer id for connect, send-function or send-action, plus an
 * optional first parameter that the factories set. Factories fix each id's parameter type (none, a
 * function id String, a CTermX3Action), which toString and consumers then cast back.
 */
package taltalix.events;

import java.util.HashMap;

import taltalix.x3.CTermX3Action;

// Evenements type X3

public class CTermEventX3 extends CTermEvent {
  
  // ========================================================================
  // == Declarations preliminaires
  // ========================================================================
  private static final int       EVT_X3_CONNECT                = 0;                   // Connecter serveur
  private static final int       EVT_X3_SENDFUNCTION           = 1;                   // Param String
  private static final int       EVT_X3_SENDACTION             = 2;                   // Param action
  // ========================================================================
  // == Statics
  // ========================================================================
  private final static HashMap < Integer, String >   ID_LABELS         = new HashMap < Integer, String > ();
  // ========================================================================
  // == Constructeur
  // ========================================================================
  public CTermEventX3(int aId) {
    super(aId);
    // Fills the static label map on each construction, so getIdLabel has entries once any instance
    // exists.
    ID_LABELS.put(new Integer(EVT_X3_CONNECT), "EVT_X3_CONNECT");
    ID_LABELS.put(new Integer(EVT_X3_SENDFUNCTION), "EVT_X3_SENDFUNCTION");
    ID_LABELS.put(new Integer(EVT_X3_SENDACTION), "EVT_X3_SENDACTION");
  }
  
  // ========================================================================
  // == Tests
  // ========================================================================
  @Override
  public boolean isX3Event() {
    return true;
  }
  
  
  public boolean isX3Connect() {
    return getId() == EVT_X3_CONNECT;
  }
  
  
  public boolean isX3SendFunction() {
    return getId() == EVT_X3_SENDFUNCTION;
  }
  
  
  public boolean isX3SendAction() {
    return getId() == EVT_X3_SENDACTION;
  }
  
  
  // ========================================================================
  // == Tools
  // ========================================================================
  @Override
  public String toString() {
    // Only the two send events show a parameter, and a null parameter prints as NULL instead of
    // failing.
    StringBuilder wTmp = new StringBuilder("EvtX3 ").append(getIdLabel());
    if (isX3SendFunction()) {
      String wId = (String) getFirstParam();
      wTmp.append(" - Id=").append(wId != null ? wId : "NULL");
    } else if (isX3SendAction()) {
      CTermX3Action wX3Action = (CTermX3Action) getFirstParam();
      wTmp.append(" - Id=").append(wX3Action != null ? wX3Action.getIdStr() : "NULL");
    }
    return wTmp.toString();
  }
  
  
  @Override
  public String getIdLabel() {
    // Unmapped ids fall back to getIdStr.
    String wLabel = ID_LABELS.get(getIdObj());
    return wLabel == null ? getIdStr() : wLabel;
  }
  
  
  // ========================================================================
  // == FACTORY
  // ========================================================================
  public static CTermEvent getX3EvtConnect() {
    return new CTermEventX3(EVT_X3_CONNECT);
  }
  
  
  /**
   * The function id String becomes the first parameter, which toString later casts back to String.
   */
  public static CTermEvent getX3EvtSendFunction(String aFunctionId) {
    // Programme un event "Envoyer fonction" vers X3
    CTermEvent wEvt = new CTermEventX3(EVT_X3_SENDFUNCTION);
    wEvt.setParam(aFunctionId);
    return wEvt;
  }
  
  
  /**
   * Stores the action object itself. toString shows only its getIdStr value.
   */
  public static CTermEvent getX3EvtSendAction(CTermX3Action aX3Action) {
    // Programme un event "Envoyer action" vers X3
    CTermEvent wEvt = new CTermEventX3(EVT_X3_SENDACTION);
    wEvt.setParam(aX3Action);
    return wEvt;
  }
  
}
