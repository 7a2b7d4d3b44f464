/*
 * First-in first-out queue built on Vector: push appends at the tail while pop and peek work on
 * index 0, and both return null when the queue is empty.
 */
package taltalix.utils;

import java.util.Vector;

public class CStackFifo<E> extends Vector<E> {

	// ----------------------------------------------------------------------------
	private static final long serialVersionUID = -206635880610570743L;

	// ----------------------------------------------------------------------------
	public Object push(E item) {
		addElement(item);
		// Returns the pushed item unchanged, typed as Object.
		return item;
	}

	// -------------------------------------------------------------------------------
	synchronized public E pop() {
		E obj = peek();
		if (obj != null)
			removeElementAt(0);
		return obj;
	}

	// -------------------------------------------------------------------------------
	synchronized public E peek() {
		if (empty())
			return null;
		return elementAt(0);
	}

	// ----------------------------------------------------------------------------
	public boolean empty() {
		return size() == 0;
	}
}
