// Stand-in for the maker's communication library: told of the segments a connection reads.
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.x3.comm.util.CCommException;

/** Receives the segments read by a connection; true when it took the segment. */
public interface ISegmentListner {
  boolean listenSegment(CSegment aSegment) throws CCommException;

  String whichListnerAmI();
}
