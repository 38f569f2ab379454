/*
 * Joins two interfaces and supplies DEFAULT2, a NullEstimateSource, as the fallback.
 */
package com.sellenia.tracking;

public interface RadioEnvironment extends ModelProgressInput, QuantityIdSource {
    public final static RadioEnvironment DEFAULT2 = new NullEstimateSource();
}
