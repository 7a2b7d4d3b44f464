// Stand-in for the maker's X3 client library: the buttons of a window modified by a reply.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.util.ITraverser;

import java.util.ArrayList;

/** The buttons modified by a reply. */
public class CAdapiButtonsGroup extends ArrayList<CAdapiButton> {

  private static final long serialVersionUID = 1L;

  public boolean isModified() {return !isEmpty();}

  /** Visits each modified button until the traverser returns true */
  public void traverseModifiedButtons(ITraverser aTraverser) {
    for (int xIdx = 0; xIdx < size(); xIdx++)
      if (aTraverser.doWhenTraverse(get(xIdx), xIdx, ITraverser.When.ITEM)) return;
  }
}
