// Stand-in for the maker's util library: a text file written line by line (UTF-8).
package com.ixvodex.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class CXFileText extends CXFile {
  private static final long serialVersionUID = 1L;

  private transient BufferedWriter pWriter = null;

  public CXFileText(String aPath) {
    super(aPath);
  }

  public CXFileText(File aParent, String aName) {
    super(aParent, aName);
  }

  /** Opens for writing at the end of the file (created if needed). */
  public synchronized void openWrite() throws IOException {
    close();
    pWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this, true), StandardCharsets.UTF_8));
  }

  /** Writes the line and a line end, then flushes. */
  public synchronized void writeLine(String aLine) throws IOException {
    if (pWriter == null) {
      throw new IOException("File not opened [" + getAbsolutePath() + "]");
    }
    pWriter.write(aLine);
    pWriter.newLine();
    pWriter.flush();
  }

  public synchronized void close() throws IOException {
    if (pWriter != null) {
      BufferedWriter wWriter = pWriter;
      pWriter = null;
      wWriter.close();
    }
  }
}
