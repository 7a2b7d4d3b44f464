// Stand-in for the maker's util library: a file path.
package com.ixvodex.util;

import java.io.File;

public class CXFile extends File {
  private static final long serialVersionUID = 1L;

  public CXFile(String aPath) {
    super(aPath);
  }

  public CXFile(String aParent, String aName) {
    super(aParent, aName);
  }

  public CXFile(File aParent, String aName) {
    super(aParent, aName);
  }
}
