package com.sellenia.x;

/**
 * Information on one quantity. Nothing calls members on it.
 */
public interface QuantityInfo {
}
