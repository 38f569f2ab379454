package com.sellenia.memory;

/**
 * Holds at most one value per key. A null result from lookup or unbind cannot tell a missing key
 * from a key bound to null.
 */
public interface Index {

    /**
     * Indexes the specified value with the specified key, unindexing any
     * previous value that may have been indexed with the specified key.
     *
     * @param key the key to index with
     * @param value the value to index
     */
    void bind(Object key, Object value);

    /**
     * Unindexes any value that may have previously been indexed with the
     * specified key. If the key is not currently in the index, the method call
     * has no effect.
     *
     * @param key the key whose binding to remove
     * @return the object previously indexed with the specified key, or null
     */
    Object unbind(Object key);

    /**
     * Returns the value indexed with the specified key or null if no such
     * binding exists.
     *
     * @param key the index key
     * @return the value indexed with the specified key or null
     */
    Object lookup(Object key);

}
