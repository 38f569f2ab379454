package com.sellenia.wifi.rf;

import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.physics.Power;

import java.util.HashMap;
import java.util.Map;

public class ThermalNoiseCalculator {
    private static final double kB = 1.3806488E-23;  // J/K
    private static final double T = 293;             // K

    private static final Map<ChannelBandwidth, Double> thermalNoiseWattsPerBandwidthMap;
    static {
        thermalNoiseWattsPerBandwidthMap = new HashMap<ChannelBandwidth, Double>();
        // The map is filled once at class load and never changed afterwards, so only KNOWN_VALUES
        // have cached entries.
        for (ChannelBandwidth bandwidth : ChannelBandwidth.KNOWN_VALUES) {
            thermalNoiseWattsPerBandwidthMap.put(bandwidth, calculateThermalNoiseWatts(bandwidth.getBandwidthMHz()));
        }
    }

    /**
     * Get thermal noise in dBm for given receiver bandwidth in MHz.
     */
    public double getThermalNoisedBm(double bandwidhtMHz) {
        return Power.wattsToDBm(getThermalNoiseWatts(bandwidhtMHz));
    }

    /**
     * Get thermal noise in watts for given receiver bandwidth in MHz.
     */
    public double getThermalNoiseWatts(double bandwidhtMHz) {
        return calculateThermalNoiseWatts(bandwidhtMHz);
    }

    /**
     * Get thermal noise in dBm for given receiver bandwidth.
     */
    public double getThermalNoisedBm(ChannelBandwidth bandwidth) {
        return Power.wattsToDBm(getThermalNoiseWatts(bandwidth));
    }

    /**
     * Get thermal noise in watts for given receiver bandwidth.
     */
    public double getThermalNoiseWatts(ChannelBandwidth bandwidth) {
        Double noise = thermalNoiseWattsPerBandwidthMap.get(bandwidth);
        if (noise != null) {
            return noise;
        }
        // A bandwidth missing from the precomputed map yields NaN rather than being computed on
        // demand, so it propagates through later arithmetic instead of throwing.
        return Double.NaN;
    }

    /**
     * Calculate thermal noise in watts for given receiver bandwidth in MHz.
     */
    private static double calculateThermalNoiseWatts(double bandwidhtMHz) {
        double deltaFHertz = bandwidhtMHz * 1000000.0;
        // Noise power is kB·T·Δf; for example, 20 MHz gives 1.3806488e-23 × 293 × 2e7 ≈ 8.09e-14
        // W. Zero bandwidth gives 0 W.
        return kB * T * deltaFHertz;
    }
}
