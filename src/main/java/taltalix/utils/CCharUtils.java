/*
 * Measures how many terminal cells a character, char array or string takes, using two sorted
 * tables of Unicode intervals searched by binary search: one of combining characters, which take
 * no cell, and one of ambiguous-width characters, which take two cells in the Cjk variants only.
 * charWidth(char) is the base rule. The array and String forms add up the per-character widths and
 * give -1 as soon as one character is a control character. The Cjk forms first promote ambiguous
 * characters to width 2 and otherwise defer to charWidth. maxCharWidth gives the upper bound of a
 * single character's width.
 */
package taltalix.utils;

/**
 * All members are static and the two interval tables are private final arrays that the class only
 * reads, so calls share no mutable state.
 */
public class CCharUtils {

    //Table des intevales unicodes des combining chars
    private static final CUnicodeInterval sCombining[] = {
        new CUnicodeInterval(0x0300, 0x0357), new CUnicodeInterval(0x035D, 0x036F), new CUnicodeInterval(0x0483, 0x0486),
        new CUnicodeInterval(0x0488, 0x0489), new CUnicodeInterval(0x0591, 0x05A1), new CUnicodeInterval(0x05A3, 0x05B9),
        new CUnicodeInterval(0x05BB, 0x05BD), new CUnicodeInterval(0x05BF, 0x05BF), new CUnicodeInterval(0x05C1, 0x05C2),
        new CUnicodeInterval(0x05C4, 0x05C4), new CUnicodeInterval(0x0600, 0x0603), new CUnicodeInterval(0x0610, 0x0615),
        new CUnicodeInterval(0x064B, 0x0658), new CUnicodeInterval(0x0670, 0x0670), new CUnicodeInterval(0x06D6, 0x06E4),
        new CUnicodeInterval(0x06E7, 0x06E8), new CUnicodeInterval(0x06EA, 0x06ED), new CUnicodeInterval(0x070F, 0x070F),
        new CUnicodeInterval(0x0711, 0x0711), new CUnicodeInterval(0x0730, 0x074A), new CUnicodeInterval(0x07A6, 0x07B0),
        new CUnicodeInterval(0x0901, 0x0902), new CUnicodeInterval(0x093C, 0x093C), new CUnicodeInterval(0x0941, 0x0948),
        new CUnicodeInterval(0x094D, 0x094D), new CUnicodeInterval(0x0951, 0x0954), new CUnicodeInterval(0x0962, 0x0963),
        new CUnicodeInterval(0x0981, 0x0981), new CUnicodeInterval(0x09BC, 0x09BC), new CUnicodeInterval(0x09C1, 0x09C4),
        new CUnicodeInterval(0x09CD, 0x09CD), new CUnicodeInterval(0x09E2, 0x09E3), new CUnicodeInterval(0x0A01, 0x0A02),
        new CUnicodeInterval(0x0A3C, 0x0A3C), new CUnicodeInterval(0x0A41, 0x0A42), new CUnicodeInterval(0x0A47, 0x0A48),
        new CUnicodeInterval(0x0A4B, 0x0A4D), new CUnicodeInterval(0x0A70, 0x0A71), new CUnicodeInterval(0x0A81, 0x0A82),
        new CUnicodeInterval(0x0ABC, 0x0ABC), new CUnicodeInterval(0x0AC1, 0x0AC5), new CUnicodeInterval(0x0AC7, 0x0AC8),
        new CUnicodeInterval(0x0ACD, 0x0ACD), new CUnicodeInterval(0x0AE2, 0x0AE3), new CUnicodeInterval(0x0B01, 0x0B01),
        new CUnicodeInterval(0x0B3C, 0x0B3C), new CUnicodeInterval(0x0B3F, 0x0B3F), new CUnicodeInterval(0x0B41, 0x0B43),
        new CUnicodeInterval(0x0B4D, 0x0B4D), new CUnicodeInterval(0x0B56, 0x0B56), new CUnicodeInterval(0x0B82, 0x0B82),
        new CUnicodeInterval(0x0BC0, 0x0BC0), new CUnicodeInterval(0x0BCD, 0x0BCD), new CUnicodeInterval(0x0C3E, 0x0C40),
        new CUnicodeInterval(0x0C46, 0x0C48), new CUnicodeInterval(0x0C4A, 0x0C4D), new CUnicodeInterval(0x0C55, 0x0C56),
        new CUnicodeInterval(0x0CBC, 0x0CBC), new CUnicodeInterval(0x0CBF, 0x0CBF), new CUnicodeInterval(0x0CC6, 0x0CC6),
        new CUnicodeInterval(0x0CCC, 0x0CCD), new CUnicodeInterval(0x0D41, 0x0D43), new CUnicodeInterval(0x0D4D, 0x0D4D),
        new CUnicodeInterval(0x0DCA, 0x0DCA), new CUnicodeInterval(0x0DD2, 0x0DD4), new CUnicodeInterval(0x0DD6, 0x0DD6),
        new CUnicodeInterval(0x0E31, 0x0E31), new CUnicodeInterval(0x0E34, 0x0E3A), new CUnicodeInterval(0x0E47, 0x0E4E),
        new CUnicodeInterval(0x0EB1, 0x0EB1), new CUnicodeInterval(0x0EB4, 0x0EB9), new CUnicodeInterval(0x0EBB, 0x0EBC),
        new CUnicodeInterval(0x0EC8, 0x0ECD), new CUnicodeInterval(0x0F18, 0x0F19), new CUnicodeInterval(0x0F35, 0x0F35),
        new CUnicodeInterval(0x0F37, 0x0F37), new CUnicodeInterval(0x0F39, 0x0F39), new CUnicodeInterval(0x0F71, 0x0F7E),
        new CUnicodeInterval(0x0F80, 0x0F84), new CUnicodeInterval(0x0F86, 0x0F87), new CUnicodeInterval(0x0F90, 0x0F97),
        new CUnicodeInterval(0x0F99, 0x0FBC), new CUnicodeInterval(0x0FC6, 0x0FC6), new CUnicodeInterval(0x102D, 0x1030),
        new CUnicodeInterval(0x1032, 0x1032), new CUnicodeInterval(0x1036, 0x1037), new CUnicodeInterval(0x1039, 0x1039),
        new CUnicodeInterval(0x1058, 0x1059), new CUnicodeInterval(0x1160, 0x11FF), new CUnicodeInterval(0x1712, 0x1714),
        new CUnicodeInterval(0x1732, 0x1734), new CUnicodeInterval(0x1752, 0x1753), new CUnicodeInterval(0x1772, 0x1773),
        new CUnicodeInterval(0x17B4, 0x17B5), new CUnicodeInterval(0x17B7, 0x17BD), new CUnicodeInterval(0x17C6, 0x17C6),
        new CUnicodeInterval(0x17C9, 0x17D3), new CUnicodeInterval(0x17DD, 0x17DD), new CUnicodeInterval(0x180B, 0x180D),
        new CUnicodeInterval(0x18A9, 0x18A9), new CUnicodeInterval(0x1920, 0x1922), new CUnicodeInterval(0x1927, 0x1928),
        new CUnicodeInterval(0x1932, 0x1932), new CUnicodeInterval(0x1939, 0x193B), new CUnicodeInterval(0x200B, 0x200F),
        new CUnicodeInterval(0x202A, 0x202E), new CUnicodeInterval(0x2060, 0x2063), new CUnicodeInterval(0x206A, 0x206F),
        new CUnicodeInterval(0x20D0, 0x20EA), new CUnicodeInterval(0x302A, 0x302F), new CUnicodeInterval(0x3099, 0x309A),
        new CUnicodeInterval(0xFB1E, 0xFB1E), new CUnicodeInterval(0xFE00, 0xFE0F), new CUnicodeInterval(0xFE20, 0xFE23),
        new CUnicodeInterval(0xFEFF, 0xFEFF), new CUnicodeInterval(0xFFF9, 0xFFFB), new CUnicodeInterval(0x1D167, 0x1D169),
        new CUnicodeInterval(0x1D173, 0x1D182), new CUnicodeInterval(0x1D185, 0x1D18B), new CUnicodeInterval(0x1D1AA, 0x1D1AD),
        new CUnicodeInterval(0xE0001, 0xE0001), new CUnicodeInterval(0xE0020, 0xE007F), new CUnicodeInterval(0xE0100, 0xE01EF)
    };
    //Table des intevales unicodes des caractères à largeur ambiguë
    private static final CUnicodeInterval sAmbiguous[] = {
        new CUnicodeInterval(0x00A1, 0x00A1), new CUnicodeInterval(0x00A4, 0x00A4), new CUnicodeInterval(0x00A7, 0x00A8),
        new CUnicodeInterval(0x00AA, 0x00AA), new CUnicodeInterval(0x00AE, 0x00AE), new CUnicodeInterval(0x00B0, 0x00B4),
        new CUnicodeInterval(0x00B6, 0x00BA), new CUnicodeInterval(0x00BC, 0x00BF), new CUnicodeInterval(0x00C6, 0x00C6),
        new CUnicodeInterval(0x00D0, 0x00D0), new CUnicodeInterval(0x00D7, 0x00D8), new CUnicodeInterval(0x00DE, 0x00E1),
        new CUnicodeInterval(0x00E6, 0x00E6), new CUnicodeInterval(0x00E8, 0x00EA), new CUnicodeInterval(0x00EC, 0x00ED),
        new CUnicodeInterval(0x00F0, 0x00F0), new CUnicodeInterval(0x00F2, 0x00F3), new CUnicodeInterval(0x00F7, 0x00FA),
        new CUnicodeInterval(0x00FC, 0x00FC), new CUnicodeInterval(0x00FE, 0x00FE), new CUnicodeInterval(0x0101, 0x0101),
        new CUnicodeInterval(0x0111, 0x0111), new CUnicodeInterval(0x0113, 0x0113), new CUnicodeInterval(0x011B, 0x011B),
        new CUnicodeInterval(0x0126, 0x0127), new CUnicodeInterval(0x012B, 0x012B), new CUnicodeInterval(0x0131, 0x0133),
        new CUnicodeInterval(0x0138, 0x0138), new CUnicodeInterval(0x013F, 0x0142), new CUnicodeInterval(0x0144, 0x0144),
        new CUnicodeInterval(0x0148, 0x014B), new CUnicodeInterval(0x014D, 0x014D), new CUnicodeInterval(0x0152, 0x0153),
        new CUnicodeInterval(0x0166, 0x0167), new CUnicodeInterval(0x016B, 0x016B), new CUnicodeInterval(0x01CE, 0x01CE),
        new CUnicodeInterval(0x01D0, 0x01D0), new CUnicodeInterval(0x01D2, 0x01D2), new CUnicodeInterval(0x01D4, 0x01D4),
        new CUnicodeInterval(0x01D6, 0x01D6), new CUnicodeInterval(0x01D8, 0x01D8), new CUnicodeInterval(0x01DA, 0x01DA),
        new CUnicodeInterval(0x01DC, 0x01DC), new CUnicodeInterval(0x0251, 0x0251), new CUnicodeInterval(0x0261, 0x0261),
        new CUnicodeInterval(0x02C4, 0x02C4), new CUnicodeInterval(0x02C7, 0x02C7), new CUnicodeInterval(0x02C9, 0x02CB),
        new CUnicodeInterval(0x02CD, 0x02CD), new CUnicodeInterval(0x02D0, 0x02D0), new CUnicodeInterval(0x02D8, 0x02DB),
        new CUnicodeInterval(0x02DD, 0x02DD), new CUnicodeInterval(0x02DF, 0x02DF), new CUnicodeInterval(0x0391, 0x03A1),
        new CUnicodeInterval(0x03A3, 0x03A9), new CUnicodeInterval(0x03B1, 0x03C1), new CUnicodeInterval(0x03C3, 0x03C9),
        new CUnicodeInterval(0x0401, 0x0401), new CUnicodeInterval(0x0410, 0x044F), new CUnicodeInterval(0x0451, 0x0451),
        new CUnicodeInterval(0x2010, 0x2010), new CUnicodeInterval(0x2013, 0x2016), new CUnicodeInterval(0x2018, 0x2019),
        new CUnicodeInterval(0x201C, 0x201D), new CUnicodeInterval(0x2020, 0x2022), new CUnicodeInterval(0x2024, 0x2027),
        new CUnicodeInterval(0x2030, 0x2030), new CUnicodeInterval(0x2032, 0x2033), new CUnicodeInterval(0x2035, 0x2035),
        new CUnicodeInterval(0x203B, 0x203B), new CUnicodeInterval(0x203E, 0x203E), new CUnicodeInterval(0x2074, 0x2074),
        new CUnicodeInterval(0x207F, 0x207F), new CUnicodeInterval(0x2081, 0x2084), new CUnicodeInterval(0x20AC, 0x20AC),
        new CUnicodeInterval(0x2103, 0x2103), new CUnicodeInterval(0x2105, 0x2105), new CUnicodeInterval(0x2109, 0x2109),
        new CUnicodeInterval(0x2113, 0x2113), new CUnicodeInterval(0x2116, 0x2116), new CUnicodeInterval(0x2121, 0x2122),
        new CUnicodeInterval(0x2126, 0x2126), new CUnicodeInterval(0x212B, 0x212B), new CUnicodeInterval(0x2153, 0x2154),
        new CUnicodeInterval(0x215B, 0x215E), new CUnicodeInterval(0x2160, 0x216B), new CUnicodeInterval(0x2170, 0x2179),
        new CUnicodeInterval(0x2190, 0x2199), new CUnicodeInterval(0x21B8, 0x21B9), new CUnicodeInterval(0x21D2, 0x21D2),
        new CUnicodeInterval(0x21D4, 0x21D4), new CUnicodeInterval(0x21E7, 0x21E7), new CUnicodeInterval(0x2200, 0x2200),
        new CUnicodeInterval(0x2202, 0x2203), new CUnicodeInterval(0x2207, 0x2208), new CUnicodeInterval(0x220B, 0x220B),
        new CUnicodeInterval(0x220F, 0x220F), new CUnicodeInterval(0x2211, 0x2211), new CUnicodeInterval(0x2215, 0x2215),
        new CUnicodeInterval(0x221A, 0x221A), new CUnicodeInterval(0x221D, 0x2220), new CUnicodeInterval(0x2223, 0x2223),
        new CUnicodeInterval(0x2225, 0x2225), new CUnicodeInterval(0x2227, 0x222C), new CUnicodeInterval(0x222E, 0x222E),
        new CUnicodeInterval(0x2234, 0x2237), new CUnicodeInterval(0x223C, 0x223D), new CUnicodeInterval(0x2248, 0x2248),
        new CUnicodeInterval(0x224C, 0x224C), new CUnicodeInterval(0x2252, 0x2252), new CUnicodeInterval(0x2260, 0x2261),
        new CUnicodeInterval(0x2264, 0x2267), new CUnicodeInterval(0x226A, 0x226B), new CUnicodeInterval(0x226E, 0x226F),
        new CUnicodeInterval(0x2282, 0x2283), new CUnicodeInterval(0x2286, 0x2287), new CUnicodeInterval(0x2295, 0x2295),
        new CUnicodeInterval(0x2299, 0x2299), new CUnicodeInterval(0x22A5, 0x22A5), new CUnicodeInterval(0x22BF, 0x22BF),
        new CUnicodeInterval(0x2312, 0x2312), new CUnicodeInterval(0x2460, 0x24E9), new CUnicodeInterval(0x24EB, 0x254B),
        new CUnicodeInterval(0x2550, 0x2573), new CUnicodeInterval(0x2580, 0x258F), new CUnicodeInterval(0x2592, 0x2595),
        new CUnicodeInterval(0x25A0, 0x25A1), new CUnicodeInterval(0x25A3, 0x25A9), new CUnicodeInterval(0x25B2, 0x25B3),
        new CUnicodeInterval(0x25B6, 0x25B7), new CUnicodeInterval(0x25BC, 0x25BD), new CUnicodeInterval(0x25C0, 0x25C1),
        new CUnicodeInterval(0x25C6, 0x25C8), new CUnicodeInterval(0x25CB, 0x25CB), new CUnicodeInterval(0x25CE, 0x25D1),
        new CUnicodeInterval(0x25E2, 0x25E5), new CUnicodeInterval(0x25EF, 0x25EF), new CUnicodeInterval(0x2605, 0x2606),
        new CUnicodeInterval(0x2609, 0x2609), new CUnicodeInterval(0x260E, 0x260F), new CUnicodeInterval(0x2614, 0x2615),
        new CUnicodeInterval(0x261C, 0x261C), new CUnicodeInterval(0x261E, 0x261E), new CUnicodeInterval(0x2640, 0x2640),
        new CUnicodeInterval(0x2642, 0x2642), new CUnicodeInterval(0x2660, 0x2661), new CUnicodeInterval(0x2663, 0x2665),
        new CUnicodeInterval(0x2667, 0x266A), new CUnicodeInterval(0x266C, 0x266D), new CUnicodeInterval(0x266F, 0x266F),
        new CUnicodeInterval(0x273D, 0x273D), new CUnicodeInterval(0x2776, 0x277F), new CUnicodeInterval(0xE000, 0xF8FF),
        new CUnicodeInterval(0xFFFD, 0xFFFD), new CUnicodeInterval(0xF0000, 0xFFFFD), new CUnicodeInterval(0x100000, 0x10FFFD)
    };

    /**
     * Renvoi si le caractère en paramètre est contenu dans la table des interval en paramètre
     * @param ucs
     * @param table
     * @return
     */
    private static boolean bisearch(char ucs, CUnicodeInterval[] table) {
        // min and max are inclusive index bounds; the search relies on the table being non-empty
        // and its intervals sorted ascending without overlap, as both tables are written,
        // otherwise halving could step past the interval that holds ucs.
        int min = 0;
        int max = table.length - 1;
        int mid;
        // Quick reject for anything before the first interval or after the last, e.g. 0x0100
        // against sCombining, which starts at 0x0300; table[0] would throw on an empty table.
        if (ucs < table[0].first() || ucs > table[max].last()) {
            return false;
        } else {
            // Each pass drops the half that cannot hold ucs: past the mid interval's end moves
            // right, before its start moves left, otherwise ucs lies inside it.
            while (max >= min) {
                mid = (min + max) / 2;
                if (ucs > table[mid].last()) {
                    min = mid + 1;
                } else if (ucs < table[mid].first()) {
                    max = mid - 1;
                } else {
                    return true;
                }
            }
            // The bounds crossed, so ucs sits in a gap between two intervals, e.g. 0x0358 between
            // 0x0300-0x0357 and 0x035D-0x036F.
            return false;
        }
    }

    /**
     * Renvoi le nombre de char-case(s) nécessaire à l'affichage du caractère en paramètre
     * @param ucs le char à calculer
     * @return si caractère null Bell ou puissance de recul <0 si carac. de contrôle ou inconnu (à ignorer), 0 si combining, sinon nb de char cases nécessaire
     */
    public static int charWidth(char ucs) {
        // NUL is tested first so it yields 0 rather than the -1 the next test would give it.
        if (ucs == 0)
            return 0;
        // 0x01-0x1F and 0x7F-0x9F give -1, which makes the array and String forms return -1 for
        // the whole text.
        if (ucs < 32 || (ucs >= 0x7f && ucs < 0xa0))
            return -1;
        // Combining characters add no width; this test must stay before the double-width ranges
        // because 0x302A-0x302F and 0x3099-0x309A lie inside 0x2E80-0xA4CF and would otherwise
        // count as 2.
        if (bisearch(ucs, sCombining)) //combining
            return 0;
        // The >= 0x1100 guard skips every range test for lower code units; a match gives 2, e.g.
        // 0xAC00, while 0x303F is carved out of its range and falls through to 1.
        if (ucs >= 0x1100
                && (ucs <= 0x115f /* Hangul Jamo */
                || ucs == 0x2329 || ucs == 0x232a
                || (ucs >= 0x2e80 && ucs <= 0xa4cf && ucs != 0x303f)
                || (ucs >= 0xac00 && ucs <= 0xd7a3) /* Hangul Syllables */
                || (ucs >= 0xf900 && ucs <= 0xfaff) /* CJK Ideographs */
                || (ucs >= 0xfe30 && ucs <= 0xfe6f) /* CJK Compatibility Forms */
                || (ucs >= 0xff00 && ucs <= 0xff60) /* Fullwidth Forms */
                || (ucs >= 0xffe0 && ucs <= 0xffe6)
                || (ucs >= 0x20000 && ucs <= 0x2fffd)
                || (ucs >= 0x30000 && ucs <= 0x3fffd))) {
            return 2;
        }
        // Everything else, including printable ASCII such as 'A' (65), takes one cell.
        return 1;
    }

    /**
     * Revoie le nombre de char-case(s) nécessaire à affichage de chaine en paramètre
     * @param aStr
     * @return 0 si la chaine est null
     */
    public static int charWidth(String aStr) {
        // A null string counts as 0 cells, the same as an empty one; otherwise its chars are
        // measured by the array form, so a control character makes the result -1.
        return aStr == null ? 0 : charWidth(aStr.toCharArray());
    }

    /**
     * Renvoie le nombre de char-case(s) nécessaire à affichage tableau de char en paramètre
     * @param aArray
     * @return -1 si non affichable
     */
    public static int charWidth(char[] aArray) {
        // wRes accumulates the per-character widths; a null array leaves it at 0, like an empty
        // one.
        int wRes = 0;
        int wCW;
        if (aArray != null) {
            for (int i = 0, max = aArray.length; i < max; i++) {
                // The first negative width ends the scan with -1, never a partial sum; e.g. 'a',
                // 0x0301, 'b' gives 1+0+1 = 2, while 'a', tab (9), 'b' gives -1 at the tab.
                if ((wCW = charWidth(aArray[i])) < 0) {
                    return -1;
                } else {
                    wRes += wCW;
                }
            }
        }
        // Only reached when no character was a control character; NUL characters added 0.
        return wRes;
    }

    /**
     * Renvoie le nombre de char-case(s) nécessaire à affichage de la chaine en paramètre, via les charWidth CJK
     * @param aStr
     * @return -1 si non affichable, 0 si la chaine est null
     */
    public static int charWidthCjk(String aStr) {
        // Same null handling as charWidth(String), with each char measured by charWidthCjk.
        return aStr == null ? 0 : charWidthCjk(aStr.toCharArray());
    }

    /**
     * Renvoi le nombre de char-case(s) nécessaires à l'affichage du caractère, via les charWidth CJK en paramètre
     * @param ucs le char à calculer
     * @return si caractère null Bell ou puissance de recul <0 si carac. de contrôle ou inconnu (à ignorer), 0 si combining, sinon nb de char cases nécessaire
     */
    public static int charWidthCjk(char ucs) {
        // The ambiguous test runs before charWidth; since the lowest ambiguous interval starts at
        // 0x00A1, NUL and control characters are never in it and still get 0 or -1 from charWidth.
        // For example, 0x00B0 gives 2 here but 1 from charWidth.
        if (bisearch(ucs, sAmbiguous))
            return 2;
        return charWidth(ucs);
    }

    /**
     * Renvoie le nombre de char-case(s) nécessaire à affichage tableau de char en paramètre, via les charWidth CJK
     * @param aArray
     * @return -1 si non affichable
     */
    public static int charWidthCjk(char[] aArray) {
        // Same summing and early -1 as charWidth(char[]), but per char through charWidthCjk; e.g.
        // 0x00B0 followed by 'A' gives 2+1 = 3 here against 1+1 = 2 there.
        int wRes = 0;
        int wCW;
        if (aArray != null) {
            for (int i = 0, max = aArray.length; i < max; i++) {
                if ((wCW = charWidthCjk(aArray[i])) < 0) {
                    return -1;
                } else {
                    wRes += wCW;
                }
            }
        }
        return wRes;
    }

    /**
     * Renvoie le nombre de char-cases maximum pour un char affichable
     * @param aIsUtf8 si encodage utf8
     * @return >=1
     */
    public static int maxCharWidth(boolean aIsUtf8) {
        // Matches the largest value charWidth or charWidthCjk returns for one character; without
        // UTF-8 every printable character is taken as one cell.
        return aIsUtf8 ? 2 : 1;
    }
}
