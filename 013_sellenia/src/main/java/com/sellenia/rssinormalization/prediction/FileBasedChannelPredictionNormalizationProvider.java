/*
 * Turns the offsets read by PredictionNormalizationLoader into a conversion set. Each call to
 * getPredictionNormalizationFunctions regroups the deltas by FrequencyBand and channel number. The
 * returned functions add the offset when normalizing and subtract it when reversing, so reverse
 * undoes normalize for the same channel.
 */
package com.sellenia.rssinormalization.prediction;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The offsets of the normalization data looked up by band and primary channel number; channels
 * the data does not list stay as predicted.
 */
public class FileBasedChannelPredictionNormalizationProvider implements PredictionNormalizationProvider {

    @Override
    public RssiConversionFunctionSet getPredictionNormalizationFunctions() {
        PredictionNormalizationData normalizationData = PredictionNormalizationLoader.get();
        final Map<FrequencyBand, Map<Integer, Double>> deltas = new HashMap<>();
        normalizationData.getFrequencyBands().forEach(fb -> {
            // Two band names that fromString reads as the same band fill one map, and a later
            // entry for the same channel number overwrites an earlier one.
            Map<Integer, Double> channels = deltas.computeIfAbsent(FrequencyBand.fromString(fb.getName()), t -> new HashMap<>());
            normalizationData.forEach(fb, channels::put);
        });
        return new RssiConversionFunctionSet() {
            private double offset(NextGenerationRadioChannel ch) {
                Map<Integer, Double> channels = deltas.get(ch.getFrequencyBand());
                // A band with no data, or a channel its band does not list, gets offset 0 and
                // stays as predicted; e.g. if band 5 lists only channel 36, channel 40 gets 0.
                return channels == null ? 0 : channels.getOrDefault(ch.getPrimaryChannel(), 0.0);
            }

            @Override
            public RssiNormalizationFunction getNormalizationFunction() {
                // Example: with an offset of -3 dB, a predicted -60 dBm becomes -63 dBm, and the
                // reverse function turns -63 back into -60.
                return (ch, power) -> power + offset(ch);
            }

            @Override
            public RssiReverseNormalizationFunction getReverseNormalizationFunction() {
                return (ch, power) -> power - offset(ch);
            }
        };
    }
}
