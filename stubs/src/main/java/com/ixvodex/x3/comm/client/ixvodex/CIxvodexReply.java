// Stand-in for the maker's X3 client library: the reply of a request, ok or failed.
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;

/** The reply of one request to X3: an ok or failed status with a message. */
public class CIxvodexReply {

  /** Error message, null while the reply is ok */
  private String pErrorMess = null;

  /** The tracer and the order id are not kept: nothing reads them */
  public CIxvodexReply(ITracer aTracer, int aOrderId) {
  }

  public boolean isOk() {return pErrorMess == null;}
  /** Error message, null if the reply is ok */
  public String getErrorMess() {return pErrorMess;}
  /** Marks the reply failed */
  public void setError(String aMess) {pErrorMess = aMess == null ? "" : aMess;}
}
