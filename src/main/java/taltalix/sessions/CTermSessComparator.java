/*
 * Sorts sessions by their id read as a long, so "2" precedes "10". An id that does not parse, null
 * included, becomes Long.MAX_VALUE, so it sorts after every numeric id and compares equal to other
 * such ids.
 */
package taltalix.sessions;

import java.util.Comparator;

/**
 * Order of the sessions in the session lists: numeric session id ascending ("2" before "10").
 */
public class CTermSessComparator<T extends CTermSessTerminal> implements Comparator<T> {

  @Override
  public int compare(T aSess1, T aSess2) {
    return Long.compare(idToNum(aSess1.getSessionId()), idToNum(aSess2.getSessionId()));
  }

  /**
   * Ids are numbers given in order of creation; any other id goes last.
   */
  private static long idToNum(String aId) {
    try {
      return Long.parseLong(aId);
    } catch (NumberFormatException e) {
      return Long.MAX_VALUE;
    }
  }
}
