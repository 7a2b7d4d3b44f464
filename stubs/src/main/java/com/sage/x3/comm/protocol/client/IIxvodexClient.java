// Stand-in for the maker's X3 protocol library: a client of the X3 server.
package com.sage.x3.comm.protocol.client;

/** A client of the X3 server. */
public interface IIxvodexClient {
  /** Kind of client (JULIET: terminal client) */
  enum ETypeClient {JULIET}
}
