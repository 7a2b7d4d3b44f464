// Stand-in for the maker's util library: an ArrayList kept sorted by a comparator.
package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Comparator;

/** add inserts at the sorted place, after the equal elements. */
public class CXSortList<E> extends ArrayList<E> {
  private static final long serialVersionUID = 1L;

  private final transient Comparator<? super E> pComparator;

  public CXSortList(Comparator<? super E> aComparator) {
    pComparator = aComparator;
  }

  @Override
  public boolean add(E aElmt) {
    int wIdx = size();
    while (wIdx > 0 && pComparator.compare(get(wIdx - 1), aElmt) > 0) {
      wIdx--;
    }
    super.add(wIdx, aElmt);
    return true;
  }
}
