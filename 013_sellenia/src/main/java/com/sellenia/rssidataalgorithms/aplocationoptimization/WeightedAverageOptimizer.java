package com.sellenia.rssidataalgorithms.aplocationoptimization;

/**
 * Estimates where an access point stands from the places it was measured: the average of the measurement positions,
 * each weighted by the signal power received there (the RSSI in dBm taken as milliwatts), so the strongest
 * measurements pull the estimate towards them. Positions are rows {x, y} in metres; the result is {x, y} in metres.
 */
public class WeightedAverageOptimizer {

    private final double[][] positions;
    private final double[] rssi;

    public WeightedAverageOptimizer(double[][] positions, double[] rssi) {
        this.positions = positions;
        this.rssi = rssi;
    }

    public double[] optimize_ap_location() {
        double weightSum = 0;
        double x = 0;
        double y = 0;
        for (int i = 0; i < rssi.length; i++) {
            double weight = Math.pow(10, rssi[i] / 10);
            x += weight * positions[i][0];
            y += weight * positions[i][1];
            weightSum += weight;
        }
        return new double[] { x / weightSum, y / weightSum };
    }
}
