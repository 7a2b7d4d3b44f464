/*
 * An input field whose value is chosen from one of the window's local menus: pCurrentIndex selects
 * an item, the field text shows that item's label, and getValue returns its key. loadInitObject
 * must run first because it fetches the menu; until then setValue only traces an error. Up and
 * down arrows cycle through the items with wrap-around, left and right scroll the label and leave
 * the field when it cannot scroll further, and backspace always moves to the previous field.
 * NO_VALUE marks no selection and shows empty text.
 */
package taltalix.win.fields;

import java.util.ArrayList;

import org.w3c.dom.Element;

import taltalix.events.CTermEventWin;
import taltalix.win.windows.CTermWinMnuLocal;
import taltalix.win.windows.CTermWindow;

public class CTermWinFieldMNU extends CTermWinField
{
	/**
	 * A sentinel that setCurrentIndex handles apart from its wrap-around logic.
	 */
	private static final int NO_VALUE = -99999 ;

	private int pCurrentIndex = NO_VALUE ;

	private CTermWinMnuLocal pMenuLocal = null;

	public CTermWinFieldMNU(CTermWindow aCreator, Element aElmt) throws Exception
	{
		super(aCreator, aElmt, false, ' ');
	}

	@Override
	public void loadInitObject() throws Exception
	{
		super.loadInitObject();
		pMenuLocal = getWindow().getMenuLocal(getAttribute("MNU"));
		// Reapplies the current index now that the menu exists, so the text matches it; SZ then
		// grows to fit the longest label.
		setCurrentIndex(pCurrentIndex); // Index par défaut
		if (pMenuLocal.getLabelMaxLength() > getMaxChars())
		    setSZ(pMenuLocal.getLabelMaxLength());
	}

	@Override
	public void clearValue()
	{
		// Selects the first item rather than leaving the field empty.
		setCurrentIndex(0);
	}

	@Override
	protected boolean selectionAllowed() throws Exception
	{
		return false;
	}

	@Override
	public void setValue(String aValue)
	{
		if (pMenuLocal == null)
		{
		    if (traceOn()) traceWrite("setValue error - Menu local not initialized - NAM[" + getNAM() + "] - MENU[" + getAttribute("MNU") + "]");
		}
		else
		{
	        // Null or empty input becomes -1, and any negative index ends as NO_VALUE rather than
	        // wrapping to the last item.
	        int idx = ( aValue == null || aValue.length() == 0 ? -1 : pMenuLocal.getIndex(aValue) );
	        if (traceOn()) traceWrite("Set value=" + aValue + "- idx=" + idx);
	        setCurrentIndex(idx >= 0 ? idx : NO_VALUE);
		}
	}

	@Override
	public String getValue()
	{
		return(getKeyStr());
	}

	@Override
	protected void x3ReplySetValue(String aValue) throws Exception
	{
		try
		{
			setValue(aValue);
		}
		catch (NumberFormatException e)
		{
			errPostMsg("Menu local[" + (pMenuLocal == null ? "" : pMenuLocal.getId()) + "] - Numeric X3 value expected - Value[" + aValue + "]");
		}
		catch (Exception e)
		{
			errPostMsg("Menu local[" + (pMenuLocal == null ? "" : pMenuLocal.getId()) + "] - Bad X3 value - Value[" + aValue + "] - [" + e.getMessage() + "]");
		}
	}

	@Override
	public void x3ReplyDesabledChoices(ArrayList<Integer> aListIdx)
	{
		super.x3ReplyDesabledChoices(aListIdx);
		// Remembers the selected item's value and applies the disabled list to a clone, not to the
		// menu object fetched from the window. It then reselects by value, so the index follows
		// that item in the changed list.
		String curValue = pMenuLocal.getItemValueSafe(pCurrentIndex);
		pMenuLocal = pMenuLocal.clone();
		pMenuLocal.x3ReplyDesabledChoices(aListIdx);
		setValue(curValue);
	}

	@Override
	protected boolean formaterApply()
	{
		return false;
	}

	public String getKeyStr()
	{
		try
		{
			// Any exception, including a null menu before loadInitObject, yields an empty key.
			return(pMenuLocal.getItemValue(pCurrentIndex));
		}
		catch (Exception e)
		{
			return("");
		}
	}

	public int getKeyInt()
	{
		// An empty key makes Integer.parseInt throw NumberFormatException.
		return(Integer.parseInt(getKeyStr()));
	}

	public String getLabel()
	{
		try
		{
			return(pMenuLocal.getItemLabel(pCurrentIndex));
		}
		catch (Exception e)
		{
			return("");
		}
	}

	private void setCurrentIndex(int aIndex)
	{
		if (aIndex == NO_VALUE)
		{
			pCurrentIndex = aIndex;
			super.setValue("") ;

		}
		else
		{
			// Out-of-range indexes wrap: with 3 items, 3 becomes 0 and -1 becomes 2. NO_VALUE - 1
			// and NO_VALUE + 1 are both negative, so either arrow from no selection lands on the
			// last item. An empty menu still gives index 0.
			int wMaxIndex = max(pMenuLocal.getNbItems() - 1, 0);
			if (aIndex > wMaxIndex)
				pCurrentIndex = 0;
			else if (aIndex < 0)
				pCurrentIndex = wMaxIndex;
			else
				pCurrentIndex = aIndex;
			super.setValue(getLabel()) ;
		}
		// Every change of selection also resets the horizontal scroll to the start of the label.
		setFirstCharIdx(0);
	}

	public void scrollHoriz(int aOffset) throws Exception
	{
		if (hasScrollHoriz())
		{
			int wNbChars = getContent().getNbChars() ;
			// Clamps the new first index between 0 and the last character. A move left is always
			// accepted, but a move right stops at getLastFirstIdx, where the label's tail already
			// fills getScreenCells(). For example, ten one-cell characters in 6 cells stop at
			// index 4.
			int wFirstIdx = max(min(getFirstCharIdx() + aOffset, wNbChars - 1), 0);
			if (wFirstIdx <= 0)
				setFirstCharIdx(0);
            else if (aOffset < 0)
				setFirstCharIdx(wFirstIdx) ;
			else
			{
				int wLastFirstIdx = getContent().getLastFirstIdx(getScreenCells()) ;
				if (wFirstIdx <= wLastFirstIdx)
					setFirstCharIdx(wFirstIdx) ;
			}
		}
	}

	@Override
	public boolean processEvent(CTermEventWin aEvent) throws Exception
	{
        if (traceOn())
        {
            traceBeginStep("Process event - LocalMenu [" + getNAM() + "]");
            traceWrite("IndexBefore=" + pCurrentIndex);
        }
		boolean wProcessed = true ;
		if (aEvent.isKey())
		{
		    boolean wGotoNextField = false;
		    boolean wGotoPrevField = false;
		    switch (aEvent.getFirstParamInt())
		    {
		        case CTermEventWin.KEY_ARROW_UP:
		            onArrowUp(aEvent);
		            break;
                case CTermEventWin.KEY_ARROW_DOWN:
                    onArrowDown(aEvent);
                    break;
                case CTermEventWin.KEY_ARROW_LEFT:
                    wGotoPrevField = onArrowLeft(aEvent) ;
                    break;
                case CTermEventWin.KEY_ARROW_RIGHT:
                    wGotoNextField = onArrowRight(aEvent) ;
                    break;
                case CTermEventWin.KEY_BACKSPACE:
                    wGotoPrevField = onBackSpace(aEvent) ;
                    break;
                default:
                    wProcessed = false;
		    }
			// Any handled key marks the field modified, even when the index did not change; a key
			// left unhandled keeps an earlier change. The redraw comes before focus moves away.
			setModified(wProcessed || isModified());
			if (wProcessed)
			{
				redraw();
				if(wGotoNextField)
				    processGotoNextField();
                else if (wGotoPrevField)
                    processGotoPrevField();
			}
		}
		else wProcessed = aEvent.isInput();
		if (traceOn()) traceWrite("Processed=" + wProcessed);
        if (wProcessed && traceOn())  traceWrite("IndexAfter=" + pCurrentIndex);
        if (traceOn()) traceEndStep();
		return wProcessed;
	}

	@Override
	protected void onArrowUp(CTermEventWin aEvent) throws Exception
	{
		setCurrentIndex(pCurrentIndex - 1);
	}

	@Override
	protected void onArrowDown(CTermEventWin aEvent) throws Exception
	{
		setCurrentIndex(pCurrentIndex + 1);
	}

	@Override
	protected boolean onArrowLeft(CTermEventWin aEvent) throws Exception
	{
		// Returns true when the scroll position did not move, which processEvent turns into a move
		// to the previous field. The same happens when horizontal scrolling is off.
		int wFirstCharIdx = getFirstCharIdx();
		scrollHoriz(-1);
		return(wFirstCharIdx == getFirstCharIdx());
	}

    @Override
	protected boolean onArrowRight(CTermEventWin aEvent) throws Exception
	{
		int wFirstCharIdx = getFirstCharIdx();
		scrollHoriz(1);
		return(wFirstCharIdx == getFirstCharIdx());
	}

    @Override
    protected boolean onBackSpace(CTermEventWin aEvent) throws Exception
    {
        // Backspace never edits the label; it always sends focus to the previous field.
        return (true);
    }
}
