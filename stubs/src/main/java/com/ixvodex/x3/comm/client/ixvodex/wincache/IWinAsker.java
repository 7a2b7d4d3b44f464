// Stand-in for the maker's X3 client library: the party that asks X3 for a description.
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import org.w3c.dom.Document;

/** Asks X3 for a description (the X3 client). */
public interface IWinAsker {
  /**
   * @param aKind fens, fent, prof or sty
   * @return the description, never null
   * @throws Exception when X3 can't give it
   */
  Document askDescr(String aKind, String aId, String aLang, String aAppId) throws Exception;
}
