package taltalix.utils;

import com.ixvodex.util.CBytesFacilities;

/**
 * Byte classification and byte-to-text helpers. Bytes are taken as unsigned values from 0 to 255.
 */
public class CBytesUtils {

    /**
     * Renvoi si le caractère en param« tre est considéré comme imprimable
     * @param aByte
     * @return true si imprimable
     */
    public static boolean isCodedGraphicChar(byte aByte) {
        // Masking with 255 maps the signed byte to 0..255. Without it every byte above 0x7F would
        // be negative and fail the upper ranges.
        int wInt = aByte & 255;
        // Accepts 32..126 and 129..253. The values 127, 128, 254 and 255 count as not printable
        // here.
        return wInt >= 32 && wInt < 127 || wInt > 128 && wInt < 254;
    }

    /**
     * Renvoi si le caractère en param« tre est considéré comme imprimable sans tenir compte des caractères > 128
     * @param aByte
     * @return true si imprimable sans tenir compte des caractères > 128
     */
    public static boolean isCodedGraphicChar7Bits(byte aByte) {
        int wInt = aByte & 255;
        return wInt >= 32 && wInt < 127;
    }

    /**
     * Revoi si le caractère est considéré comme un caractère de contrôle
     * @param aByte
     * @return
     */
    public static boolean isCodedControlChar(byte aByte) {
        int wInt = aByte & 255;
        return wInt >= 0 && wInt < 32 || wInt == 127 || wInt >= 128 && wInt < 160;
    }

    /**
     * Renvoi le caractère considéré comme graphique ou son équivalent en hexa si pas graphique (sauf pour le caractère 0 où l'on renvoi toujours "00"
     * @param aByte
     * @param aHexa si true : l'équivalent hexa sera renvoyé
     * @return le caractère ou la chaine du caractère en hexa
     */
    public static String byte2String(byte aByte, boolean aHexa) {
        // Only 7-bit printable bytes come out as a character. Every other byte, and every byte
        // when aHexa is set, comes out as hexadecimal.
        if (aByte != 0 && !aHexa && isCodedGraphicChar7Bits(aByte)) {
            return Character.toString((char) aByte);
        } else {
            return CBytesFacilities.byte2Hexa(aByte);
        }
    }

    /**
     * Equivalent de byte2String avec passage d'un StringBuilder en paramètre et renvoi de ce buffer
     * @param aByte
     * @param aHexa
     * @param aBuffer
     * @return
     */
    public static StringBuilder byte2StrBuf(byte aByte, boolean aHexa, StringBuilder aBuffer) {
        // Appends to the caller's buffer and returns it, so calls can be chained. Text or
        // hexadecimal is chosen by the 7-bit test only.
        if (aHexa || !isCodedGraphicChar7Bits(aByte)) {
            return aBuffer.append(CBytesFacilities.byte2Hexa(aByte));
        } else {
            return aBuffer.append((char) aByte);
        }
    }
}
