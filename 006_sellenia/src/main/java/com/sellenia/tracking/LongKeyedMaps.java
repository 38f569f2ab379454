/*
 * Keeps three separate long-to-long lookup tables that share no state. Each put stores a value
 * under a key in its own table, and the matching get reads it back as a primitive long, returning
 * -1 when the key has no entry.
 */
package com.sellenia.tracking;

import java.util.HashMap;

public class LongKeyedMaps {
    HashMap first = new HashMap();

    HashMap second = new HashMap();

    HashMap third = new HashMap();

    public void putFirst(long point, long alt) {
        first.put(point, alt);
    }

    public void putSecond(long point, long alt) {
        second.put(point, alt);
    }

    public void putThird(long point, long alt) {
        third.put(point, alt);
    }

    /**
     * Keys are boxed to Long on both put and get, so a lookup matches a stored key by its value.
     */
    public long getFirst(long point) {
        Long id = (Long) first.get(point);
        if (id != null) {
            return id.longValue();
        } else {
            return -1;
        }
    }

    public long getSecond(long point) {
        Long id = (Long) second.get(point);
        if (id != null) {
            return id.longValue();
        } else {
            return -1;
        }
    }

    public long getThird(long point) {
        Long id = (Long) third.get(point);
        if (id != null) {
            return id.longValue();
        } else {
            return -1;
        }
    }
}
