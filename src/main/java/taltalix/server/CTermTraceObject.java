/*
 * Builds one trace message in a reusable CTraceBuffer and hands it to an ITracer at a fixed level,
 * tagged with a fixed source object. Callers check open, begin with init, chain the append methods
 * and then call push, which sends the buffer and empties it.
 */
package taltalix.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

class CTermTraceObject {
	private final int pLevel;
	private final Object pObj;
	private final CTraceBuffer pTB = new CTraceBuffer();
	private ITracer pTracer = null;

	public CTermTraceObject(final Object aObj, final ITracer aTracer, final int aLevel){
		pObj = aObj;
		pTracer = aTracer;
		pLevel = aLevel;
	}

	public CTermTraceObject addDescrInTB(final ITraceDescriber aDescr) {
		aDescr.addDescrInTB(pTB);
		return this;
	}

	public CTermTraceObject append(final String aString){
		pTB.append(aString);
		return this;
	}

	public CTermTraceObject appendDescr(final String aLib, final boolean aValue){
		pTB.appendDescr(aLib, aValue);
		return this;
	}

	public CTermTraceObject appendDescr(final String aLib, final double aValue){
		pTB.appendDescr(aLib, aValue);
		return this;
	}

	public CTermTraceObject appendDescr(final String aLib, final int aValue){
		pTB.appendDescr(aLib, aValue);
		return this;
	}

	public CTermTraceObject appendDescr(final String aLib, final long aValue){
		pTB.appendDescr(aLib, aValue);
		return this;
	}

	public CTermTraceObject appendDescr(final String aLib, final String aValue){
		// Wraps the single string in a one-element array to use the buffer's array overload.
		pTB.appendDescr(aLib, new String[]{aValue});
		return this;
	}

	public CTermTraceObject appendDescr(final String aLib, final Throwable e){
		pTB.appendDescr(aLib, e);
		return this;
	}

	public CTermTraceObject init(final String aMethName){
		// Empties whatever is left from an earlier message, so each message starts with its method
		// name.
		pTB.delete();
		pTB.appendMethodName(aMethName);
		return this;
	}

	/**
	 * Returns false when no tracer was given or its level filter rejects pLevel. push uses pTracer
	 * without a null check, so callers guard it with open.
	 */
	public boolean open(){
		return pTracer != null && pTracer.traceLevelFilter(pLevel);
	}

	public void push(){
		pTracer.trace(pObj, pLevel, pTB);
		pTB.delete();
	}
}
