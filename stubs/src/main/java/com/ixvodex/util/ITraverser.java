// Stand-in for the maker's util library: a visitor called on each element of a traversal.
package com.ixvodex.util;

public interface ITraverser {
  /** Where the traversal stands when the visitor is called: on an item. */
  enum When {
    ITEM
  }

  /** Returns true to stop the traversal. */
  boolean doWhenTraverse(Object aValue, int aIdx, When aWhen);
}
