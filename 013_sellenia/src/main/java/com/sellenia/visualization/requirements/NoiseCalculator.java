package com.sellenia.visualization.requirements;

/**
 * The noise (dBm) that the requirement values take for a channel.
 */
public interface NoiseCalculator {

    double calculateNoiseForChannel(int primaryChannel);
}
