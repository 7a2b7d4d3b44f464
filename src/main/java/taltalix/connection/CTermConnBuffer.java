package taltalix.connection;

import taltalix.common.CTermException;
import taltalix.utils.CBytesUtils;

/**
 * Fixed-capacity FIFO byte queue: push appends at the end, and pop, peek and remove always read
 * from index 0. Bytes beyond 4096 are dropped silently.
 */
public class CTermConnBuffer {
	private static final int SIZE_MAX_BUFFER	= 4096;

	private byte			pArray[]						= new byte[SIZE_MAX_BUFFER];
	private int				pSize								= 0;

	/**
	 * Return underlaying byte[]
	 * @return
	 */
	public byte[] getBytes() {
		// This is the live array, not a copy. Only the first getSize() bytes are meaningful.
		return pArray;
	}

	/**
	 * Return used size
	 * @return
	 */
	public int getSize() {
		return pSize;
	}

	public boolean isEmpty() {
		return pSize == 0;
	}

	/**
	 * Add a byte[] to buffer 
	 */
	public void push(byte[] aBytes) {
		if (aBytes != null) {
			// Add bytes until the buffer is full, the rest is dropped
			int wLen = aBytes.length;
			// Stops at capacity. For example, pushing 5000 bytes into an empty buffer keeps 4096
			// and loses 904 with no error.
			for (int i = 0; i < wLen && pSize < SIZE_MAX_BUFFER; i++) {
				pArray[pSize] = aBytes[i];
				pSize++;
			}
		}
	}

	/**
	 * Pop first byte, remove it from buffer
	 * Throw an exception if buffer is empty
	 * @return
	 * @throws Exception 
	 */
	public byte pop() throws Exception {
		if (isEmpty())
			throw new CTermException("Cant' read byte - Buffer is empty");
		// Safe to index [0] because the empty case threw above, so read returns at least one byte.
		return read(1, true)[0];
	}

	/**
	 * Pop a byte[] of nb byte, remove it from buffer
	 */
	public byte[] pop(final int aNbBytes) {
		// Unlike pop(), this never throws: an empty buffer or aNbBytes < 1 gives byte[0].
		return read(aNbBytes, true);
	}

	/**
	 * Return the first byte, don't remove it from buffer
	 * Throw an exception if buffer is empty
	 * @return
	 * @throws Exception 
	 */
	public byte peek() throws Exception {
		if (isEmpty())
			throw new CTermException("Cant' read byte - Buffer is empty");
		return read(1, false)[0];
	}

	/**
	 * Return first nb bytes, don't remove it from buffer
	 * @param aNbBytes
	 * @return
	 */
	public byte[] peek(final int aNbBytes) {
		return read(aNbBytes, false);
	}

	/**
	 * Remove N bytes from buffer
	 * @param aNbBytes
	 */
	public void remove(final int aNbBytes) {
		read(aNbBytes, true);
	}

	/**
	 * Return array and optionnaly remove underlying data
	 * @param aNbBytes 					Count of byte wanted
	 * @param aRemove 					If true, remove bytes from CTermConnBuffer
	 * @return		 							byte[0] if no more bytes available
	 */
	private byte[] read(final int aNbBytes, final boolean aRemove) {
		byte[] wResult = null;
		// A count of 0 or less, or an empty buffer, yields byte[0]. Asking for 10 with 4 stored
		// returns those 4.
		if (aNbBytes >= 1 && pSize != 0) {
			// Define how much we will take : what is wanted or all if not enough
			int wNbToPop = aNbBytes > pSize ? pSize : aNbBytes;

			// Build result
			wResult = new byte[wNbToPop];
			for (int i = 0; i < wNbToPop; i++) {
				wResult[i] = pArray[i];
			}

			// Remaining bytes move to the front. For example, with size 6 and 2 removed, indexes
			// 2..5 move to 0..3 and size becomes 4.
			if (aRemove) {
				// Shift other bytes
				for (int i = wNbToPop; i < pSize; i++) {
					pArray[i - wNbToPop] = pArray[i];
				}
				pSize = pSize - wNbToPop;
			}
		}

		// Return empty array instead of null to avoid unnecessary tests
		return wResult == null ? new byte[0] : wResult;
	}

	/**
	 * Return the first position of aByte compared byte by byte.
	 * @param aByte
	 * @return Position (0 based) of aByte, -1 if not found
	 */
	public int findFirstByte(final byte aByte) {
		int wIdx = -1;
		// The loop ends as soon as wIdx leaves -1, so the earliest match is kept.
		for (int i = 0; i < pSize && wIdx == -1; i++) {
			if (pArray[i] == aByte)
				wIdx = i;
		}
		return wIdx;
	}

	/**
	 * Return the last position of aByte compared byte by byte.
	 * @param aByte
	 * @return Position (0 based) of aByte, -1 if not found
	 */
	public int findLastByte(final byte aByte) {
		int wIdx = -1;
		for (int i = pSize - 1; i >= 0 && wIdx == -1; i--) {
			if (pArray[i] == aByte)
				wIdx = i;
		}
		return wIdx;
	}

	@Override
	public String toString() {
		return toStringDescr(true);
	}

	public String toStringDescr(boolean aHexa) {
		StringBuilder wB = new StringBuilder();
		for (int i = 0; i < pSize; i++) {
			CBytesUtils.byte2StrBuf(pArray[i], aHexa, wB);
		}
		return wB.toString();
	}
}
