/*
 * Marker interface that declares no methods, so implementing it adds no behaviour.
 */
package com.sellenia.tracking;

public interface Tagged {
}
