package taltalix.vt;

import com.ixvodex.util.CBytesFacilities;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import taltalix.common.CTermObject;
import taltalix.common.CTermResources;

/**
 * VT sequence dictionnary.
 */
public class CTermVTSeqDictionary extends CTermObject {

    /**
     * A property value may list several hex sequences for one event code, separated by commas.
     */
    private static final String SEP_VTSEQ = ",";

    /**
     * The byte 0 of the root is never matched; lookups start with the root's children.
     */
    private CTermVTSeqNode pSeqRoot = new CTermVTSeqNode((byte) 0);

    /**
     * Constructor.
     *
     * @param aCreator Object creator.
     * @param aVideoTerminal Video terminal name.
     * @param aProperties VT sequences container.
     * @exception Any exception.
     */
    public CTermVTSeqDictionary(final CTermObject aCreator,
                             final String aVideoTerminal,
                             final Properties aProperties)
                             throws Exception {
        super(aCreator);
        load(aVideoTerminal, aProperties);
    }

    /**
     * Load configuration : char sequence vs event.
     *
     * @param aVideoTerminal Video terminal name.
     * @param aProperties VT sequences container.
     */
    public void load(final String aVideoTerminal,
                     final Properties aProperties)
                     throws Exception {

        if (traceOn())
            traceBeginStep("Load event keys - " + aVideoTerminal);

        final Iterator<Map.Entry<Object, Object>> wIt = aProperties.entrySet().iterator();
        while (wIt.hasNext()) {
            final Map.Entry<Object, Object> wEnt = wIt.next();
            // Keys must be integer event codes. A non-numeric key throws outside the try below and
            // ends the load.
            final Integer wCode = new Integer((String) wEnt.getKey());

            // Multiple sequences can be defined
            String wStrSeq = ((String) wEnt.getValue()).trim();
            if (wStrSeq.length() != 0) {
                final StringTokenizer wTok = new StringTokenizer(wStrSeq, SEP_VTSEQ);
                while (wTok.hasMoreTokens()) {
                    // Blank tokens, e.g. the middle one in "1B41, ,1B42", are skipped.
                    wStrSeq = wTok.nextToken().trim();
                    if (wStrSeq.length() == 0)
                        continue;

                    if (traceOn())
                        traceWrite("Code=" + wCode + " - Bytes=" + wStrSeq);
                    try {
                        // Each token is a hex string decoded to bytes. Bad hex or a duplicate
                        // sequence is caught here and reported through errPost.
                        addNewSequence(CBytesFacilities.hexaBufferToBytes(wStrSeq), wCode.intValue());

                    } catch (Exception e) {
                        errPost(CTermResources.ERR_VT_BADSEQ, aVideoTerminal, wStrSeq + "/" + wCode.toString(), e.getMessage());
                    }
                }

                continue;
            }

            if (traceOn())
                traceWrite("Code=" + wCode + " - No VT sequence assigned");
        }

        if (traceOn()) {
            // This counts event codes, not sequences, since one code may carry several sequences.
            traceWrite("Nb sequences=" + aProperties.size());
            traceWrite(pSeqRoot.treeToStringBuilder().toString());
            traceEndStep();
        }
    }

    /**
     * Add a bytes sequence to the tree, the last byte node holds the event code.
     *
     * @param aSeq Bytes sequence.
     * @param aCode Event code.
     */
    private void addNewSequence(final byte[] aSeq,
                                final int aCode)
                                throws Exception {

        // An empty decoded sequence adds nothing.
        if ((aSeq != null) && (aSeq.length > 0)) {
            boolean wHasWildChar = false;
            CTermVTSeqNode wNode = pSeqRoot;
            // Every byte but the last becomes an inner node. An existing node is reused, so shared
            // prefixes share one path.
            for (int i = 0; i < (aSeq.length - 1); i++) {
                wNode = wNode.appendChild(aSeq[i]);
                // The flag records whether any inner byte is the wild char; the last byte always
                // becomes a plain end node.
                wHasWildChar = wHasWildChar || wNode.isWildChar();
            }

            // Last node
            wNode = wNode.appendChild(aSeq[aSeq.length - 1],
                    aCode,
                    aSeq,
                    wHasWildChar);
        }
    }

    public void toTrace() {
        if (traceOn())
           traceWrite(pSeqRoot.treeToStringBuilder().toString());
    }

    public CTermVTSeqNode getRoot() {
        return pSeqRoot;
    }

    /**
     * Search for the first event matching a buffer content.
     *
     * @param aBuffer Buffer to test.
     * @return Event, <code>null</code> if not found.
     */
    public CTermVTSeqNode getFirstSeq(final byte[] aBuffer) throws Exception {

        CTermVTSeqNode wNode = null;

        if ((aBuffer == null) || (aBuffer.length == 0))
            return wNode;

        CTermVTSeqNode wCurNode = null;
        int wI = 0;
        wCurNode = pSeqRoot;
        // One buffer byte is consumed per step, until the buffer ends, no node matches, or an end
        // node is reached.
        do {
           wNode = wCurNode.getChild(aBuffer[wI]);

           // Not found and current node is a wild character, restart with same node
           if (wNode == null) {
               // Inside a wildcard, an unmatched byte stays on the wildcard node as wildcard data.
               // Otherwise a node with a wildcard child moves into that child.
               if (wCurNode.isWildChar())
                   wNode = wCurNode;

               // Wildchar sequence defined
               else if (wCurNode.hasWildCharChild())
                   wNode = wCurNode.getWildCharChild();
           }

           wCurNode = wNode;
           wI += 1;

        } while ((wI < aBuffer.length)
             && (wNode != null)
             && (!wNode.isSequence()));

        // Only a complete sequence is returned. A buffer holding just a prefix gives null, and
        // bytes after the end node are ignored.
        return ((wNode != null) && wNode.isSequence()) ? wNode : null;
   }
}
