package com.sellenia.tracking;

/**
 * marker interface for an object in the system
 */
public interface Tag {
}
