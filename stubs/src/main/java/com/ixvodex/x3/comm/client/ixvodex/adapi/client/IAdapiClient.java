// Stand-in for the maker's X3 client library: what a reply tells of its client.
package com.ixvodex.x3.comm.client.ixvodex.adapi.client;

/** Client state read after each reply; the stand-in server never changes it. */
public interface IAdapiClient {
  boolean hasModifiedStatusBar();
  boolean hasModifiedMenus();
  boolean hasLogicalErrorMess();
}
