/*
 * Normalizes predictions with three fixed offsets read from VisualizationTweakControls each time
 * getPredictionNormalizationFunctions runs; normalize adds the channel's offset and reverse
 * subtracts it.
 */
package com.sellenia.rssinormalization.prediction;

import com.sellenia.visualization.VisualizationTweakControls;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

/**
 * One offset for 2.4 GHz, one for UNII-1 (channels 36, 40, 44, 48) and one for the rest of 5 GHz,
 * as set in {@link VisualizationTweakControls}; other bands stay as predicted.
 */
public class ThreeOffsetPredictionNormalizationProvider implements PredictionNormalizationProvider {

    @Override
    public RssiConversionFunctionSet getPredictionNormalizationFunctions() {
        // The offsets are copied here, so later changes to the controls apply only to a set
        // obtained afterwards, which PredictionNormalizationFactory builds after reset.
        final double offset24 = VisualizationTweakControls.predictionOffset2_4GHz.get();
        final double offsetUnii1 = VisualizationTweakControls.predictionOffsetUNII1_5GHz.get();
        final double offsetOther5 = VisualizationTweakControls.predictionOffsetOther5GHz.get();
        return new RssiConversionFunctionSet() {
            private double offset(NextGenerationRadioChannel ch) {
                if (FrequencyBand.TWO.equals(ch.getFrequencyBand())) {
                    return offset24;
                }
                if (FrequencyBand.FIVE.equals(ch.getFrequencyBand())) {
                    int primary = ch.getPrimaryChannel();
                    // Only the primary channel counts, and 36 to 48 inclusive is UNII-1; e.g.
                    // channel 44 gets offsetUnii1, while channel 52 or 149 gets offsetOther5.
                    return primary >= 36 && primary <= 48 ? offsetUnii1 : offsetOther5;
                }
                // Bands other than 2.4 and 5 GHz get no offset.
                return 0;
            }

            @Override
            public RssiNormalizationFunction getNormalizationFunction() {
                // Example: with offset24 = 2, a predicted -70 dBm on channel 6 becomes -68, and
                // reverse maps -68 back to -70.
                return (ch, power) -> power + offset(ch);
            }

            @Override
            public RssiReverseNormalizationFunction getReverseNormalizationFunction() {
                return (ch, power) -> power - offset(ch);
            }
        };
    }
}
