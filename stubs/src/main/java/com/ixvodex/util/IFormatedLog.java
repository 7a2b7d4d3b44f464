// Stand-in for the maker's util library: a log of timestamped lines.
package com.ixvodex.util;

public interface IFormatedLog {
  void logLine(Object aSource, String aLine);

  void logLine(Object aSource, String aLine, Throwable aThrowable);

  void logErr(Object aSource, String aLine, Throwable aThrowable);

  void logErr(Object aSource, String aLine, String aDetail);
}
