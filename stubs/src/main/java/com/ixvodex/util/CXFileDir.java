// Stand-in for the maker's util library: a directory path.
package com.ixvodex.util;

import java.io.File;
import java.io.IOException;

public class CXFileDir extends CXFile {
  private static final long serialVersionUID = 1L;

  public CXFileDir(String aPath) {
    super(aPath);
  }

  public CXFileDir(String aParent, String aName) {
    super(aParent, aName);
  }

  public CXFileDir(File aParent, String aName) {
    super(aParent, aName);
  }

  /** Creates the directory and its missing parents. */
  public void createHierarchy() throws IOException {
    if (!isDirectory() && !mkdirs()) {
      throw new IOException("Can't create directory [" + getAbsolutePath() + "]");
    }
  }
}
