/*
 * Console checks of UTF-8 and UTF-16 handling. main runs only testSurrogate through the static
 * instance pMain. The other protected tests exercise the byte-by-byte decoder CUtf8Listener, the
 * width measure in CCharUtils, and iteration over a surrogate pair. getChineseStr and
 * getSurrogateStr supply multi-byte and supplementary-plane sample text, and every result goes to
 * standard output through the toConsole overloads.
 */
package taltalix;

import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;

import taltalix.utils.CCharUtils;
import taltalix.utils.CMiscUtils;
import taltalix.utils.CUtf8Listener;

public class CTermUtf8Tester {

  private static CTermUtf8Tester pMain = new CTermUtf8Tester();

  public static void main(String[] args) {
    try {
      pMain.testSurrogate();
    } catch (Exception e) {
      toConsole(e);
    }
  }

  protected void testUtf8() throws Exception {
    StringBuilder wDecoded = new StringBuilder();
    CUtf8Listener wListener = new CUtf8Listener();
    String wStr = "ABCDEFGéèà£$î" + getChineseStr() + getSurrogateStr();
    byte[] wBytes = wStr.getBytes("UTF-8");
    // Loop
    for (byte xByte: wBytes) {
      toConsole("Read [" + CBytesFacilities.byte2Hexa(xByte) + "]");
      // Bytes are fed to the listener one at a time, and a null return is skipped. A one-char
      // result is appended as is, while the two-char branch covers a surrogate pair such as the
      // one from getSurrogateStr.
      char[] wChars = wListener.read(xByte);
      if (wChars != null) {
        toConsole("Found unicode char - NbChars[" + wChars.length + "]");
        if (wChars.length == 1) {
          wDecoded.append(wChars[0]);
          toConsole("-> Char(0)[" + wChars[0] + "][" + CMiscUtils.charToHexa(wChars[0]) + "]");
        } else if (wChars.length == 2) {
          wDecoded.append(wChars[0]);
          wDecoded.append(wChars[1]);
          toConsole("-> Char(0)[" + wChars[0] + "][" + CMiscUtils.charToHexa(wChars[0]) + "] - Char(1)[" + wChars[1] + "][" + CMiscUtils.charToHexa(wChars[1]) + "]");
        } else {
          toConsole("Unexpected length");
        }
      }
    }
    //  msg
    toConsole("Input  [" + wStr + "]");
    toConsole("Decoded[" + wDecoded.toString() + "]");
    // Prints OK only when the appended chars equal the original string exactly.
    toConsole("Result[" + (wStr.equals(wDecoded.toString()) ? "OK" : "KO") + "]");
  }

  protected void testBits() {
    int wInt = 128;
    // Prints 1024, since shifting 128 left by three bits multiplies it by 8.
    toConsole(wInt << 3);
  }

  private void testSurrogate() throws Exception {
    // The sample needs one-, two-, three- and four-byte UTF-8 encodings (A, U+00DF, U+6771,
    // U+10400), so the printed hex covers 1+2+3+4 = 10 bytes.
    String wStr = "A\u00df\u6771" + getSurrogateStr();
    bytesToConsole(wStr, "UTF-8");
  }

  protected void testUnicode() throws Exception {
    //  Init
    String wTmp = "\u00e9";
    //  Log string
    bytesToConsole(wTmp, "UTF-8");
    //  Init string
    String wStr = new String(wTmp.getBytes("UTF-8"), "UTF-8");
    toConsole(wStr);
    //  Alternate string
    wStr = new String(new byte[] {(byte)0xc3, (byte)0xa9}, "UTF-8");
    toConsole(wStr);
    //  Init String
    byte[] wArray = CBytesFacilities.hexaBufferToBytes(".xE5.x8F.x91.xE5.xB8.x83.xE9.xA6.x96.xE6.xAC.xBE.xE5" +
        ".x8F.x8C.xE6.xA0.xB8.xE4.xB8.x8D.xE5.xAE.x9E");
    wStr = new String(wArray, "UTF-8");
    //  Log chars
    codePointToConsole(wStr.toCharArray());
    //  Log bytes
    bytesToConsole(wStr, "UTF-8");
    //  mk_wcswidth
    toConsole("Len[" + wStr.length() + "] -mk_wcswidth[" + CCharUtils.charWidth(wStr) + "]");
    // Adding "A" and "B" raises Len by two, so both values can be compared before and after the
    // change.
    wStr = "A" + wStr + "B";
    toConsole("Len[" + wStr.length() + "] -mk_wcswidth[" + CCharUtils.charWidth(wStr.toCharArray()) + "]");
  }

  protected void testSequences() throws Exception {
    String wStr = getSurrogateStr();
    toConsole("For i");
    // Both loops visit UTF-16 units, so the supplementary character prints as two values: its high
    // surrogate and then its low surrogate.
    for (int i = 0; i < wStr.length(); i++) {
      toConsole(CMiscUtils.charToHexa(wStr.charAt(i)));
    }
    toConsole("For char");
    for (char xChar: wStr.toCharArray()) {
      toConsole(CMiscUtils.charToHexa(xChar));
    }
  }

//  -----------------------------------------------------------------------

  /**
   * Retourne la chaîne décodée depuis des octets UTF-8 donnés en hexa.
   */
  private static String getChineseStr() throws Exception {
    byte[] wArray = CBytesFacilities.hexaBufferToBytes(".xE5.x8F.x91.xE5.xB8.x83.xE9.xA6.x96.xE6.xAC.xBE.xE5" + ".x8F.x8C.xE6.xA0.xB8.xE4.xB8.x8D.xE5.xAE.x9E");
    return new String(wArray, "UTF-8");
  }

  /**
   * Retourne le caractère U+10400 (paire de substitution).
   */
  private static String getSurrogateStr() throws Exception {
    // 66560 is above 65535, so Character.toChars returns two chars and the resulting string has
    // length 2.
    int wCodePoint = 66560;
    return new String(Character.toChars(wCodePoint));
  }

  /**
   * Affiche en hexa les octets de la chaîne dans le charset donné.
   */
  private static void bytesToConsole(String aString, String aCharset) throws Exception {
    byte[] wArray = aString.getBytes(aCharset);
    StringBuilder wTmp = new StringBuilder();
    // Each byte's hex form is appended with no separator.
    for (byte xByte: wArray) wTmp.append(CBytesFacilities.byte2Hexa(xByte));
    toConsole(wTmp);
  }

  /**
   * Affiche le code point à chaque position du tableau.
   */
  private static void codePointToConsole(char[] aArray) {
    for (int i = 0; i < aArray.length; i++) {
      // codePointAt joins a high surrogate with the low surrogate that follows it, but the loop
      // still advances by one. A pair therefore prints its full code point and then the lone low
      // surrogate value.
      toConsole(Character.codePointAt(aArray, i));
    }
  }

//  -----------------------------------------------------------------------

  public static void toConsole() {
    System.out.println();
  }

  public static void toConsole(String aFmt) {
    System.out.println(aFmt);
  }

  public static void toConsole(boolean aVal) {
    System.out.println(String.valueOf(aVal));
  }

  public static void toConsole(int aVal) {
    System.out.println(String.valueOf(aVal));
  }

  public static void toConsole(StringBuilder aBuf) {
    System.out.println(aBuf.toString());
  }

  public static void toConsole(Exception e) {
    toConsole(CException.eInString(e));
  }
}
