// Stand-in for the maker's communication library: a segment of bytes read from or written to a connection.
package com.ixvodex.x3.comm.protocol;

/** Bytes of a connection; only flow segments (raw bytes) exist in this stand-in. */
public abstract class CSegment {
  private final byte[] pStream;

  protected CSegment(byte[] aStream) {
    pStream = aStream;
  }

  public byte[] getStream() {
    return pStream;
  }

  public abstract boolean isSegmentFlow();
}
