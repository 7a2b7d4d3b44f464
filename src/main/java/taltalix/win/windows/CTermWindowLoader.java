package taltalix.win.windows;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

import taltalix.common.CTermObject;
import taltalix.win.CTermWinObject;
import taltalix.win.fields.CTermWinField;
import taltalix.win.fields.CTermWinFieldCap;
import taltalix.win.fields.CTermWinFieldGridTitle;
import taltalix.win.fields.CTermWinFieldMNU;

/**********************************************************************************************
 * Loader of DOM into the window. The loader includes :
 * <ul>
 *   <li>extraction of attributes and text
 *   <li>extraction of DOM elements and creation of children structure
 * </ul>
 *
 *********************************************************************************************/
public class CTermWindowLoader extends CTermObject {

  /**
   * Window that receives the loaded objects and whose hooks are called for each element.
   */
  private CTermWindow    pWindow= null;             // Window loaded
  private CTermWinDom    pDom= null;                // Dom XML use 
  
  /**********************************************************************************************
   * Default constructor 
   * @param aWindow   Window get DOM loaded
   * @param aDom      DOM loaded (attributes, objects, etc..)
   * @throws Exception
   *********************************************************************************************/
  public CTermWindowLoader(CTermWindow aWindow, CTermWinDom aDom) throws Exception {
    super(aWindow);
    pWindow= aWindow;
    pDom= aDom;
  }
  
  /**********************************************************************************************
   * Main load method
   * @throws Exception
   *********************************************************************************************/
  protected void load() throws Exception {
    if(traceOn())traceBeginStep("Load from DOM");
    // The root element stands for the window itself, so loading starts at its first child.
    load(pWindow, CXDomUtils.getFirstChildElmt(pDom.getRootElmt()));
    if(traceOn())traceEndStep();
  }
  
  /**********************************************************************************************
   * Loads windows hierarchy from the Dom XML.  From an XML tree (structure) element object
   * (CTermWinObject) are created and linked together exactly like the XML tree was.<br>
   * The loading has to analyse the passed XML node in order to:
   * <ul>
   * <li>  Get the root node of the XML tree
   * <li>  Analyse for each node if a children has to be taken into account, if
   *   it is a master group of children objects, etc... The specific windows object is  
   *   created if needed);   
   * <li>  Do the load on node's  children
   * <li>  Do the load on the node's following siblings
   * </ul>
   * @param aParent   Parent window object in construction
   * @param aElmt     First child element to process from parent
   * @throws Exception
   *********************************************************************************************/
  public void load(CTermWinObject aParent, Element aElmt)
    throws Exception {
    if(aElmt != null){
      String wNodeName= aElmt.getNodeName();
      CTermWinObject wParent= aParent;
      // MENL elements go to the window's local menu table, not into the object tree. This loader
      // does not walk their children.
      if(wNodeName.equals("MENL")) {        // Local menu
         newMenuLocal(aElmt);
      } else {  // Check if parent has to be a group
    	// A BOU not already under GBOU gets a group as parent: the parent's first group, else a
    	// generated one. The following siblings keep the real parent, so the next BOU joins the
    	// same group and other objects stay out of it.
    	if(wNodeName.equals("BOU") && (!aParent.isNode("GBOU"))) {
        wParent= aParent.getFirstChildByTag("GBOU");
        if(wParent == null) wParent= aParent.appendChild(newWinButtonGroup());
      }
      if(pWindow.loadAcceptObject(aElmt, wNodeName)) {
        CTermWinObject wObj= newWinObject(aElmt, wNodeName);
        if(wObj != null) {
          // The object is attached to its parent before its own children are loaded.
          wParent.appendChild(wObj);                  // Add to internal model first
          load(wObj, CXDomUtils.getFirstChildElmt(aElmt));       // Loads children
        } else {  // No object
          if(traceOn())traceWrite("Node [" + wNodeName + "] skipped");
          // Children of a node that produced no object are attached to the original parent, so the
          // level is flattened rather than lost.
          load(aParent, CXDomUtils.getFirstChildElmt(aElmt));    // Loads children
        }
      } else{
        // A denied node is dropped together with its whole subtree.
        if(traceOn())traceWrite("Node [" + wNodeName + "] denied by window");
      }
      }
      // Siblings are walked by recursion, so stack depth grows with the number of siblings as well
      // as with nesting depth.
      load(aParent, CXDomUtils.getFirstSiblingElmt(aElmt));         // Loads next
    }
  }

  
  /**********************************************************************************************
   * New object creation following the element and the standard node name.<br>
   * The object is then initialized by its own XML attributes.
   * @param    aElmt    Node to create object from
   * @param    aNodeName    Node name of the element to process
   * @return      New instance of objects
   * @throws   Exception
   ********************************************************************************************/
  public CTermWinObject newWinObject(Element aElmt, String aNodeName)
    throws Exception {
    // The window's hook wins. The standard factory below is used only when the hook returns null.
    CTermWinObject wWinObj= pWindow.loadNewWinObject(aElmt, aNodeName);   // At first call window specific
    if(wWinObj == null) {            // If not created by window ...
      if(aNodeName.equals("BOU")) {      // Buttons
        wWinObj= new CTermWinButton(pWindow, aElmt);
      } else if(aNodeName.equals("SCRN")) {      // Screens
        // getAttribute() returns an empty string when XD1 is absent, so only an explicit "A"
        // builds an X3 head screen.
        if(aElmt.getAttribute("XD1").equals("A")) {
        	wWinObj= new CTermWinScreenX3Head(pWindow, aElmt);
        } else {
        	wWinObj= new CTermWinScreen(pWindow, aElmt);
        }
      } else if(aNodeName.equals("FRM")) {      // Forms
      	if(CTermWinObject.isBlockTable(aElmt)) {
      			wWinObj= new CTermWinBlockTab(pWindow, aElmt, false);
      	} else{
      		wWinObj= new CTermWinBlockList(pWindow, aElmt);
      	}
      } else if(aNodeName.equals("GCO")) {       // GCO field (title Grid)
        wWinObj= new CTermWinFieldGridTitle(pWindow, aElmt);
      } else if(aNodeName.equals("FLD")) {       // Fields
        // A field with an MNU attribute becomes a menu field; every other field is a plain field.
        if(aElmt.hasAttribute("MNU")) {
          wWinObj=  new CTermWinFieldMNU(pWindow, aElmt);
        } else {
          wWinObj=  new CTermWinField(pWindow, aElmt, true);
        }
      } else if(aNodeName.equals("CAP")) {        // Caption
        wWinObj= new CTermWinFieldCap(pWindow, aElmt);
      } else {                        // Not analyzed = null
        // Unknown node names create no object. The caller then loads their children into the
        // current parent.
        wWinObj= null;
      }
    }
    if(wWinObj != null){
      // Every created object is reported, including objects built by the window's own hook. This
      // is where screens get their index.
      pWindow.loadNewWinObject(wWinObj);    // Warn windows that a new object is created
    }
    return wWinObj;      
  }  
  
  /**************************************************************************************************
   * Creates a buttons group object element. In this case the factory is able to work because created
   * object does not disturb the hierarchy
   * @return Buttons group created
   * @throws Exception
   *************************************************************************************************/
  public CTermWinBtnGroup newWinButtonGroup()
    throws Exception{
    // createElement() only creates the element; it is not inserted into the DOM tree. The group
    // exists only in the object model.
    Element wElmt= pDom.getDom().createElement("GBOU");
    CTermWinBtnGroup wGBtn= pWindow.loadNewButtonGroup(wElmt);
    if(wGBtn == null) {
      wGBtn= new CTermWinBtnGroup(pWindow, wElmt);
    }
    pWindow.loadAddButtonGroup(wGBtn);
    return wGBtn;
  }
  
  /**************************************************************************************************
   * Creates a local menu from the MENL XML element
   * @param aElmt XML element to analyse
   * @throws Exception
   *************************************************************************************************/
  public void newMenuLocal(Element aElmt)
    throws Exception{
    CTermWinMnuLocal wMnu= pWindow.loadNewMenuLocal(aElmt);
    if(wMnu == null) {
      wMnu= new CTermWinMnuLocalX3(pWindow, aElmt);
    } 
    pWindow.loadAddLocalMenu(wMnu);
  }  
}
