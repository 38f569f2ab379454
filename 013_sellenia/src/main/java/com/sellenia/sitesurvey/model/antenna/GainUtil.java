package com.sellenia.sitesurvey.model.antenna;

/**
 * Helpers for antenna pattern angles.
 */
public final class GainUtil {

    private GainUtil() {
    }

    /**
     * Wraps the value into [lowerBound, upperBound) by whole periods of the range: with 0 and 360,
     * 420 gives 60 and -30 gives 330.
     */
    public static double normalizeBetween(double value, double lowerBound, double upperBound) {
        double range = upperBound - lowerBound;
        double normalized = (value - lowerBound) % range;
        if (normalized < 0) {
            normalized += range;
        }
        return normalized + lowerBound;
    }
}
