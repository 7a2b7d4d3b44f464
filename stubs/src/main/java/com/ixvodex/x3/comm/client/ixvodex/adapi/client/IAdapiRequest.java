// Stand-in for the maker's X3 client library: a request in progress.
package com.ixvodex.x3.comm.client.ixvodex.adapi.client;

import com.sage.x3.comm.protocol.client.IIxvodexRequest;

/** A request in progress: logon and function 0, an action its id. */
public interface IAdapiRequest extends IIxvodexRequest {
  int getActionId();
}
