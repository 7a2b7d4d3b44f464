/*
 * Adapts a process step that can throw into the boolean traversal callback. The first exception is
 * stored, which stops the walk, and the caller rethrows it with checkException.
 */
package taltalix.x3;

import com.ixvodex.util.ITraverser;

import taltalix.common.CTermException;

public abstract class CTermX3ReplyTraverser implements ITraverser {
	private Exception pExcep = null;

	@Override
	public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen) {
		return doWhenTraverse(aValue, aIdx);
	}

	public boolean doWhenTraverse(Object aValue, int aIdx) {
		try {
			// Once an exception is stored, every later visit returns true at once.
			if (pExcep != null)
				return true;
			return (process(aValue) || (pExcep != null));
		} catch (Exception e) {
			pExcep = e;
			return true;
		}
	}

	public void assertNotNull(Object aObj) throws Exception {
		if (aObj == null)
			errPostMsg("NULL OBJECT");
	}

	public void errPostMsg(String aMsg) throws Exception {
		throw new CTermException(aMsg);
	}

	public void checkException() throws Exception {
		if (pExcep != null)
			throw pExcep;
	}

	public abstract boolean process(Object aValue) throws Exception;
}
