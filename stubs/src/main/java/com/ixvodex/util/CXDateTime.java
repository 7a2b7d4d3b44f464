// Stand-in for the maker's util library: date and time strings.
package com.ixvodex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CXDateTime {
  private CXDateTime() {
  }

  /** Date of the time stamp: yyyyMMdd. */
  public static String time2StrAAAAMMJJ(long aTime) {
    return new SimpleDateFormat("yyyyMMdd").format(new Date(aTime));
  }

  /** Current date, day first, with the separator given: dd/MM/yyyy. */
  public static String time2StrJJMMAAAA(char aSep) {
    return new SimpleDateFormat("dd'" + aSep + "'MM'" + aSep + "'yyyy").format(new Date());
  }

  /** Current time with the separator given: HH:mm:ss. */
  public static String time2StrHHMMSS(char aSep) {
    return new SimpleDateFormat("HH'" + aSep + "'mm'" + aSep + "'ss").format(new Date());
  }
}
