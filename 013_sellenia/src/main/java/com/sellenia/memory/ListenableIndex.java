package com.sellenia.memory;

import java.util.Set;

/**
 * An Index whose listeners are told only about the keys they registered.
 */
public interface ListenableIndex extends Index {

    /**
     * The fully qualified interface name, here com.sellenia.memory.ListenableIndex.
     */
    String ROLE = ListenableIndex.class.getName();

    /**
     * Adds a listener for the specified keys of the index.
     */
    void addListener(IndexListener listener, Set keys);

    /**
     * Removes a listener.
     */
    void removeListener(IndexListener listener);

    /**
     * Sets the keys to which a listener is listening.
     */
    void setListenerKeys(IndexListener listener, Set keys);

    /**
     * Returns the keys to which a listener is listening,
     * or null if there are no such keys.
     */
    Set getListenerKeys(IndexListener listener);

}
