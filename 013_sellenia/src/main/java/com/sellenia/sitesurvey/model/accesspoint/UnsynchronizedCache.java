/*
 * Interns values: put stores a value as its own key with a weak reference to it, and get returns
 * the stored instance equal to a key, or null, with no locking around the map.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class UnsynchronizedCache<TYPE> {

    private final Map<TYPE, WeakReference<TYPE>> map = new WeakHashMap<>(1000);

    public TYPE get(TYPE key) {
        WeakReference<TYPE> weakReference = this.map.get(key);
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    public void put(TYPE value) {
        map.put(value, new WeakReference<TYPE>(value));
    }
}
