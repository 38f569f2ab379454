package com.sellenia.x;

/**
 * Quantity support of the quantities' data sources. Nothing calls members on it.
 */
public interface QuantityDataSourceService {
}
