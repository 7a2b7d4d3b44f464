/*
 * Represents one screen of a window as an ordered list of its FRM blocks, gathered once in
 * loadInitObject. Block lookups take a zero-based index matching the one carried by server
 * structures, while x3GetBlockIdx reports a one-based position. Focus searches walk the blocks
 * forward or backward from a starting block. draw renders only the window's current screen and
 * otherwise hands off to the next sibling, and server replies are applied to the screen's data or
 * routed to the indexed block.
 */
package taltalix.win.windows;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiScreen;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

import org.w3c.dom.Element;

import taltalix.screens.CTermScrnMatrix;
import taltalix.win.CTermWinObject;

//----------------------------------------------------------------------------------------------------------------------------------
//		Base de toutes les fenêtres <SCRN>
//----------------------------------------------------------------------------------------------------------------------------------
public class CTermWinScreen extends CTermWinObject
{
  /**
   * Blocks in sibling order, filled by loadInitObject; the initial capacity of five only sizes the
   * list.
   */
  private ArrayList<CTermWinBlock> pBlocks = new ArrayList<CTermWinBlock>(/* capacity */5);

  //----------------------------------------------------------------------------------------------------------------------------------
  // Constructeurs
  //----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinScreen(CTermWindow aCreator, Element aElmt) throws Exception
  {
    super(aCreator, aElmt);
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  //Chargements des enfants des écrans : il ne peut y avoir que des blocks : sauf pour les headers
  //----------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void loadInitObject() throws Exception
  {
    super.loadInitObject();

    // Starts at the first child tagged FRM and follows next-brother links to the end, casting each
    // sibling to CTermWinBlock, so any later sibling that is not a block fails the cast with
    // ClassCastException.
    for (CTermWinBlock wBlk = (CTermWinBlock) getFirstChildByTag("FRM"); wBlk != null; wBlk = (CTermWinBlock) wBlk.getNextBrother())
    {
      pBlocks.add(wBlk);
    }
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public boolean isHeader()
  {
    return false;
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinBlock getBlock(int aIdx)
  {
    // Out-of-range indexes, negatives included, only trace a message and return null, leaving the
    // caller to handle the missing block.
    if (aIdx >= 0 && aIdx < pBlocks.size())
      return (pBlocks.get(aIdx));
    else
      traceWrite("Screen [" + getNAM() + "] - No bloc found - Idx=" + aIdx + " - NbBlocs=" + pBlocks.size());

    return null;
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinBlock getBlock(CAdapiEntity aEntity, boolean aFail) throws Exception
  {
    CTermWinBlock wBlock = null;

    // The entity's block index is zero-based, so it maps straight onto a list position; with aFail
    // set, a null entity or a missing block goes to errPostMsg.
    if (aEntity != null)
      wBlock = getBlock(aEntity.getAdxIst().getBlocZeroBase());

    if (wBlock == null && aFail)
      errPostMsg("No bloc found - ID=" + (aEntity == null ? "??" : aEntity.getId()) + " - idx=" + (aEntity == null ? "??" : aEntity.getAdxIst().getBlocZeroBase()));

    return wBlock;
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public int getNbBlocks()
  {
    return pBlocks.size();
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public boolean hasBlock()
  {
    return pBlocks.size() != 0;
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinBlock getFirstBlock()
  {
    return getBlock(0);
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinBlock getLastBlock()
  {
    // The guard keeps a screen without blocks from tracing a missing-block message for index -1.
    return (hasBlock() ? getBlock(pBlocks.size() - 1) : null);
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public boolean isCurrent()
  {
    return getWindow().getCurrentScreen() == this;
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean titleDisplay()
  {
    // For screens that are neither local nor in the window's X3FPASSE mode, the screen-title
    // setting in the configuration must also allow the title.
    if (!isLocal() && !getWindow().isX3FPASSE())
    {
      return getConfig().getDispScreenTitle() && super.titleDisplay();
    }

    return super.titleDisplay();
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinObject getFirstFocusObject(CTermWinBlock aFromBlock, boolean aDiszo)
  {
    boolean wStart = false;
    CTermWinObject wResult = null;
    final int wMax = pBlocks.size();

    //Fenêtre multi-block
    //Recherche de tous les FRM : Pour chaque FRM recherche de tous les FLD.
    //on s'arrête quand un résultat est trouvé
    for (int i = 0; i < wMax && wResult == null; i++)
    {
      final CTermWinBlock wBlock = getBlock(i);

      //On recherche à partir du block
      wStart = (aFromBlock == null) || wStart || (wBlock == aFromBlock);
      if (wStart)
      {
        // A table block is returned itself as the focus target rather than one of its fields.
        if (wBlock.isBlockTable())
          wResult = wBlock;
        else
          wResult = wBlock.getNextFocusField(null, aDiszo);
      }
    }

    return wResult;
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinObject getLastFocusObject(CTermWinBlock aFromBlock, boolean aDiszo)
  {
    boolean wStart = false;
    CTermWinObject wResult = null;

    //Fenêtre multi-block
    //Recherche de tous les FRM : Pour chaque FRM recherche de tous les FLD.
    //on s'arrête quand un résultat est trouvé
    for (int i = pBlocks.size() - 1; i >= 0 && wResult == null; i--)
    {
      final CTermWinBlock wBlock = getBlock(i);

      //On recherche à partir du block
      wStart = (aFromBlock == null) || wStart || (wBlock == aFromBlock);
      if (wStart)
      {
        if (wBlock.isBlockTable())
          wResult = wBlock;
        else
          wResult = wBlock.getPrevFocusField(null, aDiszo);
      }
    }

    return wResult;
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  //			Gestion des écrans avec titre ou pas
  //----------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void loadCalculPositions(CTermWinObject aPositionReference) throws Exception
  {
    // The title takes row 0, so a titled screen's contents start one row lower.
    if (titleDisplay())
    {
      setPCO(0);
      setPLI(1);
    }

    else
    {
      setPCO(0);
      setPLI(0);
    }

    // The screen's own origin is set before the parent computes positions from it.
    super.loadCalculPositions(aPositionReference);
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void draw(CTermScrnMatrix aCharScreen) throws Exception
  {
    // Only the window's current screen draws; draw called on another screen passes along the
    // sibling chain until the current one is reached, and a current screen that is not visible is
    // reported as an error.
    if (isCurrent())
    {
      if (isVisible())
      {
        if (traceOn())
          traceBeginStep("Draw - Screen NAM=" + getNAM());

        if (titleDisplay())
          titleDraw(aCharScreen, titleAlign(), getVTConfig().getDispAttrScreenTitle());

        super.draw(aCharScreen);

        if (traceOn())
          traceEndStep();
      }

      else
      {
        errPostMsg("Can't display current screen - Not visible - NAM=" + getNAM());
      }
    }

    else
    {
      CTermWinObject wNext = getNextSibling();
      if (wNext != null)
        wNext.draw(aCharScreen);
    }
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public void x3ReplyProcessData(CAdapiScreen aScreen) throws Exception
  {
    // Replies without modifications are skipped entirely, tracing included.
    if (aScreen.hasModifications())
    {
      if (traceOn())
        traceBeginStep("Process X3 screen's data - ID=" + aScreen.getId());

      if (aScreen.hasServerValueModification() && traceOn())
        traceWrite("Data=" + aScreen.toStringDescr());

      super.x3ReplyDoGuiMod(aScreen); //Application des modifications

      if (traceOn())
        traceEndStep();
    }
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public void x3ReplyProcessDataEnd() throws Exception
  {
    //Rien à faire
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public CTermWinObject x3ReplyProcessFocus(CStructIst aIst, CAdapiEntity aAdapiEnt) throws Exception
  {
    CTermWinObject wResult = null;
    // The structure is stored on the screen before the block handles the focus.
    x3SetStructIst(aIst);
    if (traceOn())
      traceWrite("Focus on - Screen=" + getNAM());

    // The structure's zero-based block index selects the block that resolves the focus target; the
    // result is null when no block has that index.
    final int wIndex = aIst.getBlocZeroBase();
    CTermWinBlock wBlock = getBlock(wIndex);

    if (wBlock != null)
    {
      wResult = wBlock.x3ReplyProcessFocus(aIst, aAdapiEnt);
    }

    else if (traceOn())
    {
      traceWrite("No block found with index=" + wIndex);
    }

    return wResult;
  }

  //----------------------------------------------------------------------------------------------------------------------------------
  public int x3GetBlockIdx(CTermWinBlock aBlock)
  {
    // Gives the one-based position, so the third block returns 3, and 0 when the block is not on
    // this screen.
    int wIdx = pBlocks.lastIndexOf(aBlock);
    return (wIdx == -1 ? 0 : wIdx + 1);
  }
}
