// Stand-in for the maker's X3 client library: the button groups of a reply.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.util.ITraverser;

import java.util.ArrayList;

/** The button groups of a reply (one per reply in the stand-in). */
public class CAdapiButtonsGroups extends ArrayList<CAdapiButtonsGroup> {

  private static final long serialVersionUID = 1L;

  /** Visits each group until the traverser returns true */
  public void traverseChilds(ITraverser aTraverser) {
    for (int xIdx = 0; xIdx < size(); xIdx++)
      if (aTraverser.doWhenTraverse(get(xIdx), xIdx, ITraverser.When.ITEM)) return;
  }
}
