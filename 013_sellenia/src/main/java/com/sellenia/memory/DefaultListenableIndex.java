/*
 * Keeps a synchronized key-to-value map and notifies registered listeners after each bind or
 * unbind. Each listener is stored with a key set, and a null set means it hears every key. Because
 * bind, unbind and lookup synchronize on the instance and notify inside that lock, every listener
 * call for one change finishes before another change can start.
 */
package com.sellenia.memory;

import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.Closure;

/**
 * @see com.sellenia.memory.Index
 */
public class DefaultListenableIndex implements ListenableIndex {

    private ConcurrentlyModifiableCollection listeners = new ConcurrentlyModifiableCollection();
    private Map index = Collections.synchronizedMap(new HashMap());
    private Map listenerKeys = Collections.synchronizedMap(new HashMap());

    public void addListener(IndexListener listener, Set keys) {
        this.listenerKeys.put(listener, keys);
        this.listeners.add(listener);
    }

    public void removeListener(IndexListener listener) {
        this.listenerKeys.remove(listener);
        this.listeners.remove(listener);
    }

    public void setListenerKeys(IndexListener listener, Set keys) {
        this.listenerKeys.put(listener, keys);
    }

    public Set getListenerKeys(IndexListener listener) {
        return (Set) listenerKeys.get(listener);
    }

    public synchronized void bind(Object key, Object value) {
        Object oldValue = index.put(key, value);
        // oldValue is null both for a new key and for a key that was bound to null, so listeners
        // cannot tell these apart.
        fireIndexChanged(key, value, oldValue);
    }

    public synchronized Object unbind(Object key) {
        Object oldValue = index.remove(key);
        // Listeners are notified even when the key was absent, and then both values are null.
        fireIndexChanged(key, null, oldValue);
        return oldValue;
    }

    public synchronized Object lookup(Object key) {
        return index.get(key);
    }

    private void fireIndexChanged(final Object key, final Object newValue, final Object oldValue) {
        listeners.forEachElement(new Closure() {
            public void execute(Object obj) {
                IndexListener listener = (IndexListener) obj;
                Set keys = (Set) listenerKeys.get(listener);

                // An empty key set hears nothing, since contains is false for every key.
                if (keys == null || keys.contains(key)) {
                    listener.indexChanged(DefaultListenableIndex.this, key, newValue, oldValue);
                }
            }
        });
    }

}
