// Stand-in for the maker's util library: a UTF-8 text file read whole.
package com.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CXFileUtf8 extends CXFileText {
  private static final long serialVersionUID = 1L;

  public CXFileUtf8(File aParent, String aName) {
    super(aParent, aName);
  }

  public String readAll() throws IOException {
    return new String(Files.readAllBytes(toPath()), StandardCharsets.UTF_8);
  }
}
