// Stand-in for the maker's X3 client library: controller of a left list loaded in chunks.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3.comm.protocol.CStructIst;

/** Called around a left list loaded in chunks: start, before each further chunk, stop. */
public interface IAdapiLeftListControler {
  void startLoading(CStructIst aLeftListIst);
  boolean mustLoadingContinue(CStructIst aLeftListIst);
  void stopLoading(CStructIst aLeftListIst);
}
