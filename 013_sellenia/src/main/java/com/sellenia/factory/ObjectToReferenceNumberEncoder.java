package com.sellenia.factory;

import com.sellenia.memory.DefaultListenableIndex;
import com.sellenia.memory.Index;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>ObjectToReferenceNumberEncoder</code> encodes objects into reference
 * numbers. This encoder keeps object-to-reference number mapping table per each
 * index; thus, the encoder can translate same object into different reference
 * numbers, if multiple indexes are used.
 */
public class ObjectToReferenceNumberEncoder implements ObjectEncoder {

    /**
     * Private keys under which the two maps are bound in each index, so encoders sharing one index
     * do not clash.
     */
    private Object objToRefMapKey = new Object();
    private Object refToObjMapKey = new Object();
    /**
     * One counter serves all indexes, starting at 1, so generated numbers are unique per encoder.
     * bind does not advance it.
     */
    private int nextRefNum = 1;
    private boolean useCommonIndex = false;
    private DefaultListenableIndex commonIndex = new DefaultListenableIndex();

    public ObjectToReferenceNumberEncoder() {
    }

    public ObjectToReferenceNumberEncoder(boolean useCommonIndex) {
        this.useCommonIndex = useCommonIndex;
    }

    /**
     * Encodes the object; assigns object to reference number mapping, if
     * it is not yet assigned. The created mapping data is stored to the given
     * index, thus there can be different mapping table for each index governed
     * by this encoder.
     */
    public synchronized Object encode(Object object, Index index) {
        // A null index, or common-index mode, uses the encoder's own index instead.
        if (index == null || useCommonIndex) {
            index = commonIndex;
        }

        Map objToRef = getMap(index, objToRefMapKey);

        Integer refNum = (Integer)objToRef.get(object);
        if (refNum == null) {
            Map refToObj = getMap(index, refToObjMapKey);
            do {
                refNum = new Integer(nextRefNum++);
            } while (refToObj.containsKey(refNum));

            //Let the subclass override the behavior...
            referenceNumberCreated(object, refNum);

            // Both directions are stored only after the hook returns.
            objToRef.put(object, refNum);

            refToObj.put(refNum, object);
        }

        return refNum;
    }

    /**
     * Called, if a new reference number is created for the given object.
     * <p>
     * Note: this method is called inside critical section (synchronized).
     * </p>
     *
     * @param object the object
     * @param refNum the created reference number object.
     */
    protected void referenceNumberCreated(
        Object object,
        Integer refNum) {
    }

    public synchronized Object decode(Object refNum, Index index) {
        if (index == null || useCommonIndex) {
            index = commonIndex;
        }

        Map refToObj = getMap(index, refToObjMapKey);

        // An unknown number gives null.
        Object obj = refToObj.get(refNum);
        return obj;
    }

    /**
     * Creates and binds an empty map on first use in an index.
     */
    private Map getMap(Index index, Object key) {
        Map map = (Map)index.lookup(key);
        if (map == null) {
            map = new HashMap();
            index.bind(key, map);
        }
        return map;
    }

    /**
     * Stores a caller-chosen number and overwrites the entries for this object and for this
     * number.
     */
    public synchronized void bind(
        int refNum,
        Object object,
        Index index) {
        if (index == null || useCommonIndex) {
            index = commonIndex;
        }

        Map objToRef = getMap(index, objToRefMapKey);

        Integer ref = new Integer(refNum);
        objToRef.put(object, ref);

        Map refToObj = getMap(index, refToObjMapKey);
        refToObj.put(ref, object);
    }
}
