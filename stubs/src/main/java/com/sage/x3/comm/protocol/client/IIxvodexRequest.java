// Stand-in for the maker's X3 protocol library: a request to the X3 server.
package com.sage.x3.comm.protocol.client;

/** A request to the X3 server. */
public interface IIxvodexRequest {
}
