// Stand-in for the maker's logging library: activity lines in rotating files through java.util.logging.
package com.ixvodex.util.logging;

import com.ixvodex.util.CException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Lines "date;INFO|ERROR;id;text" in files named by a FileHandler pattern (%g = generation), each
 * at most aLimit bytes, aCount files. One logger per file pattern in the process.
 */
public class CActivityLoggerBasic implements IActivityLogger {
  private static final Map<String, CActivityLoggerBasic> sLoggers = new HashMap<>();

  private final Logger pLogger;
  private final int pLevel;

  private CActivityLoggerBasic(String aFilePattern, int aLevel, int aLimit, int aCount) throws IOException {
    pLevel = aLevel;
    //  Anonymous: the JDK's shutdown hook closes the handlers of named loggers only, and a
    //  container may still log while its own hook stops the server
    pLogger = Logger.getAnonymousLogger();
    pLogger.setUseParentHandlers(false);
    FileHandler wHandler = new FileHandler(aFilePattern, aLimit, aCount, true);
    wHandler.setEncoding("UTF-8");
    wHandler.setFormatter(new Formatter() {
      @Override
      public String format(LogRecord aRecord) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(aRecord.getMillis())) + ';' + aRecord.getMessage()
            + System.lineSeparator();
      }
    });
    pLogger.addHandler(wHandler);
  }

  public static synchronized IActivityLogger newLogger(String aName, String aFilePattern, int aLevel, int aLimit, int aCount)
      throws IOException {
    CActivityLoggerBasic wLogger = sLoggers.get(aFilePattern);
    if (wLogger == null) {
      wLogger = new CActivityLoggerBasic(aFilePattern, aLevel, aLimit, aCount);
      sLoggers.put(aFilePattern, wLogger);
    }
    return wLogger;
  }

  @Override
  public void logInfo(Object aSource, String aId, String aLine) {
    if (pLevel == ALL) {
      pLogger.log(Level.INFO, "INFO;" + aId + ';' + aLine);
    }
  }

  @Override
  public void logError(Object aSource, String aId, String aLine) {
    pLogger.log(Level.SEVERE, "ERROR;" + aId + ';' + aLine);
  }

  @Override
  public void logError(Object aSource, String aId, String aLine, Throwable aThrowable) {
    logError(aSource, aId, aLine + ';' + CException.eInString(aThrowable).replace('\n', ' '));
  }
}
