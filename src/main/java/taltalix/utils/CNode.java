/*
 * Keeps a tree in which each node links to its parent, first child and previous and next siblings,
 * and may carry an owner object given at construction. Children form a doubly linked list reached
 * through the first child, so counting, listing and finding the last child each walk that list.
 * appendChild, removeChild and detach keep the links consistent, and treeToStringBuilder prints a
 * subtree depth first.
 */
package taltalix.utils;

import com.ixvodex.util.CXStringUtils;

/**
 * Node of a tree.
 */
public class CNode {
	protected CNode pNextSibling = null;
	protected CNode pPrevSibling = null;
	protected CNode pFirstChild = null;
	protected CNode pParent = null;
	private Object pOwnerObject = null;

	/**
	 * Default constructor.
	 */
	public CNode() {
		// ----- Default constructor
	}

	/**
	 * Constructor associated to an object - Object associated can be
	 * <TT>null</TT>.
	 * 
	 * @param aOwnerObject
	 */
	public CNode(Object aOwnerObject) {
		pOwnerObject = aOwnerObject;
	}

	/**
	 * Getter Associated Object - Can be <TT>null</TT>.
	 * 
	 * @return
	 */
	public Object getOwnerObject() {
		return pOwnerObject;
	}

	public CNode getFirstChild() {
		return pFirstChild;
	}

	public CNode getLastChild() {
		// Walks next-sibling links from the first child, and returns null when there are no
		// children.
		CNode wChild = pFirstChild;

		if (wChild != null) {
			while (wChild.getNextSibling() != null)
				wChild = wChild.getNextSibling();
		}
		return wChild;
	}

	public int countChilds() {
		int wResult = 0;

		// Counts the first child, then one more for each next-sibling link, so a node with
		// children A, B and C returns 3.
		if (hasChildNodes()) {
			wResult++;
			CNode wChild = pFirstChild;
			while (wChild.getNextSibling() != null) {
				wResult++;
				wChild = wChild.getNextSibling();
			}
		}
		return wResult;
	}

	public CNode getNextSibling() {
		return pNextSibling;
	}

	public CNode getPreviousSibling() {
		return pPrevSibling;
	}

	public boolean hasChildNodes() {
		return pFirstChild != null;
	}

	public boolean isRoot() {
		return pParent == null;
	}

	public CNode[] getChildNodes() {
		// The array is sized by a separate pass over the siblings, then filled in sibling order.
		CNode[] wResult = new CNode[countChilds()];

		if (hasChildNodes()) {
			int wI = 0;
			CNode wChild = pFirstChild;

			wResult[wI] = wChild;
			while (wChild.getNextSibling() != null) {
				wChild = wChild.getNextSibling();
				wI++;
				wResult[wI] = wChild;
			}
		}
		return wResult;
	}

	public CNode getParentNode() {
		return pParent;
	}

	public CNode appendChild(CNode aNewChild) {
		if (aNewChild != null) {
			// Unlinks the node from any former parent first, so a node already under this parent
			// is moved to the end rather than linked twice.
			aNewChild.detach();
			aNewChild.setParentNode(this);

			if (pFirstChild == null)
				pFirstChild = aNewChild;
			else {
				CNode wLastChild = getLastChild();
				wLastChild.setNextSibling(aNewChild);
				aNewChild.setPrevSibling(wLastChild);
			}
		}
		return aNewChild;
	}

	public CNode removeChild(CNode aOldChild) {
		// DO NOT use for(...) and remove()
		// => Use detach() method.
		if ((aOldChild != null) && (aOldChild.getParentNode() == this)) {
			// When the first child is removed, its next sibling becomes the first child, or null
			// if it was the only one.
			if (this.getFirstChild() == aOldChild)
				this.setFirstChild(aOldChild.getNextSibling());

			CNode wPrevSib = aOldChild.getPreviousSibling();
			CNode wNextSib = aOldChild.getNextSibling();
			if (wPrevSib != null)
				wPrevSib.setNextSibling(wNextSib);
			if (wNextSib != null)
				wNextSib.setPrevSibling(wPrevSib);

			aOldChild.setPrevSibling(null);
			aOldChild.setNextSibling(null);
			aOldChild.setParentNode(null);

			return aOldChild;
		}
		else
			return null;
	}

	/**
	 * 
	 * @return Detached node.
	 */
	public CNode detach() {
		CNode wParent = this.getParentNode();

		if (wParent != null)
			return wParent.removeChild(this);
		else
			return null;
	}

	/**
	 * Virtual method - TO IMPLEMENT return a used object string
	 * representation.<br>
	 */
	@Override
	public String toString() {
		return "";
	}

	public StringBuilder treeToStringBuilder() {
		return this.treeToStringBuilder(null, 0);
	}

	/**
	 * Appends the string representation of this node, its children and its next
	 * siblings, one node per line, indented with '+'.
	 * 
	 * @param aBuffer
	 * @param aIndent
	 * @return
	 */
	public StringBuilder treeToStringBuilder(StringBuilder aBuffer, int aIndent) {
		StringBuilder wBuff = aBuffer;

		if (wBuff == null)
			wBuff = new StringBuilder();
		// Each line starts with aIndent plus signs; children recurse one level deeper and next
		// siblings stay at the same depth, so root A with children B (holding D) and C prints A,
		// +B, ++D, +C.
		wBuff.append(CXStringUtils.strFromChar('+', aIndent)).append(this.toString()).append("\r\n");

		if (pFirstChild != null)
			pFirstChild.treeToStringBuilder(wBuff, aIndent + 1);

		if (pNextSibling != null)
			pNextSibling.treeToStringBuilder(wBuff, aIndent);

		return wBuff;
	}

	protected void setParentNode(CNode aNode) {
		pParent = aNode;
	}

	protected void setPrevSibling(CNode aNode) {
		pPrevSibling = aNode;
	}

	protected void setNextSibling(CNode aNode) {
		pNextSibling = aNode;
	}

	protected void setFirstChild(CNode aNode) {
		pFirstChild = aNode;
	}

}
