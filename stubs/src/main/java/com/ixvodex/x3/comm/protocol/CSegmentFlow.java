// Stand-in for the maker's communication library: a segment of raw bytes.
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;

/** Raw bytes of a connection, as read or to be written. */
public class CSegmentFlow extends CSegment {

  public CSegmentFlow(ITracer aTracer, byte[] aStream) {
    super(aStream);
  }

  @Override
  public boolean isSegmentFlow() {
    return true;
  }

  public int size() {
    return getStream().length;
  }
}
