package taltalix.vt;

import java.util.ArrayList;

import taltalix.utils.CBytesUtils;

/**
 * Wildchar specific VT sequence node.
 * One VT sequence configuration node inside a wildchar sequence item.
 */
public class CTermVTSeqNodeWildchar extends CTermVTSeqNode {

    // VT wildchar sequence : read bytes until they match the next predefined sequence char.
    // The read event bytes are stored in this ArrayList
    private ArrayList<Byte> pReadBytes = new ArrayList<Byte>();
    /**
     * These are child nodes matched after the wildcard but not yet confirmed; seqCancel turns them
     * back into read data.
     */
    private ArrayList<CTermVTSeqNode> pChildNodes = new ArrayList<CTermVTSeqNode>();

    // Read sequence timeout.
    // Theese variables are used to cancel a not finished wildchar sequence.
    private int pReadSeqTimeout = 1000;
    /**
     * This stays zero until seqOpen, so readTimeout is true and every store is refused before the
     * first seqOpen.
     */
    private long pReadStartTime = 0;

    /**
     * Create the child node instance.
     */
    public CTermVTSeqNodeWildchar() {
        super(CTermVTSeqNode.WILD_CHAR_BYTE);
    }

    @Override
    public boolean isWildChar() {
        return true;
    }
    
    public boolean readTimeout() {
        // With a timeout of 1000 and a start at t, stores from t+1000 on are refused.
        return ((System.currentTimeMillis() - pReadStartTime) >= pReadSeqTimeout);
    }

    private void seqInit(final int aReadTimeout) {
        pReadStartTime = System.currentTimeMillis();
        pReadSeqTimeout = aReadTimeout;

        seqInit();
    }

    public void seqInit() {
        pReadBytes.clear();
        pChildNodes.clear();
    }

    public void seqOpen(final int aReadTimeout, final Byte aByte) {
        seqInit(aReadTimeout);
        seqStore(aByte);
    }

    public void seqOpen(final int aReadTimeout, final CTermVTSeqNode aChildNode) {
        seqInit(aReadTimeout);
        seqStore(aChildNode);
    }

    public boolean seqStore(final CTermVTSeqNode aChildNode) {
        // After the timeout nothing is stored and false is returned. A null child is ignored but
        // still returns true.
        if (readTimeout())
            return false;

        // Store the pending child node
        if (aChildNode != null)
            pChildNodes.add(aChildNode);

        return true;
    }

    public boolean seqStore(final Byte aByte) {
        if (readTimeout())
            return false;

        // Store the read byte
        if (aByte != null)
            pReadBytes.add(aByte);

        return true;
    }

    // The pending child nodes don't match: their bytes become read data of the wildchar
    public boolean seqCancel(final Byte aByte) {
        // Pending bytes go first, then aByte: read 41, pending 0D, cancelled with 42 gives 41 0D
        // 42.
        if (readTimeout())
            return false;

        // Move the pending child node bytes to the read bytes
        final int wSize = pChildNodes.size();
        if (wSize != 0) {
            for (int i = 0; i < wSize; i++)
                seqStore(pChildNodes.get(i).getByteObj());

            pChildNodes.clear();
        }

        seqStore(aByte);

        return true;
    }

    public void seqClose() {
        // Read bytes are kept, so getReadSeqBytes can still rebuild the matched sequence.
        pChildNodes.clear();
    }

    public ArrayList<Byte> readGetBytes() {
        // This returns the live list, not a copy.
        return pReadBytes;
    }

    @Override
    public String seqToString(final boolean aHexa, final boolean aReadData) {

        if (aReadData)
            return seqToStringBuilder(null, aHexa, aReadData).toString();

        return super.seqToString(aHexa, aReadData);
    }

    @Override
    public StringBuilder seqToStringBuilder(final StringBuilder aBuffer, final boolean aHexa, final boolean aReadData) {

        // With read data, the '*' is replaced by the bytes read, followed by any pending child
        // bytes in parentheses.
        if (!aReadData)
            return super.seqToStringBuilder(aBuffer, aHexa, aReadData);

        final StringBuilder wBuffer = (aBuffer == null) ? new StringBuilder() : aBuffer;

        if (!isRoot()) {
            ((CTermVTSeqNode) getParentNode()).seqToStringBuilder(wBuffer, aHexa, aReadData);

            int wLen = pReadBytes.size();
            for (int i = 0; i < wLen; i++)
                CBytesUtils.byte2StrBuf(pReadBytes.get(i).byteValue(), aHexa, wBuffer);

            wLen = pChildNodes.size();
            if (wLen != 0)
                wBuffer.append("(");

            for (int i = 0; i < wLen; i++)
                CBytesUtils.byte2StrBuf(pChildNodes.get(i).getByte(), aHexa, wBuffer);

            if (wLen != 0)
                wBuffer.append(")");
         }

         return wBuffer;
    }
}
