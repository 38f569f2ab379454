package com.sellenia.util.id;

/**
 * Hands out ids, each one once.
 */
public interface IdManager {

    int createId();
}
