// Stand-in for the maker's util library: timestamped lines appended to a log file in a directory.
package com.ixvodex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Writes to <dir>/<name>.log; with a null directory, to the standard error. */
public class CFormatedLog implements IFormatedLog {
  private final String pName;
  private final File pFile;

  public CFormatedLog(String aName, String aDirPath) {
    pName = aName;
    pFile = aDirPath == null ? null : new File(aDirPath, aName + ".log");
  }

  @Override
  public void logLine(Object aSource, String aLine) {
    write("INFO", aSource, aLine, null);
  }

  @Override
  public void logLine(Object aSource, String aLine, Throwable aThrowable) {
    write("INFO", aSource, aLine, CException.eStackInString(aThrowable, '\n'));
  }

  @Override
  public void logErr(Object aSource, String aLine, Throwable aThrowable) {
    write("ERROR", aSource, aLine, CException.eStackInString(aThrowable, '\n'));
  }

  @Override
  public void logErr(Object aSource, String aLine, String aDetail) {
    write("ERROR", aSource, aLine, aDetail);
  }

  private synchronized void write(String aKind, Object aSource, String aLine, String aDetail) {
    String wSrc = aSource == null ? "" : aSource.getClass().getSimpleName();
    String wText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + ' ' + aKind + " [" + pName + "] "
        + wSrc + ": " + aLine + (aDetail == null ? "" : " - " + aDetail) + System.lineSeparator();
    if (pFile == null) {
      System.err.print(wText);
      return;
    }
    try (Writer wW = new OutputStreamWriter(new FileOutputStream(pFile, true), StandardCharsets.UTF_8)) {
      wW.write(wText);
    } catch (IOException e) {
      System.err.print(wText);
    }
  }
}
