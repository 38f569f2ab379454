package com.sellenia.util.id;

/**
 * Hands out ids 0, 1, 2, ... to one thread at a time.
 */
public class UnsynchronizedIdManager implements IdManager {

    private int nextId;

    public int createId() {
        return nextId++;
    }
}
