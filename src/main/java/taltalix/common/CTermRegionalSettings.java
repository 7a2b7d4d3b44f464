package taltalix.common;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;

import org.w3c.dom.Element;

public class CTermRegionalSettings {
  
  /**
   * Twelve month names separated by semicolons. The field holds the same layout when it is read
   * from XML.
   */
  private static final String MONTHLIST_DEF = "Janvier;Fevrier;Mars;Avril;Mai;Juin;Juillet;Août;Septembre;Octobre;Novembre;Décembre";
  private static final Integer DATEORDER_DEF = new Integer(0);
  private static final Integer DATE_PIVOT_DEF = new Integer(1957);
  private static final Character DECSEP_DEF = new Character('.');
  private static final Character THOUSANDSEP_DEF = new Character(',');
  private static final Character DATESEP_DEF = new Character('/');
  private static final Character TIMESEP_DEF = new Character(':');
  private static final String SPACE_CHAR = "space";
  
  
  //Variables
  private String      pLang          = null;    //Obligatoire
  private String      pMonthList     = null;    //Optionnel
  private Integer     pDateOrder;               //Obligatoire
  private Character   pDateSep;                 //Optionnel    Valeurs possible : / - 
  private Character   pTimeSep;                 //Optionnel    Valeurs possible : :  
  private Character   pDecimalSep;              //Optionnel    Valeurs possible : , | .
  private Character   pThousandSep;             //Optionnel    Valeurs possible : space
  private Integer     pDatePivot;               //Optionnel (signé)
  
  //Constructeurs
  
  public CTermRegionalSettings(Element aElmt) {
    // No defaults are applied on this path. A missing, blank or unparsable child leaves its field
    // null, and isValid then returns false.
    pLang       = aElmt.getAttribute("id");
    pMonthList  = getChildText(aElmt, "monthslist");
    pDateSep    = getChildChar(aElmt, "datesep");
    pDateOrder  = getChildInt( aElmt, "dateorder");
    pDatePivot  = getChildInt( aElmt, "datepivot");
    pDecimalSep = getChildChar(aElmt, "decimalsep");
    pThousandSep= getChildChar(aElmt, "thousandsep");
    pTimeSep    = getChildChar(aElmt, "timesep");
  }

  
  /**
   * Constructeur permettant l'instanciation initiale d'un internatsettings
   * pour une langue inconnue seulement dispose de son code language.<br>
   * Les autres valeurs sont les valeurs par défaut.
   * @param aLang 
   */
  public CTermRegionalSettings(String aLang) {
    pLang = aLang;
    pMonthList  = MONTHLIST_DEF;
    pDateSep    = DATESEP_DEF;
    pDateOrder  = DATEORDER_DEF;
    pDatePivot  = DATE_PIVOT_DEF;
    pDecimalSep = DECSEP_DEF;
    pThousandSep= THOUSANDSEP_DEF;
    pTimeSep    = TIMESEP_DEF;
  }
  
  
  /**
   * L'objet est valide si :
   * - le nom de langue n'est pas vide
   * - la liste des mois n'est pas vide
   * - séparateur de date existe
   * - format de date est 0..2
   * - séparateur d'heure existe
   * - séparateur décimal existe
   * - séprateur de millier l'existe
   * - pivot de date existe
   */
  public boolean isValid() {
    // Check isValid before using the getters. They unbox fields directly and throw
    // NullPointerException on any null one.
    boolean wOk = (pLang != null) && (pLang.length() != 0) &&
                  (pMonthList != null) && (pMonthList.length() != 0) &&
                  (pDateOrder != null) && (pDateSep != null) &&
                  (pTimeSep != null) && (pDecimalSep != null) &&
                  (pThousandSep != null) && (pDatePivot != null);
    if (wOk) {
      int wDateOrd = pDateOrder.intValue();
      wOk = (wDateOrd == 0) || (wDateOrd == 1) || (wDateOrd == 2);
    }
    return wOk;
  }
  
  //Accesseurs
  
  public String getLang() {
    return pLang;
  }

  /**
   * 
   * @return la liste des mois telle que définie dans le fichier st ou une liste par défaut.
   */
  public String getMonthList() {
    return pMonthList;
  }

  /**
   * @return format de date 0, 1 ou 2
   */
  public int getDateOrder() {
    return pDateOrder.intValue();
  }

  /**
   * @return format date v130 (dateorder, datesep)
   */
  public String getDateFormatV130() {
    //Calcul du format de la date
    StringBuilder wTmp = new StringBuilder();
    // The first digit is dateorder and the second comes from datesep, with '/' as 1, '-' as 2 and
    // '.' as 3. For example, order 1 with '.' gives "13". A null pDateSep throws when the second
    // switch unboxes it.
    switch (pDateOrder.intValue()) {
      case 0: wTmp.append('0'); break;
      case 1: wTmp.append('1'); break;
      case 2: wTmp.append('2'); break;
      default: wTmp = null;
    }
    if (wTmp != null) {
      switch (pDateSep) {
        case '-':  wTmp.append('2'); break;
        case '.':  wTmp.append('3'); break;
        case '/':  wTmp.append('1'); break;
        default: wTmp = null;
      }
    }
    // Any unmapped order or separator gives "01", which is also what the default settings (order
    // 0, '/') produce.
    return (wTmp == null) ? "01" : wTmp.toString();
  }

  /**
   * @return le séparateur de date en tant que caractere.
   */
  public char getDateSeparator() {
    return pDateSep.charValue();
  }
  
  /**
   * @return le séparateur de heure en tant que caractere.
   */
  public char getTimeSeparator() {
    return pTimeSep.charValue();
  }

  /**
   * @return le séparateur de date en tant que String
   */
  public String getDateSepStr() {
    return pDateSep.toString();
  }

  /**
   * @return le pivot de date 
   */
  public int getDatePivot() {
    return pDatePivot.intValue();
  }
  
  /**
   * @return le séparateur décimal en tant que caractere
   */
  public char getDecimalSep() {
    return pDecimalSep.charValue();
  }
  
  /**
   * @return le séparateur décimal en tant que String
   */
  public String getDecimalSepStr() {
    return pDecimalSep.toString();
  }
  
  /**
   * @return le séparateur de milliers en tant que caractere
   */
  public char getThousandSep() {
    return pThousandSep.charValue();
  }

  /**
   * @return le séparateur de milliers en tant que String
   */
  public String getThousandSepStr() {
    return pThousandSep.toString();
  }
  
  
  public String toStringDescr() {
    StringBuilder wTmp = new StringBuilder();
    wTmp.append("Lang[").append(pLang);
    wTmp.append("] - datesep[").append(pDateSep);
    wTmp.append("] - dateorder[").append(pDateOrder);
    wTmp.append("] - datepivot[").append(pDatePivot);
    wTmp.append("] - decimalsep[").append(pDecimalSep);
    wTmp.append("] - thousandsep[").append(pThousandSep);
    wTmp.append("] - timesep[").append(pTimeSep);
    wTmp.append("] - monthslist[").append(pMonthList);
    return wTmp.toString();
  }
  
  /**
   * Restitution des infos courantes pour le trace/debug.
   * @return la ligne d'information
   */
  @Override
  public String toString() {
    return toStringDescr();
  }


  
  private static String getChildText(Element aElmt, String aNodeName) {
    String wText = null;
    //Récupérer le noeud
    Element wElmt = CXDomUtils.getFirstChildElmtByTag(aElmt, aNodeName);
    if (wElmt != null) {
      // Surrounding blanks are removed, and a blank text becomes null, so "  " counts as absent.
      wText = CXStringUtils.strFullTrim(CXDomUtils.getTextNode(wElmt));
      if (wText.length() == 0) {
        wText = null;
      }
    }
    return wText;
  }

  private static Character getChildChar(Element aElmt, String aNodeName) {
    String wText = getChildText(aElmt, aNodeName);
    if ((wText == null) || (wText.length() <= 0)) {
      return null;
    } else {
      // The word "space", in any case, stands for a blank. Otherwise only the first character is
      // kept: "ab" gives 'a'.
      if (wText.equalsIgnoreCase(SPACE_CHAR)) {
        return new Character(' ');
      } else {
        return new Character(wText.charAt(0));
      }
    }
  }
  
  private static Integer getChildInt(Element aElmt, String aNodeName) {
    String wText = getChildText(aElmt, aNodeName);
    if ((wText == null) || (wText.length() <= 0)) {
      return null;
    } else {
      try {
        // Non-numeric or out-of-range text gives null rather than throwing. A leading minus is
        // accepted, so datepivot may be negative.
        return new Integer(wText);
      } catch (Exception e) {
        return null;
      }
    }
  }
}
