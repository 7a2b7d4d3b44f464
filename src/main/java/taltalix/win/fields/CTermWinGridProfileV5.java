package taltalix.win.fields;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

import taltalix.win.windows.CTermWinBlockTab;

public class CTermWinGridProfileV5 extends CTermWinGridProfile{
	
	/** XML document for profile menus from level zero */
	private CXDomUtils pDomLevel0=null;

	public CTermWinGridProfileV5(CTermWinBlockTab aBlock,CXDomUtils aDom) throws Exception{
		super(aBlock);
		pDomLevel0=aDom;
	}
	
	public CTermWinGridProfileV5(CTermWinGridProfile aProfile) throws Exception{
		// No level 0 document is given, so level 0 loads find no root.
		super(aProfile.getBlock());
	}
	
	protected Element getMenuRoot(CTermProfileMenu aMenu,String aMenuName) throws Exception{
		if (aMenu==null){	//Grid level 0
			return (pDomLevel0==null) ? null : pDomLevel0.getRootElmt();
		}else{				//Sub menu level
			// Sub menu children are read directly from the menu element, with no extra profile
			// fetch.
			return aMenu.getElmt();	//Return menu as a the root document of XML 	
		}
	}

}//end class
