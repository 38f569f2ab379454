package com.sellenia.visualization.requirements;

/**
 * The noise on a channel, in dBm; NaN when none is known.
 */
public interface NoiseCalculator {

  double calculateNoiseForChannel(int channel);
}
