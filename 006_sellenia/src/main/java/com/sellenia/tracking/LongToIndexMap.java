/*
 * Hands out dense int indexes 0, 1, 2 and so on to long keys in first-seen order; repeat lookups
 * return the stored index, and idToLong keeps the reverse mapping.
 */
package com.sellenia.tracking;

import java.util.HashMap;

public class LongToIndexMap {

    HashMap idToLong = new HashMap();
    HashMap longToId = new HashMap();
    private int nextIndex = 0;

    public int indexOf(long in) {
        Integer index = (Integer)longToId.get(in);
        if (index == null) {
            index = nextIndex;
            idToLong.put(index, in);
            longToId.put(in, index);
            nextIndex++;
        }
        return index.intValue();
    }
}
