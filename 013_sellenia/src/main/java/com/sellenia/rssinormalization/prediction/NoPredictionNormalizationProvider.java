/*
 * Hands out the shared identity conversion set, so predicted signal strengths are left unchanged;
 * PredictionNormalizationFactory picks it when no normalization type is set.
 */
package com.sellenia.rssinormalization.prediction;

import com.sellenia.wifi.normalization.IdentityRssiConversionFunctionSet;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

/**
 * Leaves predicted values as they are.
 */
public class NoPredictionNormalizationProvider implements PredictionNormalizationProvider {

    @Override
    public RssiConversionFunctionSet getPredictionNormalizationFunctions() {
        return IdentityRssiConversionFunctionSet.getInstance();
    }
}
