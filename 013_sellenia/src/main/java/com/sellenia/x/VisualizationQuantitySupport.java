package com.sellenia.x;

/**
 * Quantity support of the visualization quantities. Nothing calls members on it.
 */
public interface VisualizationQuantitySupport {
}
