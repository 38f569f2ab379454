package com.sellenia.rssinormalization.prediction;

import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

/**
 * Source of the offsets that bring predicted signal strengths in line with measured ones.
 */
public interface PredictionNormalizationProvider {

    RssiConversionFunctionSet getPredictionNormalizationFunctions();
}
