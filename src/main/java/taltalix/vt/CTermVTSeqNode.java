package taltalix.vt;

import com.ixvodex.util.CBytesFacilities;

import taltalix.common.CTermException;
import taltalix.utils.CBytesUtils;
import taltalix.utils.CNode;

/**
 * One VT sequence configuration node.
 * If the node is a trigger byte parent, it contains sequence other attribute,
 * including Ixvodex event to fire
 */
public class CTermVTSeqNode extends CNode {

    // Wild character that can be used in a VT sequence: it matches the bytes read
    // until the next byte of the sequence
    protected static byte WILD_CHAR_BYTE = (byte) '*';

    // Node byte name
    private Byte pByteObj = null;

    // Child node for wildchar bytes
    private CTermVTSeqNodeWildchar pWildCharChild = null;

    /**
     * Create the child node instance.
     */
    public CTermVTSeqNode(final byte aByte) {
        // The byte is boxed once, so getByteObj hands out the same object to the wildcard byte
        // lists.
        pByteObj = new Byte(aByte);
    }

    /**
     * By default, a node is not a sequence data node.
     * To override in a child node
     */
    public boolean isSequence() {
        // Only CTermVTSeqNodeSeq returns true, and getFirstSeq stops on such nodes.
        return false;
    }

    /**
     * By default, a node is not a wild char.
     * To override in a child node
     */
    public boolean isWildChar() {
        // Only CTermVTSeqNodeWildchar returns true.
        return false;
    }

    /**
     * Return char corresponding to this sequence level.
     */
    public byte getByte() {
        return pByteObj.byteValue();
    }

    /**
     * Return char corresponding to this sequence level.
     */
    public Byte getByteObj() {
        return pByteObj;
    }

   /**
    * Check if this node has a wildchar node child.
    */
    public boolean hasWildCharChild() {
        // This is set only by appendChild(byte) when a wild char byte is first added, so each node
        // has at most one wildcard child.
        return (pWildCharChild != null);
    }

    /**
     * Get the wildchar node child.
     */
    public CTermVTSeqNodeWildchar getWildCharChild() {
        return pWildCharChild;
    }

    /**
     * Return the whole sequence, from the root down to this node, in a string.
     * Trace only method.
     * @param aHexa Write the bytes in hexadecimal format
     * @param aReadData Display the sequence itself
     *                   and the data read to match the wildcard
     *                   (function available only on wildchar nodes)
     */
    public String seqToString(final boolean aHexa, final boolean aReadData) {
        // A null buffer makes seqToStringBuilder start a new one.
        return seqToStringBuilder(null, aHexa, aReadData).toString();
    }

    public StringBuilder seqToStringBuilder(final StringBuilder aBuffer, final boolean aHexa, final boolean aReadData) {

        final StringBuilder wBuffer = (aBuffer == null) ? new StringBuilder() : aBuffer;

        // Parents are written first, so the output runs from the root down; the root's own byte is
        // left out.
        if (!isRoot()) {
            ((CTermVTSeqNode) getParentNode()).seqToStringBuilder(wBuffer, aHexa, aReadData);
            CBytesUtils.byte2StrBuf(getByte(), aHexa, wBuffer);
        }

        return wBuffer;
    }

    public String seqToString(final boolean aHexa) {
        return seqToString(aHexa, false);
    }

    public StringBuilder seqToStringBuilder(final StringBuilder aBuffer, final boolean aHexa) {
        return seqToStringBuilder(aBuffer, aHexa, false);
    }

    public String byteToString() {
        // The output is always hexadecimal, whatever format seqToString uses.
        return CBytesFacilities.byte2Hexa(getByte());
    }

    @Override
    public String toString() {
        return toStringBuilder().toString();
    }

    public StringBuilder toStringBuilder() {
        return new StringBuilder().append("Byte=").append(byteToString());
    }

    /**
     * Search for a child node.
     *
     * @param aByte Byte to find.
     * @return <code>true</code> if found.
     */
    public boolean findChild(final byte aByte) {
        return (getChild(aByte) != null);
    }


    /**
     * Return the child node for a byte, null if none.
     *
     * @param aByte Byte to find.
     */
    public CTermVTSeqNode getChild(final Byte aByte){
        if (aByte == null)
            return null;

        return getChild(aByte.byteValue());
    }

    /**
     * Return the child node for a byte, null if none.
     *
     * @param aByte Byte to find.
     */
    public CTermVTSeqNode getChild(final byte aByte) {

        CTermVTSeqNode wResult = null;
        if (hasChildNodes()) {
            // Children are scanned in insertion order and the first with the byte wins. This
            // includes the wildcard node, under byte '*'.
            wResult = (CTermVTSeqNode) getFirstChild();
            while ((wResult != null) && (wResult.getByte() != aByte))
                wResult = (CTermVTSeqNode) wResult.getNextSibling();
        }

        return wResult;
    }

    /**
     * Check if a child node exists for a byte.
     *
     * @param aByte Byte to find.
     */
   public boolean hasChild(final byte aByte) {
       return (getChild(aByte) != null);
   }

   /**
    * Add a sequence end node for the byte with its event code
    * and return the created node.
    *
    * @param aByte Byte to add.
    * @exception CTermException if a sequence already exists for this byte.
    */
   public CTermVTSeqNodeSeq appendChild(final byte aByte,
                                        final int aCode,
                                        final byte[] aSeq,
                                        final boolean aHasWildChar)
                                        throws CTermException {
       // A second sequence ending at the same node throws, whether its code matches or not, so
       // each byte sequence maps to one event.
       CTermVTSeqNode wResult = getChild(aByte);
       CTermVTSeqNode wInner = null;

       // Is sequence already created ?
       if (wResult != null) {

           // A VT sequence can be used for only one operation
           if (wResult.isSequence()) {
               final StringBuilder wErrMsg = new StringBuilder("VT events configuration - ");
               final CTermVTSeqNodeSeq wSeq = (CTermVTSeqNodeSeq) wResult;
               if (wSeq.getCode() == aCode)
                   wErrMsg.append("Duplicated sequence - Code=").append(aCode);

               else wErrMsg.append("Duplicated sequence codes - Existing code=").append(wSeq.getCode())
                    .append(" - New Code=").append(aCode);

               // Show sequence in error message
               final String wSeqVT = CBytesFacilities.byteBufferBin2Hexa(aSeq);
               wErrMsg.append(" - You can't assign multiple commands to a VT sequence [" + wSeqVT + "]");
               
               throw new CTermException(wErrMsg.toString());
           }

           // An inner node with this byte gives its place and its children to the end node, as
           // when the shorter sequence is configured first.
           wInner = wResult;
           removeChild(wInner);
           wResult = null;
       }

       if (wResult == null) {
           wResult = new CTermVTSeqNodeSeq(aByte,
                                           aCode,
                                           aSeq,
                                           aHasWildChar);
           appendChild(wResult);
           while ((wInner != null) && wInner.hasChildNodes())
               wResult.appendChild(wInner.getFirstChild());
       }

       return (CTermVTSeqNodeSeq) wResult;
   }

   /**
    * Add the byte and return the created or existing node.
    *
    * @param aByte Byte to add.
    */
   public CTermVTSeqNode appendChild(final byte aByte) {
       CTermVTSeqNode wResult = getChild(aByte);
       if (wResult == null) {
           // A '*' byte creates the wildcard node and records it as this node's wildcard child;
           // getChild also reaches it by byte '*'.
           if (aByte == WILD_CHAR_BYTE) {
               pWildCharChild = new CTermVTSeqNodeWildchar();
               wResult = pWildCharChild;
           }
           else wResult = new CTermVTSeqNode(aByte);
           appendChild(wResult);
       }

       return wResult;
   }
}
