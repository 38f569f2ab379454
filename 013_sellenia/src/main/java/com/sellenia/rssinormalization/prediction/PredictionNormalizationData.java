package com.sellenia.rssinormalization.prediction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Prediction offsets (dB) per frequency band and channel number, in the order they were read.
 */
public class PredictionNormalizationData {

    /**
     * A frequency band of the data, by the name {@link com.sellenia.wifi.FrequencyBand#fromString} reads.
     */
    public static class FrequencyBandData {
        private final String name;
        private final Map<Integer, Double> deltas = new LinkedHashMap<>();

        FrequencyBandData(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final Map<String, FrequencyBandData> bands = new LinkedHashMap<>();

    void add(String bandName, int channelNumber, double delta) {
        bands.computeIfAbsent(bandName, FrequencyBandData::new).deltas.put(channelNumber, delta);
    }

    public List<FrequencyBandData> getFrequencyBands() {
        return Collections.unmodifiableList(new ArrayList<>(bands.values()));
    }

    /**
     * Hands each channel number of the band with its offset to the consumer.
     */
    public void forEach(FrequencyBandData band, BiConsumer<Integer, Double> channelDelta) {
        band.deltas.forEach(channelDelta);
    }
}
