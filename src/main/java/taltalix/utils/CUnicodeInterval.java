/*
 * Holds a pair of ints set once by the constructor and read back through first() and last(); the
 * fields have no setters, and no ordering between the two values is enforced.
 */
package taltalix.utils;

/**
 * Tool class - Unicode interval definition.
 * 
 *        =========================================================================
 *        =========================================================================
 */
class CUnicodeInterval {
	private int pFirst;
	private int pLast;

	// --------------------------------------------------------------------------
	public CUnicodeInterval(int aFirst, int aLast) {
		pFirst = aFirst;
		pLast = aLast;
	}

	// --------------------------------------------------------------------------
	public int first() {
		return pFirst;
	}

	// --------------------------------------------------------------------------
	public int last() {
		return pLast;
	}

}
