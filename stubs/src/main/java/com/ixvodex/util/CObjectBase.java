// Stand-in for the maker's util library: base object with tracer, formatted log, id and descriptions.
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

/** Never hands out a null tracer or logger: a missing one is replaced by a do-nothing or stderr one. */
public class CObjectBase implements ITraceDescriber {
  private static final IFormatedLog sLogStdErr = new CFormatedLog("NOLOG", null);

  private final ITracer pTracer;
  private IFormatedLog pLogger;
  private final String pId;
  private final long pTimeCreated = System.currentTimeMillis();

  public CObjectBase(ITracer aTracer, IFormatedLog aLogger, String aId) {
    pTracer = aTracer == null ? CTracerNull.getInstance() : aTracer;
    pLogger = aLogger;
    pId = aId;
  }

  /** Tracer and logger come from the father. */
  public CObjectBase(CObjectBase aFather, String aId) {
    this(aFather == null ? null : aFather.getTracer(), aFather == null ? null : aFather.pLogger, aId);
  }

  public ITracer getTracer() {
    return pTracer;
  }

  public IFormatedLog getLogger() {
    return pLogger == null ? sLogStdErr : pLogger;
  }

  public void setLogger(IFormatedLog aLogger) {
    pLogger = aLogger;
  }

  public String getId() {
    return pId;
  }

  /** Milliseconds since creation. */
  public long getDuration() {
    return System.currentTimeMillis() - pTimeCreated;
  }

  /** Null: nothing in the project sets resources on this base. */
  public Object getResources() {
    return null;
  }

  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, "Class", getClass().getSimpleName());
    CStringFacilities.addInStringDescr(aSB, "Id", pId);
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr("Class", new String[] {getClass().getSimpleName()});
    aTB.appendDescr("Id", new String[] {pId});
    return aTB;
  }

  public String toStringDescr() {
    return addDescrInSB(new StringBuilder()).toString();
  }
}
