package com.sellenia.memory;

/**
 * Called after bind or unbind. newValue is null on unbind, and oldValue is null when the key had
 * no binding.
 */
public interface IndexListener {

    /**
     * Invoked when a binding has been created or removed.
     * 
     * @param index the index
     * @param key the index key
     * @param newValue the new value of the binding
     * @param oldValue the old value of the binding
     */
    void indexChanged(Index index, Object key, Object newValue, Object oldValue);

}
