/*
 * Last-in first-out stack built on Vector: push appends at the tail and pop and peek both use the
 * last index, so pushing 1, 2 and 3 pops 3 first.
 */
package taltalix.utils;

import java.util.Vector;

public class CStackLifo<E> extends Vector<E> {
	// -----------------------------------------------------------
	private static final long serialVersionUID = 7037958786154949888L;

	// ---------------------------------------------------
	public Object push(E item) {
		addElement(item);
		return item;
	}

	// -------------------------------------------------------------------------------
	/**
	 * Gets an object extracted from the tail of the stack.<br>
	 * 
	 */
	synchronized public E pop() {
		E obj = peek();
		if (obj != null)
			removeElementAt(size() - 1);
		return obj;
	}

	// -------------------------------------------------------------------------------
	synchronized public E peek() {
		// An empty stack gives null instead of throwing.
		if (empty())
			return null;
		return elementAt(size() - 1);
	}

	// ---------------------------------------------------------------------
	public boolean empty() {
		return size() == 0;
	}
}
