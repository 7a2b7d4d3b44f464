// Stand-in for the maker's X3 client library: the kinds of entities of a reply.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

/** Kind of an X3 entity, parent first: window, screen, block, row, field. */
public enum CAdapiEntityTyp {
  WINDOW, SCREEN, BLOC, ROW, FIELD
}
