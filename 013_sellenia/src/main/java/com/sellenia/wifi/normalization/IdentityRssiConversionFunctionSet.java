/*
 * Provides one shared conversion set in which both normalization and reverse normalization return
 * the given power unchanged and ignore the channel. Converting either way therefore leaves a value
 * as it was.
 */
package com.sellenia.wifi.normalization;

/**
 * Leaves every value as it is.
 */
public final class IdentityRssiConversionFunctionSet implements RssiConversionFunctionSet {

    private static final IdentityRssiConversionFunctionSet INSTANCE = new IdentityRssiConversionFunctionSet();

    private IdentityRssiConversionFunctionSet() {
    }

    public static IdentityRssiConversionFunctionSet getInstance() {
        return INSTANCE;
    }

    @Override
    public RssiNormalizationFunction getNormalizationFunction() {
        // Each call returns a new lambda, and the channel argument is never read.
        return (ch, power) -> power;
    }

    @Override
    public RssiReverseNormalizationFunction getReverseNormalizationFunction() {
        return (ch, power) -> power;
    }
}
