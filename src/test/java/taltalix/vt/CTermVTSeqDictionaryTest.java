/*
 * Queries the VT sequence dictionary that the server builds for a session from VT100.evt. It also
 * builds small dictionaries from Properties whose keys are codes and whose values are
 * comma-separated sequences written with .x hex escapes. One server is shared by all tests; code
 * turns a byte string into the code of the first sequence found at its start, or into null.
 */
package taltalix.vt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import taltalix.CTermTestTree;
import taltalix.common.CTermContext;

/** The VT sequence dictionary of a session, loaded from the shipped VT100.evt. */
class CTermVTSeqDictionaryTest {
  private static CTermTestTree sTree;
  private static CTermVTConfig sVTConfig;

  @BeforeAll
  static void start() throws Exception {
    sTree = new CTermTestTree();
    // The server is started once, and a context on it gives the VT config whose dictionary every
    // test uses.
    sVTConfig = new CTermContext(sTree.startServer(), "T").vtGetConfig();
  }

  @AfterAll
  static void stop() throws Exception {
    sTree.close();
  }

  private static Integer code(String aBytes) throws Exception {
    // ISO-8859-1 turns each char below 256 into one byte of the same value, so the escapes in the
    // test strings reach the dictionary as written.
    CTermVTSeqNode wNode = sVTConfig.getVTSeqDictionary().getFirstSeq(aBytes.getBytes(StandardCharsets.ISO_8859_1));
    // A node that is found is taken to be a sequence node; null means no sequence was found.
    return wNode == null ? null : ((CTermVTSeqNodeSeq) wNode).getCode();
  }

  @Test
  void firstSeqPlainAndWildcard() throws Exception {
    //  Plain: both forms of a key, bytes after a sequence left out
    assertEquals(0, code("\u001B[A"));
    // Bytes after the sequence, here x, don't stop the match.
    assertEquals(0, code("\u001BOAx"));
    assertEquals(11, code("\r"));
    //  Wildcard: any bytes up to the next byte of the sequence
    assertEquals(203, code("\u001B[?62;1;2c"));
    assertEquals(300, code("\u001BPuser=U&lang=ENG\u001B\\"));
    //  Prefixes, incomplete wildcard, unknown bytes
    assertNull(code("\u001B["));
    assertNull(code("\u001BPuser=U"));
    assertNull(code("q"));
  }

  @Test
  void shorterSequenceAfterLonger() throws Exception {
    Properties wSeqs = new Properties();
    // Two sequences for code 18, the longer one first; the shorter must still be found when only
    // its bytes arrive.
    wSeqs.put("18", ".x1B[1;2R,.x1B[1");
    CTermVTSeqNode wNode = new CTermVTSeqDictionary(sVTConfig, "VT100", wSeqs).getFirstSeq("\u001B[1".getBytes(StandardCharsets.ISO_8859_1));
    assertEquals(18, ((CTermVTSeqNodeSeq) wNode).getCode());
  }

  @Test
  void duplicateSequenceIsRefused() {
    Properties wSeqs = new Properties();
    wSeqs.put("0", ".x1B[A");
    // The same bytes as the line above, since hex digits and the x marker are read ignoring case;
    // the constructor refuses two codes for one sequence.
    wSeqs.put("1", ".X1b[A");
    Exception e = assertThrows(Exception.class, () -> new CTermVTSeqDictionary(sVTConfig, "VT100", wSeqs));
    assertTrue(e.getMessage().contains("Duplicated sequence codes"), e.getMessage());
  }
}
