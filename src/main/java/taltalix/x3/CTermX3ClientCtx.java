package taltalix.x3;

import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;

public class CTermX3ClientCtx extends CIxvodexContext {

  private CTermX3Manager pX3Mgr = null;
  /** X3 application informations*/
  private CTermX3Application pX3App = null;
  /** X3 profile time stamp */
  private long pX3ProfTimeStampMilliSec = -1;
  /** X3 profile title configured by user form*/
  private String pX3ProfileTitle = null;
  /** Styles manager */
  private CTermX3StyleManager pX3StyleManager = null;
  /** User logon password (in clean) */
  public String pX3LogonPwd = null;

  //==========================================================================================================================
  public CTermX3ClientCtx(CTermX3Manager aFather, String aDefLang) {
    // Must be set first, because the style manager and the tracing helpers depend on it.
    pX3Mgr = aFather;
    pX3StyleManager = new CTermX3StyleManager(pX3Mgr);
    init(aDefLang);
  }

  /**
   * After this call, tracing, styles and profile title access go through null references, so it
   * must come last.
   */
  protected void clearReferences() {
    pX3Mgr = null;
    pX3App = null;
    pX3StyleManager = null;
  }

  /**
   * Clears the server and user settings. The password goes through setPassword, which reads
   * pX3LogonPwd, still null at this point.
   */
  private void init(String aDefLang)  {
    //Settings
    setX3SessionWeight(11);
    setX3Date("");
    setLanguage(aDefLang);
    setPassword("");
    setUserId("");
    setOSPassword("");
    setOSUserId("");
    setServerHostname("");
    setServerPort(0);
    setX3Folder("");
  }

  public boolean hasX3Profile() {
    // Needs both a non-empty profile code and a non-empty language. A null value or "" makes it
    // false.
    return getLanguage() != null && getX3Profil() != null && getX3Profil().length() != 0 && getLanguage().length() != 0;
  }

  public long getX3ProfTimeStampMilliSec() {
    return pX3ProfTimeStampMilliSec;
  }
  /** Set X3 profile code and time stamp
   * @param aProfId X3 profile code
   * @param aTimeStampMilliSec X3 generation data time in millisecs
   */
  void setX3Profil(String aProfId, long aTimeStampMilliSec) {
    if(traceOn()) traceBeginStep("setX3Profil Profile=" + aProfId + " TimeStampMilliSec=" + aTimeStampMilliSec + " (millisecs)");
    super.setX3Profil(aProfId);
    pX3ProfTimeStampMilliSec = aTimeStampMilliSec;
    if(traceOn()) traceEndStep();
  }

  /** Getter of the X3 application field
   * @return X3 application informations
   */
  public CTermX3Application getX3Application() {
    return pX3App;
  }

  /** Set the X3 application and its server data
   * @param aApp X3 Application informations
   */
  public void setX3Application(CTermX3Application aApp) {
    // Server settings are copied only from a non-null application. A null one keeps the previous
    // host and port but clears pX3App.
    resetX3cache();
    if(aApp != null) {
      if(traceOn()) traceBeginStep("SetX3Application");
      setOSPassword(aApp.getOsPassword());
      setOSUserId(aApp.getOsUserId());
      setServerHostname(aApp.getHostName());
      setServerPort(aApp.getPortNum());
      setX3Folder(aApp.getX3FolderId());
      setX3ServerAppliHostname(aApp.getAppServerHostName());
      if(traceOn()) {traceWrite(this.toString());traceEndStep();}
    }
    pX3App = aApp;
  }

  /** Set logon parameters
   * @param aUser X3 application user
   * @param aPwd X3 application user password (clean - encrypted)
   * @param aLang X3 profile language
   */
  void setLogon(String aUser, String aPwd, String aLang) {
    if(traceOn()) traceBeginStep("SetLogon");
    setUserId(aUser);
    // Must precede setPassword, because the overridden setter ignores its argument and reads this
    // field.
    pX3LogonPwd = aPwd;
    setPassword(aPwd);
    setLanguage(aLang);
    if(traceOn()) {traceWrite(this.toString());traceEndStep();}
  }


  /** Set the user language (resets the X3 cache)
   * @param aUserLang User language
   */
  @Override
  public void setLanguage(String aUserLang) {
    resetX3cache();
    super.setLanguage(aUserLang);
  }

  /** Setter of the field pX3ProfileTitle
   * @param aTitle Profile title
   */
  public void setX3ProfileTitle(String aTitle) {
    if(traceOn()) traceWrite("setX3ProfileTitle=" + aTitle);
    // A null title is stored as "", which makes the getter fall back to the "win.profile"
    // resource.
    if(aTitle == null)
      pX3ProfileTitle = "";
    else
      pX3ProfileTitle = aTitle;
    //Notify the client of the profile title
    pX3Mgr.getCtx().getEventsMgr().pushX3SetProfileTitle(pX3ProfileTitle);
  }

  /** Getter of the logon password field
   * @param aEncrypted True to get crypted password
   * @return Returns the password logon
   */
  public String getX3Password(boolean aEncrypted) {
    // True returns the base class value. False returns the logon password exactly as it was given.
    if(aEncrypted)
      return getX3Password();
    return pX3LogonPwd;
  }

  /** Setter of the password field (always set from the logon password).
   * @param aPassword Password to set
   */
  @Override
  public void setPassword(String aPassword) {
    // The argument is deliberately ignored, so every path, including init and the base class, ends
    // up with the logon password.
    super.setPassword(pX3LogonPwd);
  }

  /** Getter of the X3 profile title field
   * @return X3 Profile title
   */
  public String getX3ProfileTitle() {
    String wTitle = null;
    // An empty or unset title falls back to the resource title.
    if(pX3ProfileTitle == null || pX3ProfileTitle.length() == 0)
      wTitle = pX3Mgr.getResources().getTitle("win.profile");
    else
      wTitle = pX3ProfileTitle;
    if(traceOn()) traceWrite("getX3ProfileTitle=" + wTitle);
    return wTitle;
  }

  //==========================================================================================================================
  public void setX3StyleSheet(String aStyleSheetId, long aTimeStampMilliSec) throws Exception {
    pX3StyleManager.styleSheetLoad(aStyleSheetId, aTimeStampMilliSec);
  }


  public CTermX3Style getStyle(String aStyleId) {
    return pX3StyleManager.getStyle(aStyleId);
  }

  public void resetX3cache() {
  }

  @Override
  public String toString() {
    return super.toStringDescr("\r\n");
  }

  private void traceWrite(String aStr) {pX3Mgr.traceWrite(aStr);}
  private void traceBeginStep(String aStr) {pX3Mgr.traceBeginStep(aStr);}
  private void traceEndStep() {pX3Mgr.traceEndStep();}
  private boolean traceOn() {return pX3Mgr.traceOn();}

}
