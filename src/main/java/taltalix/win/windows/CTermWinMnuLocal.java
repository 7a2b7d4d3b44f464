/*
 * Holds a local menu of value/label items, built from a DOM element whose name attribute
 * identifies the menu, or reloaded from a properties file. init reads and normalises the name,
 * then turns each V element into an item through the overridable newItem, while addItem keeps the
 * longest label length up to date. Items are looked up by position or by value, and
 * x3ReplyDesabledChoices filters them by value. Errors go through errPostMsg, which puts the menu
 * and window identifiers in front of the message.
 */
package taltalix.win.windows;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXListUtils;
import com.ixvodex.util.CXSortListProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import taltalix.common.CTermObject;

public class CTermWinMnuLocal extends CTermObject implements Cloneable
{
  //------------------------------------------------------------------------------------------------
  public class CTermWinMenuLocalItem
  {
    private String pValue;
    private String pLabel;
    public CTermWinMenuLocalItem(String aValue, String aLabel)
    {
      pValue = aValue;
      pLabel = aLabel;
    }

    public String getLabel()
    {
      return pLabel;
    }

    public String getValue()
    {
      return pValue;
    }

    @Override
    public String toString()
    {
      return "[" + getValue() + "]" + getLabel();
    }

  }

  //Balise des menus

  private static final String TAG_MENU_ITM = "V";

  private static final String ATR_MENL_NAME  = "NAM";  //Nom du menu
  private static final String ATR_MENL_VAL   = "VAL";  //Code du menu

  /**
   * Items in display order; x3ReplyDesabledChoices replaces this list with a new one, while clear
   * and the loaders empty it in place.
   */
  private ArrayList<CTermWinMenuLocalItem> pItems = null;
  private String pId = null;
  private CTermWindow pWindow = null;
  /**
   * Length of the longest label passed through addItem since the last clear; it only grows, so
   * removing items never lowers it.
   */
  private int pLabelMaxLength = 0; //Le plus long item libelle

  //-----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinMnuLocal(CTermWindow aWindow, Element aElmt) throws Exception
  {
    super(aWindow);
    init(aElmt, aWindow);
  }

  //-----------------------------------------------------------------------------------------------------------------------------------
  @Override
  public CTermWinMnuLocal clone()
  {
    // The copy gets its own list holding the same item objects, so removing items from one menu
    // leaves the other's list intact; in the copy the id and window start as null and the label
    // width as zero.
    final CTermWinMnuLocal clone = (CTermWinMnuLocal) super.clone();
    clone.pId = null;
    clone.pWindow = null;
    clone.pLabelMaxLength = 0;
    clone.pItems = new ArrayList<CTermWinMenuLocalItem>();
    clone.pItems.addAll(pItems);

    return clone;

  }

  //-----------------------------------------------------------------------------------------------------------------------------------
  public void x3ReplyDesabledChoices(ArrayList<Integer> aListIdx)
  {
    // A null or empty list leaves the menu untouched. An item is dropped when its value equals the
    // decimal text of any listed index, and a null entry matches every item; for values
    // "1","2","3" and indexes [2] the menu keeps "1" and "3".
    if (aListIdx != null && !aListIdx.isEmpty())
    {
      ArrayList<CTermWinMenuLocalItem> itms = new ArrayList<CTermWinMenuLocalItem>();
      //Copie de la liste des items qui ne sont pas désactivés
      for (CTermWinMenuLocalItem itm : pItems)
      {
        boolean remove = false;
        for (Integer idx : aListIdx)
        {
          if (idx == null || itm.getValue().equals(idx.toString()))
          {
            remove = true;
            break;
          }
        }

        if (!remove)
        {
          itms.add(itm);
        }
      }

      // Kept items stay in their original order; pLabelMaxLength keeps its earlier value.
      pItems = itms;
    }
  }

  //-----------------------------------------------------------------------------------------------------------------------------------
  public void init(Element aElmt, CTermWindow aWindow) throws Exception
  {
    // Starts from a new empty item list and binds the window before the name is read, so
    // errPostMsg can report the window id.
    pItems = new ArrayList<CTermWinMenuLocalItem>();
    pWindow = aWindow;
    // DOM getAttribute returns an empty string rather than null when the attribute is absent, so
    // the length check below is what catches a missing name.
    pId = aElmt.getAttribute(ATR_MENL_NAME);

    if (traceOn())
      traceBeginStep("Load local menu [" + (pId == null ? "NULL" : pId) + "]");

    if (pId == null || pId.length() == 0)
      errPostMsg("Menu NAME is empty");
    if (pId.charAt(0) != 'M')
      errPostMsg("Bad menu NAME - First char must be equal to 'M'");
    // The name must be 'M' followed by a decimal number; the id keeps only the number, so "M007"
    // becomes "7", and a non-numeric tail makes parseInt throw NumberFormatException.
    final int wId = Integer.parseInt(pId.substring(1));
    pId = String.valueOf(wId);
    // getElementsByTagName returns every descendant V element in document order, and each one's
    // position in that list is passed to newItem so a subclass can derive the value from it.
    final NodeList wLst = aElmt.getElementsByTagName(TAG_MENU_ITM);
    if (wLst.getLength() == 0 && traceOn())
      traceWrite("Menu local is empty");

    for (int i = 0; i < wLst.getLength(); i++)
      addItem(newItem(i, (Element) wLst.item(i)));

    if (traceOn())
      traceEndStep();
  }

  //-----------------------------------------------------------------------------------------------------------------------------------
  public void clear()
  {
    pItems.clear();
    pLabelMaxLength = 0;
  }

  //-----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinMenuLocalItem addItem(CTermWinMenuLocalItem aItm) throws Exception
  {
    assertNotNull(aItm);
    // The label's length is read before the item is stored, so a null label stops the item from
    // being added.
    pLabelMaxLength = max(pLabelMaxLength, aItm.getLabel().length());
    if (traceOn())
      traceWrite("Add Menu Item=" + aItm.toString());
    pItems.add(aItm);

    return aItm;
  }

  //-----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinMenuLocalItem addItem(String aValue, String aLabel) throws Exception
  {
    return addItem( newItem(aValue, aLabel) );
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  protected CTermWinMenuLocalItem newItem(int aIndex, Element aElmt)
  {
    // The value comes from the element's VAL attribute and the label from its text as read by
    // CXDomUtils.getValueStr; the position index plays no part here.
    return newItem( aElmt.getAttribute(ATR_MENL_VAL), CXDomUtils.getValueStr(aElmt) );
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  protected CTermWinMenuLocalItem newItem(String aValue, String aLabel)
  {
    return new CTermWinMenuLocalItem(aValue, aLabel);
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void errPostMsg(String aMsg) throws Exception
  {
    // With a window set, menu "7" gives "Local menu '7' - WindowId=" followed by the window id,
    // then " - Msg=" and the text; without a window the window part is left out.
    super.errPostMsg("Local menu '" + (pId == null ? "NULL" : pId) + (pWindow == null ? "" : "' - WindowId=" + pWindow.getWindowId()) + " - Msg=" + aMsg);
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public String getId()
  {
    return pId;
  }

  //----------------------------------------------------------------------------------------------------
  public String getItemValue(int aIndex) throws Exception
  {
    return getItem(aIndex).getValue();
  }

  //--------------------------------------------------------------------------------------------------------
  //		getItemValue sans exception : retourne null en cas d'erreur
  //--------------------------------------------------------------------------------------------------------
  public String getItemValueSafe(int aIndex)
  {
    // Any exception from getItem, including an out-of-range index, becomes a null result.
    try
    {
      return getItem(aIndex).getValue();
    }

    catch (Exception e)
    {
      return null;
    }
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public String getItemLabel(int aIndex) throws Exception
  {
    return getItem(aIndex).getLabel();
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinMenuLocalItem getItem(int aIndex) throws Exception
  {
    // Valid indexes run from 0 to size minus one; others are reported through errPostMsg with the
    // index and the size.
    if (aIndex < 0 || aIndex >= pItems.size())
      errPostMsg("Index out of range - Item idx=" + aIndex + "- Size=" + pItems.size());
    return (pItems.get(aIndex));
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  /**
   * Cherche l'index d'un item en le comparant avec les valeurs Valeur
   * @param aKey : chaine à chercher
   * @return : l'index de l'item trouvé, -1 sinon
   */
  //----------------------------------------------------------------------------------------------------------------------------------
  public int getIndex(String aKey)
  {
    int wResult = -1;
    int wSize, wI;

    try
    {
      // A null or empty key, no match or any exception gives -1; for values "10","20" the key "20"
      // returns 1.
      if (aKey != null && aKey.length() != 0)
      {
        wSize = getNbItems();
        // The wResult test stops the loop at the first match, so duplicate values resolve to the
        // lowest index.
        for (wI = 0; ((wI < wSize) && (wResult == -1)); wI++)
        {
          if (getItemValue(wI).equals(aKey))
            wResult = wI;
        }

      }

    }

    catch (Exception e)
    {
      wResult = -1;
    }

    return wResult;
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public int getNbItems()
  {
    return pItems.size();
  }

  //-----------------------------------------------------------------------------------------------------------------------------------
  public int getLabelMaxLength()
  {
    return pLabelMaxLength;
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public void loadFromProperties() throws Exception
  {
    if (traceOn())
      traceBeginStep("Load menu [" + pId + "] from file");

    // Clearing here leaves the menu empty when neither file exists.
    clear(); //Suppression de tous les items
    // The custom list is tried first and is used only when it exists and yields at least one item.
    CXFileUtf8 wVTFile = getCtx().getFiles().getFileVTTermListCustom(); //D'abord la liste à partir des custom files

    if (wVTFile.exists()) //Si elle existe
    {
      if (traceOn())
        traceWrite("Custom file found - Path=" + wVTFile.getAbsolutePath());

      loadFromProperties(CXListUtils.getPropertiesFromFile(wVTFile));

      if (getNbItems() == 0) //La liste des " custom " est vide
      {
        if (traceOn())
          traceWrite("No item found in custom file - Tries to read standard file");

        clear(); //Suppression de tous les items
        // Setting wVTFile to null is what sends control to the standard file below.
        wVTFile = null;
      }
    }

    else
    {
      wVTFile = null;
    }

    if (wVTFile == null)
    {
      wVTFile = getCtx().getFiles().getFileVTTermList();
      if (traceOn())
        traceWrite("Tries to read standard file - Path=" + wVTFile.getAbsolutePath());

      if (wVTFile.exists())
        loadFromProperties(CXListUtils.getPropertiesFromFile(wVTFile));

      else if (traceOn())
        traceWrite("Standard file not found");
    }

    if (traceOn())
      traceEndStep();
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  /**
   * Chargement à partir d'une liste property
   * Le codes et Libellés doivent être uniques
   **/
  public void loadFromProperties(Properties aProp) throws Exception
  {
    // The overload clears the menu first, so null or empty properties leave an empty menu.
    if (traceOn())
      traceBeginStep("Load menu " + pId + " from properties");

    //RAZ
    clear();

    //Pas systématiquement, il peut y avoir une liste de filtre customisée
    if (aProp != null && !aProp.isEmpty())
    {
      //Le trie de la liste à scr complété en fonction paramètre
      CXSortListProperties wList = new CXSortListProperties(aProp, /* CodeComplete */true, /* Tri sur la clé*/false);

      // Les items
      Iterator<Map.Entry<Object, Object>> wIt = wList.iterator();
      // Item order follows the iteration order of CXSortListProperties, built with the flags
      // labelled code-complete true and sort-on-key false.
      while (wIt.hasNext())
      {
        Map.Entry<Object, Object> wEnt = wIt.next();
        // Each property key becomes an item value and its value the label, both cast to String;
        // going through addItem keeps the label width current.
        addItem((String) wEnt.getKey(), (String) wEnt.getValue());
      }

    }

    else
    {
      if (traceOn())
        traceWrite("Empty properties");
    }

    if (traceOn())
      traceEndStep();
  }

}
