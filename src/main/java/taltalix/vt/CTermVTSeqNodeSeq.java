package taltalix.vt;

import java.nio.charset.Charset;
import java.util.ArrayList;

import taltalix.common.CTermException;
import taltalix.events.CTermEventWin;

/**
 * One VT sequence configuration node item.
 * Derivate of a normal VT sequence node with additional attributes :
 * - the code. The word "Code" as attribute is used in all CTerm environment as a synonym of an Ixvodex event
 * - the definition of the bytes sequence,
 * - whether the sequence contains a wildchar byte.
 * The object is the sequence end node.
 */
public class CTermVTSeqNodeSeq extends CTermVTSeqNode {

    // Event code linked ot this sequence
    private int pCode = -1;

    // Sequence bytes definition.
    private byte[] pSeqBytes = null;

    // Some wild char inside the sequence
    private boolean pHasWildChar = false;

    /**
     * Create the child node instance.
     */
    public CTermVTSeqNodeSeq(final byte aByte,
                             final int aCode,
                             final byte[] aSeqBytes,
                             final boolean aHasWildChar) {
        super(aByte);

        pCode = aCode;
        // The array is stored as given, so later changes to it show here.
        pSeqBytes = aSeqBytes;
        pHasWildChar = aHasWildChar;
    }

    @Override
    public boolean isSequence() {
        return true;
    }

    public boolean hasOneWildChar() {
        return pHasWildChar;
    }

    public int getCode() {
        return pCode;
    }

    /**
     * Set the event code of the node.
     *
     * @exception CTermException.
     */
    public void setCode(final int aCode) throws CTermException {
        // more than 1 sequence with same code for one node ?
        if (isSequence()) {
            // isSequence is always true here, so a different code always throws and the same code
            // changes nothing.
            if (getCode() != aCode)
                throw new CTermException("Code N°" + aCode
                    + " is defined by more than one bytes sequence");
        }

        pCode = aCode;
    }

    // Check if this is the Ixvodex load sequence
    public boolean isSequenceAdxLoad(){
        // These tests compare with fixed code numbers, so configuration files must use the same
        // codes for these events.
        return (isSequenceVTIxvodex() && (pCode == CTermEventWin.ADX_SEQ_LOAD));
    }

    public boolean isSequenceStopSession() {
        return (isSequence() && (pCode == CTermEventWin.KEY_STOPSESSION));
    }

    public boolean isSequenceExpertMode() {
        return (isSequence() && (pCode == CTermEventWin.KEY_EXPERTMODE));
    }

    public boolean isSequenceInfoSession() {
        return (isSequence() && (pCode == CTermEventWin.KEY_INFOSESSION));
    }

    public boolean isSequenceTabFormMode() {
        return (isSequence() && (pCode == CTermEventWin.KEY_TABFORMMODE));
    }

    public boolean isSequenceSelectProtocol() {
        return (isSequence() && (pCode == CTermEventWin.KEY_SELECTPROTOCOL));
    }

    public boolean isSequenceVTReport() {
        return (isSequence() && (CTermEventWin.isVTReportSeq(pCode)));
    }

    public boolean isSequenceVTIxvodex() {
        return (isSequence() && (CTermEventWin.isVTIxvodexSeq(pCode)));
    }

    /**
     * Return the whole read sequence content.
     * In this area, this can be the test string(s) for a WildChar
     */
    public byte[] getReadSeqBytes() {

        byte[] wResult = null;
        // Without a wildcard, the configured bytes are exactly the bytes read.
        if (!hasWildCharParent()) {
            wResult = pSeqBytes;
        }
        else {
            // This walks from the end node up to the root, inserting at the front, so bytes come
            // out root first. A wildcard parent gives its recorded bytes in place of '*'. With
            // 1B*0D and recorded bytes 41 42, this yields 1B 41 42 0D.
            final ArrayList<Byte> wArray = new ArrayList<Byte>();
            wArray.add(new Byte(getByte()));
            CTermVTSeqNode wParent = (CTermVTSeqNode) getParentNode();
            while (!wParent.isRoot()) {

                // If parent is a wildchar, get data read
                if (wParent.isWildChar()) {
                    ArrayList<Byte> wBytes = ((CTermVTSeqNodeWildchar) wParent).readGetBytes();
                    int wLen = wBytes.size();
                    // Inserting backwards at index 0 keeps the recorded bytes in their read order.
                    for (int i = wLen - 1; i >= 0; i--)
                        wArray.add(0, wBytes.get(i));
                }
                // Simple parent
                else wArray.add(0, new Byte(wParent.getByte()));

                wParent = (CTermVTSeqNode) wParent.getParentNode();
            }

            // Convert to byte array
            final int wSize = wArray.size();
            wResult = new byte[wSize];
            for (int i = 0; i < wSize; i++)
                wResult[i] = wArray.get(i).byteValue();
        }

        return wResult;
    }

    /**
     * Get the content of the read sequence bytes as a string using provided charmap conversion table.
     *
     * @param aCharset Charset to be used for terminal data
     */
    public String getReadSeqBytesAsString(final Charset aCharset) throws Exception {
        // The charset decides how the read bytes become characters.
        return new String(getReadSeqBytes(), aCharset);
    }

    /**
     * The sequence contains a wildcard ?
     */
    public boolean hasWildCharParent() {
        // The last byte is excluded because it is this node's own byte and never a wildcard node,
        // so a trailing '*' is literal.
        int wLen = pSeqBytes.length - 1;
        boolean wWildChar = false;
        for (int i = 0; (i < wLen) && (!wWildChar); i++)
            wWildChar = (pSeqBytes[i] == CTermVTSeqNode.WILD_CHAR_BYTE);

        return wWildChar;
    }

    @Override
    public String toString() {
        return toStringBuilder().toString();
    }

    @Override
    public StringBuilder toStringBuilder() {

        final StringBuilder wBuffer = super.toStringBuilder();
        wBuffer.append("-Code=" + String.valueOf(getCode()))
            .append("-Seq=").append(seqToString(false))
            .append("-wildChar=").append(hasOneWildChar());

        return wBuffer;
    }
}
