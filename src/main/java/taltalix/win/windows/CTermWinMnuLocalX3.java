/*
 * Local menu variant whose item values are positions rather than VAL attributes, so callers such
 * as x3ReplyDesabledChoices that pass item numbers match items by position.
 */
package taltalix.win.windows;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

//-----------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------------------------------------------
public class CTermWinMnuLocalX3 extends CTermWinMnuLocal implements Cloneable
{
  //-----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinMnuLocalX3(CTermWindow aWindow, Element aElmt) throws Exception
  {
    super(aWindow, aElmt);
  }

  //-----------------------------------------------------------------------------------------------------------------------------------
  @Override
  public CTermWinMnuLocalX3 clone()
  {
    // Covariant override; the parent clone resets the copy's id, window and label width.
    return (CTermWinMnuLocalX3) super.clone();
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  //La valeur de l'item est son index à partir de 1
  //----------------------------------------------------------------------------------------------------------------------------------
  @Override
  protected CTermWinMenuLocalItem newItem(int aIndex, Element aElmt)
  {
    // Positions are one-based: the first V element gets value "1" and the third gets "3", whatever
    // VAL attribute they carry.
    return newItem( String.valueOf(aIndex + 1), CXDomUtils.getValueStr(aElmt) );
  }

}
