// Stand-in for the maker's communication library: told of each connection the daemon accepts.
package com.ixvodex.x3.comm.protocol;

/** Receives each accepted connection before it reads; an exception ends that connection. */
public interface IAcceptListner {
  void listenAcceptConn(CConnServer aConn) throws Exception;
}
