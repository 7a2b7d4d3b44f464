// Stand-in for the maker's util library: bytes to and from hexadecimal text.
package com.ixvodex.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class CBytesFacilities {
  private static final char[] HEXA = "0123456789ABCDEF".toCharArray();

  private CBytesFacilities() {
  }

  /** Two upper-case hexadecimal digits. */
  public static String byte2Hexa(byte aByte) {
    return new String(new char[] {HEXA[(aByte >> 4) & 0x0F], HEXA[aByte & 0x0F]});
  }

  /** Two hexadecimal digits per byte, no separator. */
  public static String byteBufferBin2Hexa(byte[] aBytes) {
    StringBuilder wSB = new StringBuilder();
    for (byte xByte : aBytes) {
      wSB.append(byte2Hexa(xByte));
    }
    return wSB.toString();
  }

  /**
   * ".xHH" or ".XHH" gives the byte 0xHH; any other character gives its UTF-8 bytes. A ".x" not
   * followed by two hexadecimal digits throws IllegalArgumentException.
   */
  public static byte[] hexaBufferToBytes(String aText) {
    ByteArrayOutputStream wOut = new ByteArrayOutputStream();
    int wI = 0;
    while (wI < aText.length()) {
      if (aText.charAt(wI) == '.' && wI + 1 < aText.length() && (aText.charAt(wI + 1) == 'x' || aText.charAt(wI + 1) == 'X')) {
        boolean wComplete = wI + 3 < aText.length();
        int wHigh = wComplete ? Character.digit(aText.charAt(wI + 2), 16) : -1;
        int wLow = wComplete ? Character.digit(aText.charAt(wI + 3), 16) : -1;
        if (wHigh < 0 || wLow < 0) {
          throw new IllegalArgumentException("Bad hexadecimal byte at index " + wI + " in [" + aText + "]");
        }
        wOut.write((wHigh << 4) | wLow);
        wI += 4;
      } else {
        int wCodePoint = aText.codePointAt(wI);
        byte[] wBytes = new String(Character.toChars(wCodePoint)).getBytes(StandardCharsets.UTF_8);
        wOut.write(wBytes, 0, wBytes.length);
        wI += Character.charCount(wCodePoint);
      }
    }
    return wOut.toByteArray();
  }
}
