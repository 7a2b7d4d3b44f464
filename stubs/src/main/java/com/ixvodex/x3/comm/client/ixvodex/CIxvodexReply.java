// Stand-in for the maker's X3 client library: the reply of a request, ok or failed.
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;

/** The reply of one request to X3: its order id and an ok or failed status with a message. */
public class CIxvodexReply {

  protected final ITracer pTracer;
  private final int pOrderId;
  /** Error message, null while the reply is ok */
  private String pErrorMess = null;

  public CIxvodexReply(ITracer aTracer, int aOrderId) {
    pTracer = aTracer;
    pOrderId = aOrderId;
  }

  public int getOrderId() {return pOrderId;}
  public boolean isOk() {return pErrorMess == null;}
  /** Error message, null if the reply is ok */
  public String getErrorMess() {return pErrorMess;}
  /** Marks the reply failed */
  public void setError(String aMess) {pErrorMess = aMess == null ? "" : aMess;}
}
