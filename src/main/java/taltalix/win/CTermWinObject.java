/*
 * Base node of the window object tree. init reads the geometry, caption and title attributes of
 * the description element once. appendChild and detach keep a doubly linked child list per node.
 * The hooks for focus, events, cursor and X3 replies do nothing or return defaults here. After
 * loading, loadInitObject and loadCalculPositions walk the whole subtree depth first. Caption,
 * title and status changes call redraw, which marks the owning window for the next screen.
 */
package taltalix.win;

import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.protocol.CStructIst;

import org.w3c.dom.Element;

import taltalix.common.CTermObject;
import taltalix.events.CTermEventWin;
import taltalix.screens.CTermScrnMatrix;
import taltalix.win.fields.CTermWinFieldBuffer;
import taltalix.win.windows.CTermWindow;

/*****************************************************************************************
 * Base of every window object (window, screen, block, field, caption, button...).
 * <br>It holds the description element and its attributes, the links of the object tree,
 * the geometry, the caption and title, the status, and the hooks of focus, events, drawing,
 * load and X3 replies that the derived classes override.
 * <br>Drawing is a sibling chain: an object draws itself, then its first child (which
 * goes on with its own siblings), then its next sibling.
 * <br>Positions: PLIT/PCOT are relative to the parent; after loadCalculPositions()
 * getPLI()/getPCO() give absolute screen positions (1-based line and column).
 *****************************************************************************************/
public class CTermWinObject extends CTermObject {

  private Element        pElmt= null;            // Description element
  /**
   * Set to the object itself for a window and to the creator otherwise. It is null only when the
   * window constructor runs for an object that is not a CTermWindow; redraw allows for that.
   */
  private CTermWindow    pWindow= null;          // Owning window

  //  Tree links
  private CTermWinObject pParent= null;
  /**
   * The parent's first and last links and the children's sibling links are kept consistent only
   * through appendChild and detach.
   */
  private CTermWinObject pFirstChild= null;
  private CTermWinObject pLastChild= null;
  private CTermWinObject pNextSibling= null;
  private CTermWinObject pPrevSibling= null;

  //  Geometry: positions relative to the parent, absolute positions, sizes
  private int pPLI= 0;
  private int pPCO= 0;
  /**
   * Equal to the relative positions until loadCalculPositions adds the parent's absolute position.
   */
  private int pAbsPLI= 0;
  private int pAbsPCO= 0;
  private int pNLI= 0;
  private int pNCO= 0;
  private int pAFL= -1;                          // -1 = no AFLT
  private int pSZ= 0;

  private CTermWinFieldBuffer pCAP= null;        // Caption (or title)
  private boolean pTitleDisplay= false;
  private int     pTitleAlign= 1;                // 1 center, 2 left, 3 right
  private boolean pVisible= true;
  private short   pTDO= 0;
  private CStructIst pStructIst= null;           // X3 address

  /*****************************************************************************************
   * Constructor of a window (the object is the window itself)
   * @param aMgr    Windows manager of the session
   * @param aElmt   Root element (WIND)
   * @throws Exception
   ****************************************************************************************/
  public CTermWinObject(CTermWinManager aMgr, Element aElmt) throws Exception {
    super(aMgr);
    // The runtime class is already known in the base constructor, so the instanceof test works
    // here.
    pWindow= (this instanceof CTermWindow) ? (CTermWindow) this : null;
    init(aElmt);
  }

  /*****************************************************************************************
   * Constructor of an object of a window
   * @param aCreator  Owning window
   * @param aElmt     Description element
   * @throws Exception
   ****************************************************************************************/
  public CTermWinObject(CTermWindow aCreator, Element aElmt) throws Exception {
    super(aCreator);
    pWindow= aCreator;
    init(aElmt);
  }

  //  Init from the attributes (no overridable call: subclasses are not built yet)
  private void init(Element aElmt) throws Exception {
    assertNotNull(aElmt);
    pElmt= aElmt;
    // DOM getAttribute returns "" for a missing attribute, so strToInt receives an empty string
    // rather than null.
    pPLI= pAbsPLI= strToInt(aElmt.getAttribute("PLIT"), 0);
    pPCO= pAbsPCO= strToInt(aElmt.getAttribute("PCOT"), 0);
    pNLI= strToInt(aElmt.getAttribute("NLIT"), 0);
    pNCO= strToInt(aElmt.getAttribute("NCOT"), 0);
    // Read only when the attribute is present, so pAFL stays -1 otherwise.
    if(aElmt.hasAttribute("AFLT")) pAFL= strToInt(aElmt.getAttribute("AFLT"), 0);
    pSZ= strToInt(aElmt.getAttribute("SZ"), 0);
    pTDO= (short) strToInt(aElmt.getAttribute("TDO"), 0);
    pCAP= CTermWinFieldBuffer.newInstance(aElmt.getAttribute("CAP"));
    // Only exactly "1" turns the title on.
    pTitleDisplay= aElmt.getAttribute("TIT").equals("1");
    pTitleAlign= strToInt(aElmt.getAttribute("TIAL"), 1);
  }

  // -------------------------------------------------------------------------------------
  //  Tree
  // -------------------------------------------------------------------------------------

  /**
   * Appends a child as last one (detached first from its old parent)
   * @return The child appended
   */
  public CTermWinObject appendChild(CTermWinObject aChild) {
    // Detaching first means appending a child already in this list moves it to the end. Example:
    // children A, B, C followed by appendChild(A) gives B, C, A.
    aChild.detach();
    aChild.pParent= this;
    aChild.pPrevSibling= pLastChild;
    if(pLastChild == null) pFirstChild= aChild; else pLastChild.pNextSibling= aChild;
    pLastChild= aChild;
    return aChild;
  }

  /** Unlinks the object from its parent (nothing if none) */
  public void detach() {
    if(pParent != null) {
      // Removing the first or last child moves the parent's pFirstChild or pLastChild.
      if(pPrevSibling == null) pParent.pFirstChild= pNextSibling; else pPrevSibling.pNextSibling= pNextSibling;
      if(pNextSibling == null) pParent.pLastChild= pPrevSibling; else pNextSibling.pPrevSibling= pPrevSibling;
    }
    // The links are cleared even without a parent. The object's own children stay attached, so the
    // whole subtree moves with it.
    pParent= null;
    pNextSibling= null;
    pPrevSibling= null;
  }

  public CTermWinObject getParentNode() {return pParent;}
  public CTermWinObject getFirstChild() {return pFirstChild;}
  public CTermWinObject getNextSibling() {return pNextSibling;}
  public CTermWinObject getPreviousSibling() {return pPrevSibling;}

  /** @return Next sibling with the same node name or null */
  public CTermWinObject getNextBrother() {
    CTermWinObject wObj= pNextSibling;
    while(wObj != null && !wObj.isNode(getNodeName())) wObj= wObj.pNextSibling;
    return wObj;
  }

  /** @return First child with this node name or null */
  public CTermWinObject getFirstChildByTag(String aTag) {
    CTermWinObject wObj= pFirstChild;
    while(wObj != null && !wObj.isNode(aTag)) wObj= wObj.pNextSibling;
    return wObj;
  }

  /** @return Nearest previous sibling with this node name or null */
  public CTermWinObject getPrevSiblingByTag(String aTag) {
    CTermWinObject wObj= pPrevSibling;
    while(wObj != null && !wObj.isNode(aTag)) wObj= wObj.pPrevSibling;
    return wObj;
  }

  /** @return The object itself or its nearest ancestor that is a screen */
  public CTermWinObject getParentScreen() {
    CTermWinObject wObj= this;
    while(wObj != null && !wObj.isScreen()) wObj= wObj.pParent;
    return wObj;
  }

  /** @return The object itself or its nearest ancestor that is a block */
  public CTermWinObject getParentBlock() {
    CTermWinObject wObj= this;
    while(wObj != null && !wObj.isBlock()) wObj= wObj.pParent;
    return wObj;
  }

  public CTermWindow getWindow() {return pWindow;}

  // -------------------------------------------------------------------------------------
  //  Description element
  // -------------------------------------------------------------------------------------
  public Element getDescrElmt() {return pElmt;}
  public String getNodeName() {return pElmt.getNodeName();}
  public boolean isNode(String aName) {return getNodeName().equals(aName);}
  /** @return Attribute value, "" if absent */
  public String getAttribute(String aName) {return pElmt.getAttribute(aName);}
  public boolean hasAttribute(String aName) {return pElmt.hasAttribute(aName);}

  public int getAttribInt(String aName) throws Exception {
    try {
      // The value is trimmed. A missing attribute gives "", which fails to parse, and 0 is
      // returned if errPostMsg returns.
      return Integer.parseInt(getAttribute(aName).trim());
    } catch(NumberFormatException e) {
      errPostMsg("Attribute not numeric - " + aName + "=[" + getAttribute(aName) + "] - Node=" + getNodeName());
      return 0;
    }
  }

  /**
   * A FRM describes a table when it has a COL attribute or GCO children
   * @param aElmt   FRM element
   * @return true if table block
   */
  public static boolean isBlockTable(Element aElmt) {
    // Only direct children are checked for GCO.
    if(aElmt.hasAttribute("COL")) return true;
    for(org.w3c.dom.Node wNode= aElmt.getFirstChild(); wNode != null; wNode= wNode.getNextSibling()) {
      if(wNode.getNodeName().equals("GCO")) return true;
    }
    return false;
  }

  // -------------------------------------------------------------------------------------
  //  Identity and kind
  // -------------------------------------------------------------------------------------
  public String getNAM() {return getAttribute("NAM");}
  public String getXID() {return getAttribute("XID");}
  public boolean hasXID() {return hasAttribute("XID");}
  public String getXD1() {return getAttribute("XD1");}
  public boolean hasCAP() {return !pCAP.isEmpty();}
  public boolean isScreen() {return isNode("SCRN");}
  /**
   * Base defaults: false for every kind that a derived class reports for itself.
   */
  public boolean isBlock() {return false;}
  public boolean isBlockList() {return false;}
  public boolean isBlockTable() {return false;}
  public boolean isButton() {return isNode("BOU");}
  public boolean isField() {return false;}
  public boolean isEditable() {return false;}
  public boolean isLocal() {return getWindow().isLocal();}
  public boolean isX3() {return !isLocal();}

  // -------------------------------------------------------------------------------------
  //  Geometry
  // -------------------------------------------------------------------------------------
  public int getPLI() {return pAbsPLI;}
  public void setPLI(int aPLI) {pPLI= pAbsPLI= aPLI;}
  public int getPCO() {return pAbsPCO;}
  public void setPCO(int aPCO) {pPCO= pAbsPCO= aPCO;}
  public int getNLI() {return pNLI;}
  public void setNLI(int aNLI) {pNLI= aNLI;}
  public int getNCO() {return pNCO;}
  public void setNCO(int aNCO) {pNCO= aNCO;}
  public boolean hasAFL() {return pAFL >= 0;}
  /** @return Display width (AFLT), the caption's width when there is none */
  public int getAFL() throws Exception {return (pAFL >= 0 ? pAFL : pCAP.getNbCells());}
  public int setAFL(int aAFL) {pAFL= aAFL; return pAFL;}
  public int getSZ() {return pSZ;}
  public void setSZ(int aSZ) {pSZ= aSZ;}
  public int getWindNLI() {return getWindow().getNLI();}
  public int getWindNCO() {return getWindow().getNCO();}
  /** @return 1-based column of the first character (positions of buttons start at 0) */
  public int getPCOFirstChar() {return getPCO() + 1;}

  /**
   * Makes the position absolute (relative position + the parent's absolute one), then
   * calculates the children. Subclasses set their own relative position before calling it.
   * @param aRef  Position reference (window or group that asks the calculation)
   * @throws Exception
   */
  public void loadCalculPositions(CTermWinObject aRef) throws Exception {
    // The parent computes its absolute position before recursing, so a call on the root fixes the
    // whole subtree. Example: parent at root PLIT 2 gives 2, and a child with PLIT 3 gives 5.
    // Recalling it does not add twice, because the relative values are kept apart.
    pAbsPLI= pPLI + (pParent == null ? 0 : pParent.getPLI());
    pAbsPCO= pPCO + (pParent == null ? 0 : pParent.getPCO());
    for(CTermWinObject wObj= pFirstChild; wObj != null; wObj= wObj.pNextSibling) {
      wObj.loadCalculPositions(aRef);
    }
  }

  // -------------------------------------------------------------------------------------
  //  Caption and title
  // -------------------------------------------------------------------------------------
  public CTermWinFieldBuffer getCAP() {return pCAP;}

  public void setCAP(String aCap) {
    pCAP= CTermWinFieldBuffer.newInstance(aCap);
    redraw();
  }

  public boolean titleDisplay() {return pTitleDisplay;}
  public void titleSetDisplay(boolean aDisplay) {pTitleDisplay= aDisplay; redraw();}
  /**
   * The alignment is stored before titleSetDisplay, so its redraw shows both changes.
   */
  public void titleSetDisplay(boolean aDisplay, int aAlign) {pTitleAlign= aAlign; titleSetDisplay(aDisplay);}
  public int titleAlign() {return pTitleAlign;}

  /**
   * Draws the caption as title on the object's line, over its width
   * @param aScreen  Matrix
   * @param aAlign   1 center, 2 left, 3 right
   * @param aAttrib  VT attribute
   * @throws Exception
   */
  public void titleDraw(CTermScrnMatrix aScreen, int aAlign, short aAttrib) throws Exception {
    int wCol= getPCO() + 1;
    // Width is NCO, or the window's NCO when NCO is 0, clipped to the screen from wCol. Example:
    // 80 columns and PCO 70 give column 71 and at most 10 cells.
    int wWidth= min(getNCO() > 0 ? getNCO() : getWindNCO(), aScreen.getNbCols() - wCol + 1);
    // The caption is cut to the width in cells before being aligned.
    CTermWinFieldBuffer wCap= pCAP.getDisplayStr(0, wWidth);
    String wTitle= wCap.toString();
    if(wCap.getNbCells() < wWidth) {             // A title as wide as the window is drawn as it is
      if(aAlign == 1) wTitle= strAlignCenter(wTitle, wWidth, ' ');
      else if(aAlign == 3) wTitle= strAlignRight(wTitle, wWidth, ' ');
      else wTitle= strAlignLeft(wTitle, wWidth, ' ');
    }
    aScreen.put(max(getPLI(), 1), wCol, wWidth, CTermWinFieldBuffer.newInstance(wTitle), aAttrib);
  }

  // -------------------------------------------------------------------------------------
  //  Status, focus, events
  // -------------------------------------------------------------------------------------
  /** @param aStatus 1 = shown, 0 = hidden */
  public void setStatus(int aStatus) {
    // Any non-zero value shows the object.
    pVisible= (aStatus != 0);
    redraw();
  }
  public boolean isVisible() {return pVisible;}

  protected boolean acceptFocus() {return true;}
  public boolean hasFocus() {return getWindow().hasFocus(this);}
  /** Called before the object gets the focus */
  public void onFocusIn() throws Exception {}
  /** @return false to keep the focus */
  public boolean onFocusOut(boolean aForce) throws Exception {return true;}
  public boolean needCursor() {return false;}
  public void setCursorPostion(CTermScrnMatrix aScreen) throws Exception {}

  /** @return true if the event is processed */
  public boolean processEvent(CTermEventWin aEvent) throws Exception {return false;}

  // -------------------------------------------------------------------------------------
  //  Drawing
  // -------------------------------------------------------------------------------------
  /**
   * Draws the children (when visible), then goes on with the next sibling
   * @param aScreen Matrix
   * @throws Exception
   */
  public void draw(CTermScrnMatrix aScreen) throws Exception {
    // The base draws nothing itself. A hidden object skips its children but still passes drawing
    // on to its siblings.
    if(pVisible && pFirstChild != null) pFirstChild.draw(aScreen);
    if(pNextSibling != null) pNextSibling.draw(aScreen);
  }

  /** Asks the window to redraw */
  public void redraw() {
    if(getWindow() != null) getWindow().setRedraw(true);
  }

  public void winObjThrowErr(Exception e) throws Exception {
    errPostMsg(e, "Window object error - Node=" + getNodeName() + " - NAM=" + getNAM() + " - Class=" + getClassName());
  }

  // -------------------------------------------------------------------------------------
  //  Load
  // -------------------------------------------------------------------------------------
  /** Initializes the object and all its descendants once the tree is loaded */
  public void loadInitObject() throws Exception {
    CTermWinObject wObj= pFirstChild;
    while(wObj != null) {
      // The next sibling is read before the child's init, so an init that detaches or moves the
      // child does not end the loop early.
      CTermWinObject wNext= wObj.pNextSibling;
      wObj.loadInitObject();
      wObj= wNext;
    }
  }

  // -------------------------------------------------------------------------------------
  //  Misc attributes
  // -------------------------------------------------------------------------------------
  public short getTDO() {return pTDO;}
  public void setTDO(short aTDO) {pTDO= aTDO;}
  public void setTYP(short aTYP) {}              // Nothing reads the type

  // -------------------------------------------------------------------------------------
  //  X3
  // -------------------------------------------------------------------------------------
  public void x3SetStructIst(CStructIst aIst) {pStructIst= aIst;}
  public CStructIst x3GetStructIst() {return pStructIst;}

  /**
   * Generic GUI modifications of an X3 entity
   * @param aEntity  Screen, block or variable of the reply
   * @throws Exception
   */
  public void x3ReplyDoGuiMod(CAdapiEntity aEntity) throws Exception {
    if(traceOn() && aEntity.hasGuiModModifications()) traceWrite("GUI modifications - " + aEntity.toStringDescr());
    // Apart from the trace, the base only marks the window for redraw.
    redraw();
  }

  /**
   * The title is the caption, so setting it also asks for a redraw.
   */
  public void x3ReplySetTitle(String aTitle) {setCAP(aTitle);}
}
