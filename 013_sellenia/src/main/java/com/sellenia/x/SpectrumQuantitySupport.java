package com.sellenia.x;

/**
 * Quantity support of the spectrum analyzer. Nothing calls members on it.
 */
public interface SpectrumQuantitySupport {
}
