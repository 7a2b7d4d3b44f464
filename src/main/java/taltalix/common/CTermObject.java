package taltalix.common;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IFormatedLog;

import taltalix.vt.CTermVTConfig;

/**
 * Classe racine pour les objets de l'application.
 * <br>Elle positionne l'accès à un certain nombre d'éléments et
 * propose quelques méthodes d'ordre générale dont la plupart sont définies static.
 * <br>
 */

public class CTermObject implements ITermTrace, Cloneable {
  
  /**
   * Set once at class load. toConsole prints the time elapsed since then.
   */
  private static final long sStartCounter = System.currentTimeMillis();   //pour les traces en mode CONSOLE
  
  //Constante définie pour servir de indication lors de l'appel au constructeur
  public static final boolean NO_EXCEPTION = true;   //Pour postpone la levée d'exception éventuelle

  /**
   * Contexte de l'utilisateur.
   */
  private CTermContext pContext = null;  

  /**
   * Constructeur d'objet à partir d'un objet parent.
   * @param aFather L'obcjet parent (un objet existant)
   * @param aNoExcep Indicateur : pas de contrôle de nullité de aFather
   */
  public CTermObject(CTermObject aFather, boolean aNoExcep) {
    // There is no assertNotNull here, so a null aFather fails with NullPointerException instead of
    // CTermException. aNoExcep is not read.
    pContext = aFather.getCtx();
  }
  /**
   * Constructeur d'objet à partir d'un objet parent.
   * @param aFather L'obcjet parent (un objet existant)
   * @throws Exception Exception levée si objet parent nul
   */
  public CTermObject(CTermObject aFather) throws Exception  {
    assertNotNull(aFather);
    pContext = aFather.getCtx();  
  }

  /**
   * Constructeur d'objet à partir du contexte appelant (normalement Global).
   * @param aCtx Le contexte appelant.
   * @throws Exception Exception levée si contexte nul
   */
  public CTermObject(CTermContext aCtx) throws Exception {
    // The context is checked before it is stored.
    assertNotNull(aCtx);
    pContext = aCtx;
  }
  
  /**
   * Permet de cloner un objet dans la structure mère par héritage
   */
  @Override
  public CTermObject clone() {
    try {
      // Object.clone copies fields shallowly, so the clone shares the same context object as this
      // one. CloneNotSupportedException cannot occur because the class implements Cloneable.
      CTermObject clone = (CTermObject)super.clone();
      //Propagation du contexte
      clone.pContext = pContext;
      //Retour clone
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new InternalError("Clone error - "+getClass().getSimpleName());
    }
  }

  /**
   * Vidage des références (déclenché par l'objet aCtx).<br>
   * Méthode redéfinie pour chaque objet qui doit effacer ses références
   * sur les objets détenus.
   */
  protected void clearReferences() {
    // After this, getLog and getITracer return null and traceOn returns false. getConfig,
    // getResources, getSessionId and the other context getters throw NullPointerException.
    pContext = null;        
  }

  /**
   * Getter : Contexte de travail de l'utilisateur.
   * @return Le contexte de travail de l'utilisateur.
   */
  public CTermContext getCtx() {
    return pContext;
  }

  /**
   * Getter : Configuration webapp.
   * @return La configuration webapp.
   */
  public CTermConfig getConfig() {
    return getCtx().getConfig();
  }

  /**
   * Getter : Configuration adapi.
   * @return La configuration adapi.
   */
  public CTermAdapiConfig getAdapiConfig() {
    return getCtx().getAdapiConfig();
  }
  
  /**
   * Getter : Configuration VT.
   * @return La configuration VT.
   */
  public CTermVTConfig getVTConfig() {
    return getCtx().vtGetConfig();
  }
  
  /**
   * Getter : Ressources applicatives.
   * @return Les ressources applicatives (traductions, profil, param utilisateur).
   */
  public CTermResources getResources() {
    return getCtx().getResources();
  }
  
  /**
   * Getter : Log.
   * @return Le log.
   */
  public IFormatedLog getLog() {
    // This getter and getITracer tolerate a missing context. The other getters do not.
    return getCtx() == null ? null : getCtx().getLog();
  }
  
  /**
   * Getter : Objet de trace.
   * @return L'objet de trace.
   */
  public ITracer getITracer() {
    return getCtx() == null ? null : getCtx().getITracer();
  }

  /**
   * Paramétrer l'objet de trace (géré dans le context).
   * @param aTracer
   * @param aTraceOn
   */
  public void setITracer(ITracer aTracer, boolean aTraceOn) {
    // This needs a context whose trace object is non-null. traceOn is not consulted.
    getCtx().getTrace().setITracer(aTracer, aTraceOn);
  }

  /**
   * Getter : Identifiant du contexte de travail de l'utilisateur.
   * @return L'identifiant du contexte de travail de l'utilisateur.
   */
  public String getSessionId() {
    return getCtx().getSessionId();
  }

  /**
   * Nom de classe
   * @return
   */
  public String getClassName() {
    return getClassName(getClass());
  }

  /**
   * Est-ce que la trace est à on
   * @return top ON/OFF
   */
  @Override
  public boolean traceOn() {
    // Every trace method goes through this check, so tracing is a no-op without a context or trace
    // object.
    if (getCtx() == null) {
      return false;
    } else {
      CTermTrace wTr = getCtx().getTrace();
      return wTr != null && wTr.traceOn(); 
    }
  }
  
  /**
   * Commencer une trace
   * @param aStep
   */
  @Override
  public void traceBeginStep(String aStep) {
    if (traceOn()) {
      getCtx().getTrace().traceBeginStep(aStep);
    }
  }

  /**
   * Terminer une trace
   * @return le temps
   */
  @Override
  public String traceEndStep() {
    if (traceOn()) {
      return getCtx().getTrace().traceEndStep();
    }
    // When tracing is off, the result is an empty string rather than a time.
    return "";
  }

  /**
   * Ecriture d'une trace.
   * @param aStr String
   */
  @Override
  public void traceWrite(String aStr) {
    if (traceOn()) {
      getCtx().getTrace().traceWrite(aStr);
    }
  }

  /**
   * Ecriture d'une trace.
   * @param e Exception 
   */
  @Override
  public void traceWrite(Throwable e) {
    if (traceOn()) {
      getCtx().getTrace().traceWrite(e);
    }
  }

  /**
   * Ecriture d'une trace.
   * @param aMsg Le message
   * @param e Exception 
   */
  @Override
  public void traceWrite(String aMsg, Throwable e) {
    if (traceOn()) {
      getCtx().getTrace().traceWrite(aMsg, e);
    }
  }
  
  /**
   * Ecriture du titre d'une trace.
   * @param aString
   */
  @Override
  public void traceWriteTitle(String aString) {
    if (traceOn()) {
      getCtx().getTrace().traceWriteTitle(aString);
    }
  }
  
  /**
   * Test qu'un objet ne soit pas nul.
   * @param aObj Objet à contrôler
   * @throws Exception Exception levée si objet nul
   */
  public void assertNotNull(Object aObj) throws Exception {
    if (aObj == null) {
      // The message is looked up in the resources; with no context yet its code is the message.
      throw new CTermException(pContext == null ? CTermResources.ERR_ASSERT_NULL : errGetMsgRsrc(CTermResources.ERR_ASSERT_NULL, null, null, null));
    }
  }

  /**
   * Poster une erreur (lève une CTermException).<br>
   * @param e Exception à l'origine de l'erreur
   * @param aMsg Message à communiquer
   * @throws Exception 
   */
  public void errPostMsg(Exception e, String aMsg) throws Exception {
    // The message is e's message, then CRLF, then aMsg, with e kept as the cause. A null message
    // from e appears as "null".
    throw new CTermException(e.getMessage() + "\r\n" + aMsg, e);
  }


  
  /**
   * Poster une erreur (lève une CTermException).<br>
   * @param aMsg Message à communiquer
   * @throws Exception 
   */
  public static void errPostMsgStatic(String aMsg) throws Exception {
    // Static variant with no context and no resource lookup. Usable before any CTermObject exists,
    // as CTermFiles does.
    throw new CTermException(aMsg);
  }
  

  /**
   * Poster une erreur (lève une CTermException liée à l'objet).<br>
   * @param aMsg Message à communiquer
   * @throws Exception 
   */
  public void errPostMsg(String aMsg) throws Exception {
    // All errPost and errPostMsg methods always throw. None returns normally.
    throw new CTermException(this, aMsg);
  }

  /**
   * Poster une erreur (lève une CTermException liée à l'objet).<br>
   * @param aCode Code de l'objet (on cherche l'info dans les ressources)
   * @throws Exception 
   */
  public void errPost(String aCode) throws Exception {
    throw new CTermException(this, errGetMsgRsrc(aCode, null, null, null));
  }

  /**
   * Poster une erreur (lève une CTermException liée à l'objet).<br>
   * @param aCode Code de l'objet (on cherche l'info dans les ressources)
   * @param aP1 Param 1 du message d'erreur
   * @throws Exception 
   */
  public void errPost(String aCode, String aP1) throws Exception {
    throw new CTermException(this, errGetMsgRsrc(aCode, aP1, null, null));
  }

  /**
   * Poster une erreur (lève une CTermException liée à l'objet).<br>
   * @param aCode Code de l'objet (on cherche l'info dans les ressources)
   * @param aP1 Param 1 du message d'erreur
   * @param aP2 Param 2 du message d'erreur
   * @throws Exception 
   */
  public void errPost(String aCode, String aP1, String aP2) throws Exception {
    throw new CTermException(this, errGetMsgRsrc(aCode, aP1, aP2, null));
  }

  /**
   * Poster une erreur (lève une CTermException liée à l'objet).<br>
   * @param aCode Code de l'objet (on cherche l'info dans les ressources)
   * @param aP1 Param 1 du message d'erreur
   * @param aP2 Param 2 du message d'erreur
   * @param aP3 Param 3 du message d'erreur
   * @throws Exception 
   */
  public void errPost(String aCode, String aP1, String aP2, String aP3) throws Exception {
    throw new CTermException(this, errGetMsgRsrc(aCode, aP1, aP2, aP3));
  }

  /**
   * Récupérer un message d'erreur depuis les ressources.
   * @param aCode Code de l'objet (on cherche l'info dans les ressources)
   * @param aP1 Param 1 du message
   * @param aP2 Param 2 du message
   * @param aP3 Param 3 du message
   * @return Le message d'erreur
   */
  private String errGetMsgRsrc(String aCode, String aP1, String aP2, String aP3) {
    // The first null parameter ends the list. For example, (code, null, "x", null) calls
    // getMsgErr(code) and drops "x".
    if (aP1 == null) {
      return getResources().getMsgErr(aCode);
    }
    if (aP2 == null) {
      return getResources().getMsgErr(aCode, aP1);
    }
    if (aP3 == null) {
      return getResources().getMsgErr(aCode, aP1, aP2);
    }
    return getResources().getMsgErr(aCode, aP1, aP2, aP3);
  }
  
  /**
   * Construction d'une ligne d'info sur l'objet final (SessionId).
   * @param aSB StringBuilder
   * @return StringBuilder
   */
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, "SessionId", getSessionId());
    return aSB;
  }

  /**
   * Comme la méthode toString() mais qui ne se préoccupe pas de l'éventuelle sous-classe.<br>
   * Idéal pour se concentrer sur ce qui est stocké dans l'instance de la classe.
   * @return
   */
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder()).toString();
  }
  
  /**
   * toConsole: utilise le flag mode local (caché dans ctx)
   * @param aStr
   */
  public void toConsole(String aStr) {
    // Needs a context. The local-mode flag is read from it on each call.
    toConsole(aStr, getCtx().isModeLocal());
  }

  

 /**
  * Calcul du nom de la classe de façon standard.<br>
  * Exemple: taltalix.common.CTermExample -> CTermExample
  * @param aObj Objet quelconque dont l'on veut le nom de classe.
  * @return Le nom de la classe ("NULL" si aObj est null).
  */
 public static String getClassName(Object aObj) {
   return aObj == null ? "NULL" : getClassName(aObj.getClass());
 }
  
 /**
  * Calcul du nom de la classe à partir d'un objet Class et d'une méthode standard.<br>
  * <b>Remarque:</b> en cas d'exception non capturée, le trace dit par exemple taltalix.common.CRequest$1 
  * <br>
  * Autre façon : Integer.TYPE.getName() ...
  * @param aClass Classe de l'objet.
  * @return Le nom de la classe.
  */
  public static String getClassName(Class<?> aClass) {
   // A null class gives null here, while the Object overload returns "NULL".
   if (aClass == null) {
     return null;
   }
   String wName = aClass.getName();
   int wIdx = wName.lastIndexOf('.');
   // Without a dot, or with a trailing dot, the full name is kept. Otherwise "a.b.CRequest$1"
   // gives "CRequest$1", with the nested-class suffix retained.
   if ((wIdx == -1) || (wIdx == wName.length()-1)) {
     return wName;
   }
   return wName.substring(wIdx+1);
 }
 
 
 /**
  * Minimum de deux entiers.
  * @param a Entier a
  * @param b Entier b
  * @return Le plus petit des deux.
  */
 public static int min(int a, int b) {
  return (a < b) ? a : b;
 }

 /**
  * Maximum de deux entiers.
  * @param a Entier a
  * @param b Entier b
  * @return Le plus grand des deux.
  */
 public static int max(int a, int b) {
  return (a > b) ? a : b;
 }

 /**
  * Minimum de deux entiers.
  * @param a entier a
  * @param b entier b
  * @return le plus petit des deux.
  */
 public static short min(short a, short b) {
  return (a < b) ? a : b;
 }

 /**
  * Maximum de deux entiers.
  * @param a entier a
  * @param b entier b
  * @return le plus grand des deux.
  */
 public static short max(short a, short b) {
  return (a > b) ? a : b;
 }

 /**
  * Minimum de deux entiers longs.
  * @param a entier long a
  * @param b entier long b
  * @return le plus petit des deux.
  */
 public static long min(long a, long b) {
  return (a < b) ? a : b;
 }

 /**
  * Maximum de deux entiers longs.
  * @param a entier long a
  * @param b entier long b
  * @return le plus grand des deux.
  */
 public static long max(long a, long b) {
  return (a > b) ? a : b;
 }

 /**
  * Minimum de deux réels.
  * @param a réel a
  * @param b réel b
  * @return le plus petit des deux.
  */
 public static double min(double a, double b) {
  return (a < b) ? a : b;
 }

 /**
  * Maximum de deux réels.
  * @param a réel a
  * @param b réel b
  * @return le plus grand des deux.
  */
 public static double max(double a, double b) {
  return (a > b) ? a : b;
 }

 /**
  * Passage d'un String à un int.
  * @param aStr String à traduire
  * @param aDefValue Valeur renvoyée en cas d'échec de la conversion d'où le nom de la méthode.
  * @return int
 */
 public static int strToInt(String aStr, int aDefValue) {
   if ((aStr == null) || (aStr.length() == 0)) {
     return aDefValue;
   }
   try {
     // Any parse failure returns aDefValue, including non-digits and overflow. For example,
     // "3000000000" gives the default.
     return Integer.parseInt(CXStringUtils.strFullTrim(aStr));
   } catch (Exception e) {
     return aDefValue;
   }
 }

 /**
  * Passage d'un String à un int mais en sortie objet (plutôt que de base).<br>
  * Idéal pour être utilisé dans JSON.
  * @param aStr String à traduire
  * @param aDefValue Valeur renvoyée en cas d'échec de la conversion d'où le nom de la méthode.
  * @return Integer
 */
 public static Integer strToInteger(String aStr, int aDefValue) {
   // Never returns null, unlike the Integer-default overload, which can return null when aDefValue
   // is null.
   return new Integer(strToInt(aStr, aDefValue));
 }

 
 /**
  * Passage d'un String à un Integer, aDefValue (éventuellement null) si erreur.
  * <br>Ce cast est idéal pour la sérialisation en JSON entre autres.
  * @param aStr String à traduire
  * @param aDefValue Valeur renvoyée en cas d'échec de la conversion d'où le nom de la méthode.
  * @return Integer
 */
 public static Integer strToInteger(String aStr, Integer aDefValue) {
   if ((aStr == null) || (aStr.length() == 0)) {
     return aDefValue;
   }
   try {
     return new Integer(Integer.parseInt(CXStringUtils.strFullTrim(aStr)));
   } catch (Exception e) {
     return aDefValue;
   }
 }




 /**
  * Adjustement de string à droite à partir d'un caractère de remplissage.<br>
  * A la différence de la méthode StringAlignRight() ancienne, la chaine source
  * a été (re)trimmée.
  * @param aString String source
  * @param aSize Nombre de caractères
  * @param aFillChar Caractère de remplissage (Octet)
  * @return String adjustée à droite.
  */ 
 public static String strAlignRight(String aString, int aSize, char aFillChar) {
   if (aSize < 1) {
     return "";
   }
   // The source first goes through strFullTrim with the fill character. A null or empty result
   // gives aSize fill characters, and an aSize below 1 gives "".
   String wStr =  CXStringUtils.strFullTrim(aString, String.valueOf(aFillChar));
   if ((wStr == null) || (wStr.length() == 0)) {
     return CXStringUtils.strFromChar(aFillChar, aSize);
   } else {
     return CXStringUtils.strAdjustRight(wStr, aSize, aFillChar);
   }
 }

 /**
  * Adjustement de string à gauche à partir d'un caractère de remplissage.<br>
  * A la différence de la méthode StringAlignLeft() ancienne, la chaine source
  * a été (re)trimmée.
  * @param aString String source
  * @param aSize Nombre de caractères
  * @param aFillChar Caractère de remplissage (Octet)
  * @return String adjustée à gauche.
  */ 
 public static String strAlignLeft(String aString, int aSize, char aFillChar) {
   if (aSize < 1) {
     return "";
   }
   String wStr =  CXStringUtils.strFullTrim(aString, String.valueOf(aFillChar));
   if ((wStr == null) || (wStr.length() == 0)) {
     return CXStringUtils.strFromChar(aFillChar, aSize);
   } else {
     return CXStringUtils.strAdjustLeft(wStr, aSize, aFillChar);
   }
 }

 /**
  * Adjustement de string au centre à partir d'un caractère de remplissage.<br>
  * A la différence de la méthode StringAlignCenter() ancienne, la chaine source
  * a été trimmée.
  * @param aString String source
  * @param aSize Nombre de caractères
  * @param aFillChar Caractère de remplissage (Octet)
  * @return String adjustée au centre sur aSize caractères
  */ 
 public static String strAlignCenter(String aString, int aSize, char aFillChar) {
   if (aSize < 1) {
     return "";
   }
   String wStr =  CXStringUtils.strFullTrim(aString, String.valueOf(aFillChar));
   if ((wStr == null) || (wStr.length() == 0)) {
     return CXStringUtils.strFromChar(aFillChar, aSize);
   }
   //Recalculer ruels longueur
   int wStrSize = wStr.length();
   // Longer text keeps only its first aSize characters. Shorter text gets the smaller half of the
   // padding on the left. For example, "AB" at size 7 with '.' gives "..AB...".
   if (wStrSize == aSize) {
     return wStr;
   } else if (wStrSize > aSize) {
       return wStr.substring(0, aSize);
   }
   //Différence en nombre de caractères non imprimables
   String wLeft = CXStringUtils.strFromChar(aFillChar, (aSize - wStrSize)/2);
   //différence entre les deux
   String wRight = CXStringUtils.strFromChar(aFillChar, (aSize-wStrSize)-wLeft.length());
   return (new StringBuilder(wLeft)).append(wStr).append(wRight).toString();
 }

 
  /**
   * Affichage sur la console local (mode Debug)
   * @param aStr chaine à afficher
   */
  public static void toConsole(String aStr, boolean aModeLocal) {
    if (aModeLocal) {
      // The output is elapsed seconds padded to 6 digits, then milliseconds padded to 3. For
      // example, 83042 ms prints "000083.042 msg". Past 999999 seconds the field simply grows.
      long wTimeMs  = System.currentTimeMillis() - sStartCounter;
      long wTimeSec = wTimeMs / 1000;
      String wStr = String.valueOf(wTimeSec);
      StringBuilder wBuff = new StringBuilder();
      for (int i = wStr.length(); i < 6; i++) {
        wBuff.append('0');
      }
      wBuff.append(wStr).append('.');
      //Le temps en ms
      wStr = String.valueOf(wTimeMs - (wTimeSec*1000));
      //Millièmes complétés à gauche sur 3 chiffres
      for (int i = wStr.length(); i < 3; i++) {
        wBuff.append('0');
      }
      wBuff.append(wStr); 
      System.out.println(wBuff.append(' ').append(aStr));
    }
  }
 
  
  /*************************************************************
   * Numéro de version avec patch et son libelle.
   * Lus dans les paramètres d'installation de la configuration, en mode local comme en webapp.
   *************************************************************/
  
  public String webAppGetVersNum() {
    // All spaces are removed: "V 12" gives "V12". A missing property gives "Unknown version".
    String wVers = getConfig().getInstallParams().getProperty("all.control.installvers");
    return wVers == null ? "Unknown version":wVers.replace(" ", ""); 
  }
  
  public String webAppGetVersPatch() {
    String wPatch = getConfig().getInstallParams().getProperty("all.control.installpatch");
    if ((wPatch == null) || (wPatch.isEmpty())) {
      wPatch = "NoPatch";
    }
    String wName = getConfig().getInstallParams().getProperty("all.control.installversname");
    if ((wName == null) || (wName.isEmpty())) {
      wName = "NoName";
    }
    // Patch and name are joined with no separator and spaces removed. For example, patch "P3" with
    // no name gives "P3NoName".
    return wPatch.concat(wName).replace(" ", "");
  }


}
