/*
 * Holds a fixed array of display slots sized from configuration, where a slot index plus one is
 * its function key. Buttons whose BTX is reserved go to fixed slots at the end, and the others
 * take the first free slot up to pFirstStaticIdx. loadCalculPositions pads captions to one width
 * using the configured justification, fills empty slots with dummies, and appends every slot to
 * the group in order.
 */
package taltalix.win.windows;

import com.ixvodex.util.CXStringUtils;

import java.util.HashMap;

import taltalix.common.CTermConfig;
import taltalix.common.CTermObject;

public class CTermWinBtnList extends CTermObject
{
private static final int BTN_JUSTIF_LEFT      = 0;
private static final int BTN_JUSTIF_RIGHT     = 1;
private static final int BTN_JUSTIF_CENTER    = 2;

/**
 * A smaller configured count only posts an error; init still goes on.
 */
private static final int MIN_BUTTONS          = 4;

private CTermWinButton[] pBtnList = null;
/**
 * Reserved slot index by BTX; these buttons skip the first-free-slot search.
 */
private HashMap<String,Integer> pIdxByBTX = null;
private CTermWinBtnGroup pBtnGroup = null;
private  int pMaxButtons = 0;
/**
 * Last slot index that setFirst may fill.
 */
private  int pFirstStaticIdx = 0;
private  int pSizeButton = 0;
private  char pFillingChar;
private  int pJustif = 0;

	public CTermWinBtnList(CTermWinBtnGroup aBtnGroup) throws Exception
	{
		super(aBtnGroup);
		pBtnGroup = aBtnGroup;
		init();
	}
	private void init() throws Exception
	{
		//Number of buttons
		pMaxButtons = getConfig().getDispBtnMax();
		if(pMaxButtons <= 0)
			errPostMsg("Maximum number of window's buttons not found into configuration.");
		else if(pMaxButtons < MIN_BUTTONS)
			errPostMsg("Bad into configuration. Number of window's buttons must  be greater or equal than " + MIN_BUTTONS + ".");
		//Button size
		pSizeButton = (pBtnGroup.getWindow().getNbCols() - pMaxButtons + 1 ) / pMaxButtons;			
		pBtnList = new CTermWinButton[pMaxButtons];
		for(int i=0;i<pMaxButtons;i++)
			pBtnList[i] = null;
		//Others	
		pFillingChar = getConfig().getDispBtnFilling();
		String wJustif = getConfig().getDispBtnJustif();
		if(wJustif.equals(CTermConfig.JUSTIF_CENTER))
			pJustif = BTN_JUSTIF_CENTER;
		else if(wJustif.equals(CTermConfig.JUSTIF_RIGHT))
			pJustif = BTN_JUSTIF_RIGHT;
		else 
			pJustif = BTN_JUSTIF_LEFT;
		//Static buttons
		pIdxByBTX = new HashMap<String,Integer>();
		// With 10 slots on an X3 group, "SEL", "QUICK" and "X3PG" share slot 8 and "END" takes
		// slot 9, while setFirst may fill slots 0 through 8. Otherwise setFirst may fill slots 0
		// through 9.
		if(pBtnGroup.isX3())
		{
			pFirstStaticIdx=getMaxIdx()-1;
			pIdxByBTX.put("SEL",new Integer(pFirstStaticIdx));
			pIdxByBTX.put("QUICK",new Integer(pFirstStaticIdx));
			pIdxByBTX.put("X3PG",new Integer(pFirstStaticIdx));
		}
		else
			pFirstStaticIdx=getMaxIdx();
		pIdxByBTX.put("END",new Integer(getMaxIdx()));
	}	
	/**
	 * Returns 0 when there are no slots.
	 */
	public int getMaxIdx() { return max(pMaxButtons-1,0); }
	public int getMaxButtons() { return pMaxButtons; }
	private CTermWinButton set(int aIdx,CTermWinButton aBtn)
	{
		CTermWinButton wOld = null;
		// An out-of-range index changes nothing and returns null; a replaced occupant is detached.
		if(aIdx >= 0 && aIdx < pMaxButtons)
		{
			wOld = pBtnList[aIdx];
			pBtnList[aIdx] = aBtn;
			if(wOld != null)
				wOld.detach();
		}
		return wOld;
	}
	/**
	 * Add a new button. New button must be in the first free place. The end button 
	 * is always in the last place.
	 * @param aBtn new button.
	 */
	private boolean setFirst(CTermWinButton aBtn)
	{
		if(aBtn != null)
		{
			// A button already in a slot keeps it
			if(indexOf(aBtn) != -1)
				return true;
			// The bound is inclusive, so the slot at pFirstStaticIdx can also be taken.
			for(int i=0;i<=pFirstStaticIdx;i++)
			{
				CTermWinButton wBtn = pBtnList[i];
				// A slot is reused when it is empty or holds a dummy.
				if((wBtn == null) || wBtn.isDummy())
				{
					set(i,aBtn);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Find button at aIdx; null if aIdx is out of range.
	 * @param aIdx button idx
	 */
	public CTermWinButton get(int aIdx)
	{
		return (aIdx >= 0 && aIdx < pMaxButtons)?pBtnList[aIdx]:null;	
	}
	public boolean add(CTermWinButton aBtn) throws Exception
	{
		// A static button overwrites whatever is in its slot, including a regular button placed
		// there earlier, and always succeeds; other buttons fail when every slot up to
		// pFirstStaticIdx holds a real button.
		int wIdx = getStaticBtnIdx(aBtn);
		if(wIdx != -1)
		{
			if(traceOn())
				traceWrite("Add static button  - ID=" + aBtn.getCAP() + " - Idx=" + wIdx);			
			set(wIdx,aBtn);
			return true;
		}
		else
		{
			if(traceOn())
				traceWrite("Add button - ID=" + aBtn.getCAP());			
			return setFirst(aBtn);
		}
	}
	/**
	 * @param aBtn button.
	 * @return static button idx; -1 if not find.
	 */
	private int getStaticBtnIdx(CTermWinButton aBtn)
	{
		// A button without a BTX is never static.
		if(aBtn.hasBTX())
		{
			Integer wIdx =  pIdxByBTX.get(aBtn.getBTX());
			return (wIdx != null)?wIdx.intValue():-1;
		}
		return -1;
	}
	public void remove(CTermWinButton aBtn)
	{
		if(aBtn != null)
		{
			int wIdx = indexOf(aBtn);
			if(wIdx != -1)
				set(wIdx,null);
		}		
	}
	public void removeAll()
	{
		// Dummies are removed too, so every slot ends up null.
		for(int i=0;i<pMaxButtons;i++)
			remove(pBtnList[i]);
	}
	public int indexOf(CTermWinButton aBtn)
	{
		for(int i=0;i<pMaxButtons;i++)
		{
			CTermWinButton wBtn = pBtnList[i];
			if((aBtn == null && wBtn == null) || (wBtn != null && wBtn.equals(aBtn)))
				return i;
		}		
		return -1;
	}
	public int functionKey(CTermWinButton aBtn)
	{
		for(int i=0;i<pMaxButtons;i++)
		{
			CTermWinButton wBtn = pBtnList[i];
			// Slot 0 gives key 1; a null aBtn matches the first empty slot.
			if((aBtn == null && wBtn == null) || (wBtn != null && wBtn.equals(aBtn)))
				return i + 1;
		}		
		return -1;
	}
	private CTermWinButton newDummyButton()
	{
		try
		{
			CTermWinButton wBtn = CTermWinButtonDummy.getDummyButton(pBtnGroup,pFillingChar,pSizeButton);
			wBtn.positionReset();
			return wBtn;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	public void loadCalculPositions() throws Exception
	{
		if(traceOn())
			toTrace();
		for(int i=0;i<pMaxButtons;i++)
		{
			String wCaption;
			CTermWinButton wBtn = pBtnList[i];
			if(wBtn == null)
			{
				//Add a buttton without label
				wBtn = newDummyButton();
				pBtnList[i] = wBtn;
			}
			else
			{
				wCaption = CXStringUtils.strFullTrim(wBtn.getCAP().toString());
				// Captions shorter than the width are padded; longer ones are kept as they are.
				if(pSizeButton > wCaption.length())
				{
					if(pJustif == BTN_JUSTIF_LEFT)
						wCaption = CXStringUtils.strAdjustLeft(wCaption,pSizeButton,' ');
					else if(pJustif == BTN_JUSTIF_RIGHT)
						wCaption = CXStringUtils.strAdjustRight(wCaption,pSizeButton,' ');
					else if(pJustif == BTN_JUSTIF_CENTER)
					{
						// For width 7 and "OK", 2 spaces go before it and 3 after, giving "  OK
						// ".
						String wBegin = CXStringUtils.strFromChar(' ',(pSizeButton-wCaption.length())/2);
						String wEnd = CXStringUtils.strFromChar(' ',pSizeButton - wCaption.length() - wBegin.length());
						wCaption = wBegin + wCaption + wEnd;
					}
				}
				wBtn.setCAP(wCaption);
			}
			wBtn.positionReset();
			wBtn.setAFL(pSizeButton);
			// Each button is detached so that all of them can be appended again in slot order
			// below.
			wBtn.detach();		
		}
		//Insert buttons
		for(int i=0;i<pMaxButtons;i++)
			pBtnGroup.appendChild(pBtnList[i]);
	}
	public void toTrace()
	{
		if(traceOn())
		{
			traceWrite("Buttons list - Max=" + pMaxButtons + " - Size=" + pSizeButton);
			for(int wIdx=0;wIdx<pMaxButtons;wIdx++)
			{
				CTermWinButton wBtn = pBtnList[wIdx];
				if(wBtn != null)
					traceWrite("Buttons[" + wIdx + "]=" + wBtn.getCAP() + " - NAC[" + wBtn.getNAC() + "]" + " - Enabled[" + wBtn.isEnabled() + "]");
				else
					traceWrite("Buttons[" + wIdx + "]=null");
			} // for
		} // if
	}
}
