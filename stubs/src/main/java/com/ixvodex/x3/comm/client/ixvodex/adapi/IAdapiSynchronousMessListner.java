// Stand-in for the maker's X3 client library: receiver of the messages shown during a request.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

/** Receives the synchronous messages (voice ...) as soon as they arrive, during the request. */
public interface IAdapiSynchronousMessListner {
  void showSynchronousMess(CAdapiMessage aMessage);
}
