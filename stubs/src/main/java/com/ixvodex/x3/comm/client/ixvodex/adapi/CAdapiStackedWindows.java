// Stand-in for the maker's X3 client library: a list of windows of a reply.
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.util.ITraverser;

import java.util.ArrayList;

/** Windows of a reply (pushed, popped or with data). */
public class CAdapiStackedWindows extends ArrayList<CAdapiStackedWindow> {

  private static final long serialVersionUID = 1L;

  /** The window of this id, null if none */
  public CAdapiStackedWindow getById(String aId) {
    for (CAdapiStackedWindow xWin : this)
      if (xWin.getId().equals(aId)) return xWin;
    return null;
  }

  /**
   * Visits every entity parent first: window, its screens, for each screen its blocks, for each block
   * its fields, then its rows each followed by its cells. Stops when the traverser returns true.
   */
  public void traverseAll(ITraverser aTraverser) {
    int[] wIdx = {0};
    for (CAdapiStackedWindow xWin : this) {
      if (visit(aTraverser, xWin, wIdx)) return;
      for (CAdapiScreen xScr : xWin.getScreens()) {
        if (visit(aTraverser, xScr, wIdx)) return;
        for (CAdapiDataSrc xBloc : xScr.getBlocks()) {
          if (visit(aTraverser, xBloc, wIdx)) return;
          for (CAdapiVariable xVar : xBloc.getVars())
            if (visit(aTraverser, xVar, wIdx)) return;
          for (CAdapiDataSrcLine xRow : xBloc.getRows()) {
            if (visit(aTraverser, xRow, wIdx)) return;
            for (CAdapiVariable xVar : xRow.getVars())
              if (visit(aTraverser, xVar, wIdx)) return;
          }
        }
      }
    }
  }

  private static boolean visit(ITraverser aTraverser, Object aValue, int[] aIdx) {
    return aTraverser.doWhenTraverse(aValue, aIdx[0]++, ITraverser.When.ITEM);
  }
}
