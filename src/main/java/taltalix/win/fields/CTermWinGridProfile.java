package taltalix.win.fields;

import com.ixvodex.util.CXDomUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

import taltalix.common.CTermObject;
import taltalix.common.ITermTrace;
import taltalix.win.windows.CTermWinBlockTab;
import taltalix.x3.CTermX3ClientCtx;

public abstract class CTermWinGridProfile extends CTermWinGrid{
	
	private static final String TAG_PROFIL="PROF";
	private static final String ATTR_VERSION="VER";
	private static final String VAL_VERS_4="4";
	private static final String TAG_MENU="MEN";
	private static final String TAG_FUNCTION="FUN";
	private static final String ATTR_NAME="NAM";
	private static final String ATTR_LEVEL="NIV";
	private static final String ATTR_NUM="NUM";
	private static final String ATTR_CAPTION="C_";
	private static final String VAL_NAME_PREF="PREF";


	/** If "NUM" is in the menu this is a call to a X3 function. 
	 *  The function code is equal to 3072 + NUM value 
	 * */
	private static final int X3FUNC_OFFSET=3072;

	public class CTermProfileMenu{
		private Element pElmt=null;
		private String pAttrCaption=null;

		public CTermProfileMenu(Element aElmt,String aLang){
			pElmt=aElmt;
			// The caption attribute depends on the language, for example language "eng" reads
			// attribute "C_ENG". A missing attribute gives an empty caption.
			pAttrCaption=ATTR_CAPTION.concat(aLang.toUpperCase());
		}
		
		public String getCaption(){
			return pElmt.getAttribute(pAttrCaption);
		}

		public Element getElmt(){
			return pElmt;
		}

		public String getNAM(){
			return pElmt.getAttribute(ATTR_NAME);
		}

		public boolean isFunction(){
			return pElmt.hasAttribute(ATTR_NUM);
		}
		public String getNUM(){
			return pElmt.getAttribute(ATTR_NUM);
		}

		public String getFunctionCode() throws Exception{
			return String.valueOf(getFunctionCodeInt());
		}

		public int getFunctionCodeInt() throws Exception{
			String wNum=pElmt.getAttribute(ATTR_NUM);			
			try{
				// Example: NUM "12" gives function code 3084. A non numeric NUM posts an error and
				// gives 0.
				return Integer.parseInt(wNum)+X3FUNC_OFFSET;
			}catch(Exception e){
				CTermObject.errPostMsgStatic("User profile function code is ot mumeric ["+wNum+"]");
				return 0;
			}
		}

		public boolean isProfile(){
			return pElmt.getNodeName().equals(TAG_PROFIL); 
		}

		public boolean isMenu(){
			return pElmt.getNodeName().equals(TAG_MENU);
		}

		public boolean isLevel1(){
			// Level 1 means a MEN element whose NIV attribute is exactly "1".
			return isMenu() && pElmt.getAttribute(ATTR_LEVEL).equals("1");
		}
	}

	/** Profile menu items of the current screen */
	private ArrayList<CTermProfileMenu> pMenus=new ArrayList<CTermProfileMenu>();


	private CTermWinBlockTab.CTermWinGridCtx pGridCtx=null;
	private CTermProfileMenu pMenuFather=null;
	
	public CTermWinGridProfile(CTermWinBlockTab aBlock) throws Exception{
		super(aBlock);	
	}	

	/** Read DOM tree to build the grid of profile menu. We use descriptor block as parent. It 
	 * is configured as the profile menu descriptor.
	 *  @return String : null if not error, message if error. */
	public String load(CTermProfileMenu aMenu) throws Exception{
		String wErrMsg=null;
		CTermX3ClientCtx wAdxCtx=getCtx().getX3Manager().getIxvodexContext();
		String wLang=wAdxCtx.getLanguage();
		String wProfileId=wAdxCtx.getX3Profil();
		pMenuFather=aMenu;
		boolean wLevel0=(aMenu==null);
		String wMenuName=wLevel0 ? "" : aMenu.getNAM();
		
		if (traceOn()){
			traceBeginStep("Load profile");
			traceWrite("Profile="+wProfileId+" - Lang="+wLang+" - Menu="+wMenuName);}
		// Both lists are cleared first so a reload replaces the previous menu. Line n of the grid
		// always matches pMenus entry n-1.
		pMenus.clear();
		clearData();	//Clear display grid
		
		if (wAdxCtx.hasX3Profile()){
			//We load profile or level 1 or level 2
			Element wRoot=getMenuRoot(aMenu,wMenuName);
			if (wRoot!=null){
			    //The XML received must be managed as a tree structure: no enumeration possible.
			    Element wElmt=CXDomUtils.getFirstChildElmt(wRoot);
			    int wLineIdx=0;
			    while(wElmt!=null){
			    		// Only MEN and FUN children become lines; other elements are skipped.
			    		if (wElmt.getNodeName().equals(TAG_MENU) || wElmt.getNodeName().equals(TAG_FUNCTION)){
			    			//Profile menu allways contains all elements
			    			CTermProfileMenu wMnu=new CTermProfileMenu(wElmt,wLang);
			    			// PREF is left out of both pMenus and the grid, so the two stay
			    			// aligned.
			    			if (!wMnu.getNAM().equals(VAL_NAME_PREF)){	//for V4: the PREF element is for preferences
			    				pMenus.add(wMnu);
			    				if (traceOn()){traceWrite("Add menu="+wMnu.getCaption());}
				    			//Add a line to window grid
				    			CTermWinGridRow wRow=appendRow();
				    			// Only column 0 is filled, with the caption in the user's
				    			// language.
				    			wRow.createLocalField(wLineIdx, 0,wMnu.getCaption());	//Root is level 0 
				    			wLineIdx++;
			    			}
			    		}
			    		wElmt=CXDomUtils.getFirstSiblingElmt(wElmt);
			    }
			    //wErrMsg=null status by default. No error
			}else{
				if (traceOn()){traceWrite("Null menu root element");}
			}
			
			// An empty result is an error only when the user has a profile. Without a profile null
			// is returned and the grid stays empty.
			if (pMenus.size()==0){
				wErrMsg="No menu item found into profile menu - Profile="+wProfileId+" - Lang="+wLang+" - Menu="+wMenuName;
			}
		}else{
			if (traceOn()){traceWrite("No X3 profile in Ixvodex context");}
		}
		if (traceOn()){traceEndStep();}
		return wErrMsg;
	}
	
	protected abstract Element getMenuRoot(CTermProfileMenu aMenu,String aMenuName) throws Exception;
	
	public void setGridCtx(CTermWinBlockTab.CTermWinGridCtx aGridCtx){
		pGridCtx=aGridCtx;
	}

	public CTermWinBlockTab.CTermWinGridCtx getGridCtx(){
		return pGridCtx;
	}

	public CTermProfileMenu getMenuFather(){
		return pMenuFather;
	}

	public CTermProfileMenu getProfileMenu(int aLine){
		// Lines are numbered from 1, so line 1 is pMenus entry 0. Out of range lines give null.
		if ((aLine>=1)&&(aLine<=pMenus.size())){
			return pMenus.get(aLine-1);
		}
		return null;
	}

	public int getProfileMenuLine(CTermProfileMenu aMenu){
		//Line number from 1 when we deal with keyboard order to execute
		int wFound=-1;
		if (aMenu!=null){
			// Loops over the grid rows while reading pMenus, which relies on both having the same
			// size as built by load. Menus are matched by NAM.
			for(int wI=0;(wI<getNbDataRows()) && (wFound==-1);wI++){
				if (pMenus.get(wI).getNAM().equals(aMenu.getNAM())){
					wFound=wI;					
				}
			}
		}
		// A null or unknown menu gives line 1. A match at entry 2 gives line 3.
		return (wFound==-1) ? 1 : wFound+1;	//Default is first menu line
	}

	public boolean isV4(){
		return false;	//V5 by default
	}

	public static CTermWinGridProfile newInstanceLevel0(CTermWinBlockTab aBlock) throws Exception{
		ITermTrace wTracer=aBlock.getCtx().getTrace();
		boolean wTraceOn=(wTracer!=null) && wTracer.traceOn();
		CXDomUtils wDom=null;
		String wVers=null;
		CTermX3ClientCtx wAdxCtx=aBlock.getCtx().getX3Manager().getIxvodexContext();
		
		if (wTraceOn){
			wTracer.traceBeginStep("Load profile - Level 0");
			wTracer.traceWrite("Profile="+wAdxCtx.getX3Profil()+" - Lang="+wAdxCtx.getLanguage());
		}
		if (wAdxCtx.hasX3Profile()){
			// An empty name asks for the level 0 profile document. wDom stays null without a
			// profile, and the subclasses then return a null root.
			wDom=aBlock.getCtx().getX3Manager().getUserProfile("");
			Element wRoot=wDom.getRootElmt();
			if (wRoot!=null){
				wVers= wRoot.getAttribute(CTermWinGridProfile.ATTR_VERSION);
			}
		}else{
			if (wTraceOn){wTracer.traceWrite("No X3 profile");}
		}
		// A missing or blank VER is treated as version 4; any other value selects the V5 grid.
		wVers=((wVers==null) || (wVers.trim().length()==0)) ? VAL_VERS_4 : wVers;
		if (wTraceOn){
			wTracer.traceWrite("Profile menu version["+wVers+"]");
			wTracer.traceEndStep();
		}
		if (wVers.equals(VAL_VERS_4)){
			return new CTermWinGridProfileV4(aBlock,wDom);
		}else{
			return new CTermWinGridProfileV5(aBlock,wDom);
		}
	}
}//end class
