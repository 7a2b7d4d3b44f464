package taltalix.x3;

import com.ixvodex.util.CXDomUtils;

import java.util.HashMap;

import org.w3c.dom.Element;

import taltalix.common.CTermObject;

/**
 * Loader for X3 style sheets  
 */
public class CTermX3StyleManager extends CTermObject {

	
	private class CTermWinStyleSheet {
		private String pId          = null;
		private long   pTimeStampMs = 0;

		private CTermWinStyleSheet(String aId,long aTimeStampMs){
			pId = aId;
			pTimeStampMs = aTimeStampMs;
		}
		private String getID(){
			return pId;
		}
		private long getTimeStampMs(){
			return pTimeStampMs;
		}
		
	}
	/**
	 * HashTable of X3 styles 
	 */
	private HashMap<String, CTermX3Style>         pStyles      = new HashMap<String, CTermX3Style>();
	/**
	 * Records only sheets whose root was SHEET, with the time stamp they were loaded at, so
	 * unchanged sheets are not fetched again.
	 */
	private HashMap<String, CTermWinStyleSheet>   pStyleSheets = new HashMap<String, CTermWinStyleSheet>();

	/**
	 * X3 client Manager 
	 */
	private CTermX3Manager                        pX3Mgr = null;


	/**
	 * @param aX3Mgr
	 */
	public CTermX3StyleManager(CTermX3Manager aX3Mgr) {
		super(aX3Mgr,true);
		pX3Mgr = aX3Mgr;
	}

	/**
	 * @param aId
	 * @return the loaded style sheet, or null
	 */
	private CTermWinStyleSheet styleSheetGet(String aId){
		return pStyleSheets.get(aId);		
	}

	/**
	 * @param aId
	 * @param aTimeStampMs
	 * @return the registered style sheet
	 */
	private CTermWinStyleSheet styleSheetPut(String aId, long aTimeStampMs){
		CTermWinStyleSheet wSheet = new CTermWinStyleSheet(aId, aTimeStampMs);
		pStyleSheets.put(aId, wSheet);
		return wSheet;
	}

	/**
	 * @param aId
	 * @param aTimeStampMs
	 * @return true if the style sheet is unknown or its time stamp changed
	 */
	private boolean styleSheetNeedsReload(String aId, long aTimeStampMs){
		CTermWinStyleSheet wSheet= styleSheetGet(aId);
	    if (wSheet != null){
	    	// Any difference, older or newer, forces a reload.
	    	return wSheet.getTimeStampMs() != aTimeStampMs;
	    }
	    return true; 
	}

	/**
	 * Loads a style sheet from X3 server 
	 * @param aId Style sheet ID
	 * @param aTimeStampMs style sheet time stamp 
	 */
	public void styleSheetLoad(String aId, long aTimeStampMs) throws Exception{
		if (traceOn()){
			traceBeginStep("Load Style sheet");
		}
		// A reload never clears pStyles: styles dropped from a sheet remain, and a style with the
		// same name replaces the older one whatever sheet it came from.
		if (styleSheetNeedsReload(aId, aTimeStampMs))
		{
			CXDomUtils wDom = pX3Mgr.getStyleSheet(aId, aTimeStampMs);
			if (wDom != null) {
				int   wCpt  = 0;
				Element wRoot = wDom.getRootElmt();
				// A wrong root, like a null document, leaves the sheet unregistered, so the next
				// call tries to load it again.
				if (wRoot != null && wRoot.getNodeName().equals(CTermX3Style.TAG_SHEET)) {
					
					// Loop on styles 
					for (Element wElmt = CXDomUtils.getFirstChildElmt(wDom.getRootElmt());wElmt != null; wElmt = CXDomUtils.getFirstSiblingElmt(wElmt)){
						if (wElmt.getNodeName().equals(CTermX3Style.TAG_STYLE)){
							CTermX3Style wStyle = new CTermX3Style(wElmt); 
							if (wStyle.isValid()){
								if (traceOn()){
									traceWrite("Load style="+wStyle.getName());
								}
								pStyles.put(wStyle.getName(),wStyle);
								wCpt++;
							}else{
								if (traceOn()){
									traceWrite("Style not valid Name["+wStyle.getName()+"]");
								}
							}
						}
					}
					if (traceOn()){
						traceWrite(wCpt + " style(s) loaded");
					}
					// Registered even when no valid style was found, so an empty sheet is not
					// fetched again until its time stamp changes.
					styleSheetPut(aId,aTimeStampMs);
				}else{
					if (traceOn()){
						traceWrite("Style sheet ["+aId+"] - Bad root node");
					}
				}
			}else {
				if (traceOn()){
					traceWrite("Can't load style sheet");
				}
			}
		}else{
			if (traceOn()){
				traceWrite("StyleSheet don't need reload");
			}
		}
		if (traceOn()){
			traceEndStep();
		}
	}
	/** 
	 * Return style attribute 
	 * @param aName Style name 
	 * @return CTermStyle
	 */
public CTermX3Style getStyle(String aName){
	// Null when no loaded sheet defines this name; names are shared by all sheets, and the last
	// one loaded wins.
	CTermX3Style wStyle = pStyles.get(aName);
	if (traceOn()) {
		traceWrite("X3Style [" + aName + "] " + (wStyle == null ? "not found" : "found [" + wStyle.toString() + "]"));
	}
	return wStyle;
}
}
