// Stand-in for the maker's trace client library: an object that describes itself in a trace buffer.
package com.ixvodex.tracecli;

public interface ITraceDescriber {
  CTraceBuffer addDescrInTB(CTraceBuffer aTB);
}
