// Stand-in for the maker's logging library: the activity log (one line per event).
package com.ixvodex.util.logging;

public interface IActivityLogger {
  /** Level writing information and error lines. */
  int ALL = 0;

  void logInfo(Object aSource, String aId, String aLine);

  void logError(Object aSource, String aId, String aLine);

  void logError(Object aSource, String aId, String aLine, Throwable aThrowable);
}
