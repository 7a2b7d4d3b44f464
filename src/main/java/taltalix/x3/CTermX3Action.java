/*
 * Represents one action sent to X3 as a list of parameters: each constructor puts the action id as
 * an Integer at index 0 and result data at index 1. Some factories append a CStructIst at index 2.
 * The static factories choose the id constant, then either pass the result string through
 * checkResu or fix it to "0^". toString renders every slot for tracing, and subclasses override
 * isMsgBoxReply to mark message-box replies.
 */
package taltalix.x3;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructIstDatas;
import com.ixvodex.x3.comm.protocol.EFormatKind;

import java.util.ArrayList;

public class CTermX3Action extends ArrayList<Object>
{
	private static final long serialVersionUID = 35925568775982064L;

	public static final int X3ACT_NONE = -1;
	public static final int X3ACT_FIELD_NEXT = 1025;
	public static final int X3ACT_FIELD_PREV = 1055;
	public static final int X3ACT_LIST_PAGE_UP = 1072;
	public static final int X3ACT_LIST_PAGE_DOWN = 1073;
	public static final int X3ACT_SCREEN_VALIDATE = 1028;
	public static final int X3ACT_SELECT_F12 = 1026;
	public static final int X3ACT_SELECT_QUICK = 1069;
	public static final int X3ACT_SELECT_LINE = 1052;
	public static final int X3ACT_CLOSE_WINDOW = 1031;
	public static final int X3ACT_SETFOCUSFIELD = 1044;
	public static final int X3ACT_SETFOCUSGRID = 1045;
	public static final int X3ACT_CANCEL_ACTION = 1058;

	/**
	 * Parses aResuStr into result data using the CTracerNull instance and the SHOW format, then
	 * delegates to the main constructor.
	 */
	public CTermX3Action(int aId, String aResuStr)
	{
		this(aId, CStructIstDatas.buildEditedIstDatas(CTracerNull.getInstance(), aResuStr, EFormatKind.SHOW));
	}
	
	/**
	 * Fills index 1 with getIstDatasNull() rather than leaving it absent, so the id/data layout
	 * the getters rely on is kept.
	 */
	public CTermX3Action(int aId)
	{
		this(aId, CStructIstDatas.getIstDatasNull());
	}

	public CTermX3Action(int aId, CStructIstDatas aIstDatas)
	{
		// Order matters: the getters read the id by index 0 and the data by index 1, and factories
		// append extra parameters after both.
		super();
		add(Integer.valueOf(aId));
		add(aIstDatas);
	}

	public Integer getId()
	{
		// Returns null instead of casting blindly when index 0 holds something other than an
		// Integer.
		Object wId = get(0);

		if (wId != null && wId instanceof Integer)
			return (Integer) wId;

		return null;
	}
	public String getIdStr()
	{
		// Same check as getId, but yields "" so callers can concatenate without a null test.
		Object wId = get(0);

		if (wId != null && wId instanceof Integer)
			return wId.toString();

		return "";
	}
	public String getResuStr()
	{
		// The text comes from the toString of the CStructIstDatas at index 1; any other content
		// yields "".
		Object wDatas = get(1);

		if (wDatas != null && wDatas instanceof CStructIstDatas)
			return wDatas.toString();

		return "";
	}
	
	/**
	 * Plain actions are not message-box replies; CTermX3ActionMsgbox overrides this to return
	 * true.
	 */
	public boolean isMsgBoxReply()
	{
		return false;
	}
	
	public String toString()
	{
		// Example: id 1025 plus data D gives "P[1]='1025' - P[2]='D'"; CStructIst slots print
		// their alphanumeric coding and null slots print NULL.
		int wMax = size();
		StringBuilder wTmp = new StringBuilder();
		for (int i = 0; i < wMax; i++)
		{
			// Each entry starts with "P[", so the builder is empty only before the first entry;
			// this puts " - " between entries only.
			if (wTmp.length() != 0)
				wTmp.append(" - ");
			wTmp.append("P[").append(i + 1).append("]='");

			Object wParam = get(i);

			if (wParam == null)
				wTmp.append("NULL");
			else if (wParam instanceof CStructIst)
				wTmp.append(((CStructIst) wParam).getAlphanumCodage());
			else
				wTmp.append(wParam.toString());
			wTmp.append("'");
		}
		return wTmp.toString();
	}

	// static
	static private String checkResu(String aResu)
	{
		// Null or empty result strings become "0^", the same value the fixed-result factories
		// pass.
		return aResu == null || aResu.length() == 0 ? "0^" : aResu;
	}

	static public CTermX3Action getActNextField(String aResu)
	{
		return new CTermX3Action(X3ACT_FIELD_NEXT, checkResu(aResu));
	}

	static public CTermX3Action getActPrevField(String aResu)
	{
		return new CTermX3Action(X3ACT_FIELD_PREV, checkResu(aResu));
	}

	static public CTermX3Action getActValidateScreen(String aResu)
	{
		return new CTermX3Action(X3ACT_SCREEN_VALIDATE, checkResu(aResu));
	}

	/**
	 * Line selection sends the fixed "0^" result and appends the target CStructIst as the third
	 * parameter.
	 */
	static public CTermX3Action getActSelectLine(CStructIst aIst)
	{
		CTermX3Action wX3Act = new CTermX3Action(X3ACT_SELECT_LINE, "0^");
		wX3Act.add(aIst);
		return wX3Act;
	}
	static public CTermX3Action getActQuickSelect(CStructIst aIst)
	{
		CTermX3Action wX3Act = new CTermX3Action(X3ACT_SELECT_QUICK, "0^");
		wX3Act.add(aIst);
		return wX3Act;
	}
	
	static public CTermX3Action getActCloseWindow()
	{
		return new CTermX3Action(X3ACT_CLOSE_WINDOW, "0^");
	}

	/**
	 * Unlike the next, previous and validate factories, aResu is passed unchanged, so a null or
	 * empty string reaches buildEditedIstDatas as is.
	 */
	static public CTermX3Action getActClickField(String aResu, CStructIst aIst)
	{
		CTermX3Action wX3Act = new CTermX3Action(X3ACT_SETFOCUSFIELD, aResu);
		wX3Act.add(aIst);
		return wX3Act;
	}

	static public CTermX3Action getActClickTable(String aResu, CStructIst aIst)
	{
		CTermX3Action wX3Act = new CTermX3Action(X3ACT_SETFOCUSGRID, aResu);
		wX3Act.add(aIst);
		return wX3Act;
	}
	static public CTermX3Action getActCancelAction()
	{
		return new CTermX3Action(X3ACT_CANCEL_ACTION, "0^");
	}

	/**
	 * Page up and page down both carry "0^" plus the list CStructIst as the third parameter.
	 */
	static public CTermX3Action getActPageUp(CStructIst aIst)
	{
		CTermX3Action wX3Act = new CTermX3Action(X3ACT_LIST_PAGE_UP, "0^");
		wX3Act.add(aIst);
		return wX3Act;

	}
	static public CTermX3Action getActPageDown(CStructIst aIst)
	{
		CTermX3Action wX3Act = new CTermX3Action(X3ACT_LIST_PAGE_DOWN, "0^");
		wX3Act.add(aIst);
		return wX3Act;
	}

}
