package taltalix.utils;

import com.ixvodex.util.CBytesFacilities;

import taltalix.common.CTermException;

/**
 * Tool class - UTF-8 listener, which decodes a UTF-8 byte stream byte by byte,
 * and returns the chars (<TT>char[]</TT>) of each completed code point.<br>
 * 
 *        ========================================================================
 *        ========================================================================
 */
public class CUtf8Listener {
	/**
	 * pBytesExpected counts the bytes still to come for the current code point. Zero means no
	 * sequence is open.
	 */
	private int pCodePoint = 0;
	private short pBytesExpected = 0;
	private boolean pDebug = false;

	// -------------------------------------------------------------------------------
	public CUtf8Listener(boolean aDebug) {
		super();
		pDebug = aDebug;
		reset();
	}

	// -------------------------------------------------------------------------------
	public CUtf8Listener() {
		this(false);
	}

	// -------------------------------------------------------------------------------
	/**
	 * Resets the listener.<br>
	 * 
	 * @return Partial code point not terminated
	 */
	private int reset() {
		int wResult = pCodePoint;
		pCodePoint = 0;
		pBytesExpected = 0;
		return wResult;
	}

	// -------------------------------------------------------------------------------
	private void postErr(String aErr) throws CTermException {
		reset();
		throw new CTermException("UTF-8 listener error - " + aErr);
	}

	// -------------------------------------------------------------------------------
	public boolean isWaitingBytes() {
		return pBytesExpected != 0;
	}

	// -------------------------------------------------------------------------------
	public boolean isDebug() {
		return pDebug;
	}

	// -------------------------------------------------------------------------------
	/**
	 * Byte reading.<br>
	 * 
	 * @param aByte
	 *            Byte to read
	 * 
	 * @return <TT>null</TT> if the code point is not terminated, else the chars
	 *         of the code point.<br>
	 * 
	 * @throws CTermException
	 */
	public char[] read(byte aByte) throws CTermException {
		// Undoes sign extension: byte 0xC3 is -61 as a Java byte and 195 after masking.
		int wByte = (int) aByte & 0xFF;

		if (wByte < 0x80) {
			if (pBytesExpected != 0)
				postErr("Received 0xxx yyyy - Expected 10xx yyy - BytesExpected[" + pBytesExpected + "]");
			pCodePoint = wByte;
		}
		else {
			// A lead byte sets the total byte count and keeps its payload bits. The decrement
			// below counts the lead byte itself. Example: 0xC3 gives payload 0x03 with one byte
			// left.
			if (pBytesExpected == 0) {
				int wMask = 0;
				int wCpt = wByte & 0xF0;

				if (wCpt == 0xF0) {
					wMask = 0x0F;
					pBytesExpected = 4;
				}
				else if (wCpt == 0xE0) {
					wMask = 0x1F;
					pBytesExpected = 3;
				}
				else if (wCpt == 0xC0 || wCpt == 0xD0) {
					wMask = 0x3F;
					pBytesExpected = 2;
				}
				else
					postErr("Bad expected bytes");

				pCodePoint = aByte & wMask;
				pBytesExpected--;
			}
			else {
				// Each continuation byte adds six bits. Example: 0x03 followed by 0xA9 gives (0x03
				// << 6) + 0x29 = 0xE9.
				if ((aByte & 0xC0) == 0x80) {
					pCodePoint <<= 6;
					pCodePoint += wByte & 0x3F;

					pBytesExpected--;
				}
				else
					postErr("Received[" + CBytesFacilities.byte2Hexa(aByte) + "]- Expected 10xx yyyy");
			}
		}

		// Completing a code point clears the state for the next byte. Code points above 0xFFFF
		// come back as two chars.
		if (pBytesExpected == 0)
			return Character.toChars(reset());
		else
			return null;
	}

}
