/*
 * Runs CTermUtf8Tester.main with System.out redirected into an in-memory stream and checks that
 * what it prints, trimmed, equals one fixed string of upper-case hex digits.
 */
package taltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The UTF-8 tester prints the UTF-8 bytes of its string in hex. */
class CTermUtf8TesterTest {

  @Test
  void printsHexOfItsString() throws Exception {
    ByteArrayOutputStream wOut = new ByteArrayOutputStream();
    PrintStream wOld = System.out;
    // Auto-flush is on and the stream writes UTF-8, so everything main prints is in wOut before
    // toString reads it back in the same encoding.
    System.setOut(new PrintStream(wOut, true, "UTF-8"));
    try {
      CTermUtf8Tester.main(new String[0]);
    } finally {
      // Restored in finally, so an exception from main does not leave later tests printing into
      // this buffer.
      System.setOut(wOld);
    }
    // trim drops surrounding whitespace, such as a line separator, so only the hex digits are
    // compared.
    assertEquals("41C39FE69DB1F0909080", wOut.toString("UTF-8").trim());
  }
}
