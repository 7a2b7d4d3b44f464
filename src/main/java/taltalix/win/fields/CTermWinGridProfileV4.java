package taltalix.win.fields;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

import taltalix.win.windows.CTermWinBlockTab;

public class CTermWinGridProfileV4 extends CTermWinGridProfile{
	
	/** XML document rooted to profile level zero */
	private CXDomUtils pDomLevel0=null;

	/** XML document rooted to profile level one */
	private CXDomUtils pDomLevel1=null;
	
	public CTermWinGridProfileV4(CTermWinBlockTab aBlock,CXDomUtils aDom) throws Exception{
		super(aBlock);
		pDomLevel0=aDom;
	}

	public CTermWinGridProfileV4(CTermWinGridProfile aProfile) throws Exception{
		// No level 0 document is kept, so a level 0 load finds no root and reports that no menu
		// item was found.
		this(aProfile.getBlock(),null);
	}
	
	public boolean isV4(){
		return true;
	}
	
	/** Level 0 menus come from the given profile document. A level 1 menu loads its own
	 * profile document once; deeper menus use the menu element as root.
	 */
	protected Element getMenuRoot(CTermProfileMenu aMenu,String aMenuName) throws Exception{
		if (aMenu==null){	//Grid level 0
			return (pDomLevel0==null) ? null : pDomLevel0.getRootElmt();
		}else{
			if (aMenu.isLevel1()){
				// Fetched on the first level 1 request of this instance and reused afterwards.
				if (pDomLevel1==null){
					if (traceOn()){traceWrite("Load menu level 1 - Name["+aMenuName+"]");}
					pDomLevel1=getCtx().getX3Manager().getUserProfile(aMenuName);
				}
				return pDomLevel1.getRootElmt();
			}else{
				// Deeper menus list their children directly from the menu element, with no extra
				// fetch.
				return aMenu.getElmt();
			}
		}
	}

}//end class
