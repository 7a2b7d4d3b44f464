/*
 * Marks an action as a message-box reply: it keeps the parent's id/data layout, but isMsgBoxReply
 * returns true. getActMsgboxReply wraps the reply code in data sent under the field-next id.
 */
package taltalix.x3;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.protocol.CStructIstDatas;

public class CTermX3ActionMsgbox extends CTermX3Action
{
	private static final long serialVersionUID = -3327298480430142468L;

	public CTermX3ActionMsgbox(int aId, CStructIstDatas aIstDatas)
	{
		super(aId, aIstDatas);
	}
	public boolean isMsgBoxReply()
	{
		return true;
	}
	
	static public CTermX3Action getActMsgboxReply(int aReply)
	{
		CStructIstDatas wIstDatas = new CStructIstDatas(CTracerNull.getInstance(), 46, aReply);
		
		return new CTermX3ActionMsgbox(CTermX3Action.X3ACT_FIELD_NEXT, wIstDatas);
	}
}
