/*
 * Feeds CUtf8Listener one byte at a time and checks that read returns null until a character's
 * last byte, then that character's chars. A character outside the BMP comes back as two chars, a
 * surrogate pair. The second test shows that a broken sequence throws CTermException and drops the
 * bytes held so far.
 */
package taltalix.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import taltalix.common.CTermException;

/** UTF-8 decoding byte by byte, as the terminal listener reads a UTF-8 terminal. */
class CUtf8ListenerTest {

  @Test
  void decodesOneToFourByteCharacters() throws Exception {
    String wStr = "A\u00df\u6771\uD801\uDC00";
    CUtf8Listener wListener = new CUtf8Listener();
    StringBuilder wDecoded = new StringBuilder();
    for (byte xByte : wStr.getBytes(StandardCharsets.UTF_8)) {
      // Null while a character is incomplete, so only complete characters are appended.
      char[] wChars = wListener.read(xByte);
      if (wChars != null) wDecoded.append(wChars);
    }
    assertEquals(wStr, wDecoded.toString());
    //  Nothing until the last byte of a character
    assertNull(wListener.read((byte) 0xE6));
    assertNull(wListener.read((byte) 0x9D));
    assertArrayEquals(new char[] {'\u6771'}, wListener.read((byte) 0xB1));
  }

  @Test
  void badSequencesThrowAndReset() throws Exception {
    CUtf8Listener wListener = new CUtf8Listener();
    //  A lead byte followed by a plain byte, then a byte that can't start a character
    wListener.read((byte) 0xC3);
    // After C3 a continuation byte is due, so a plain ASCII byte throws.
    assertThrows(CTermException.class, () -> wListener.read((byte) 'A'));
    // The error reset the listener, so 0xA9 is taken as a first byte, which a continuation byte
    // can never be.
    assertThrows(CTermException.class, () -> wListener.read((byte) 0xA9));
    wListener.read((byte) 0xE6);
    // A new lead byte where a continuation is due throws as well.
    assertThrows(CTermException.class, () -> wListener.read((byte) 0xC3));
    //  The listener starts afresh after an error
    assertArrayEquals(new char[] {'A'}, wListener.read((byte) 'A'));
  }
}
