/*
 * Computes a signal level in dB using a log-distance law. The result is a reference level minus a
 * logarithmic distance loss, plus two direction-dependent gains from optional antenna patterns,
 * minus fixed wall and floor attenuations. Each pattern gain falls back to a constant when no
 * pattern is set.
 */
package com.sellenia.tracking;

public class LogDistancePathLossModel {

    // settings
    private double frequency = 0.001;
    /**
     * Initialized after frequency, so with the default 0.001 it is 10*log10(1) = 0; setFrequency
     * keeps it in step.
     */
    private double referenceLossDb = referenceLoss(frequency);
    private double defaultAngleLoss = 0; // if no angle model
    private double fallbackLoss = 0; // if no wall model
    private double wallAttenuation = 0;
    private double floorAttenuation = 0;
    private double frequencyMHz = 2445;
    private double floorHeight = 30;
    /**
     * Declared after frequencyMHz so its initializer sees 2445, giving 32.4 + 20*log10(2.445) ≈
     * 40.17; it is computed only here.
     */
    private double baseLoss = referenceDistanceLoss();
    private AntennaPattern angleModel = null;
    private AntennaPattern fallbackAngleModel = null;

    public final static double LN10 = Math.log(10);
    
    public void setFloorHeight(double height) {
        floorHeight = height;
    }

    public void setFrequency(double value) {
        frequency = value;
        referenceLossDb = referenceLoss(frequency);
    }

    private double wallLoss(double direction) {
        return fallbackAngleModel != null ? fallbackAngleModel.getGain(direction) : fallbackLoss;
    }
    
    private double floorLoss(double direction) {
        return angleModel != null ? angleModel.getGain(direction) : defaultAngleLoss;
    }

    /**
     * Log distance model; distances below 1 are clamped to 1.
     */
    public double distanceLoss(double distance) {
        if (distance < 1) {
            distance = 1;
        }
        // floorHeight acts as the loss per decade of distance: with defaults, distance 10 gives
        // 40.17 + 30 = 70.17, and 0.5 is clamped to 1, giving 40.17.
        return baseLoss + floorHeight * Math.log(distance) / LN10;
    }

    /**
     * Reference level in dB: 10 * log10(1000 * frequency).
     */
    public double referenceLoss(double frequency) {
        return 10 * Math.log(1000 * frequency) / LN10;
    }

    public double totalLoss(double distance, double direction) {
        // The pattern read by wallLoss is sampled at direction plus π, so the two patterns are
        // read at opposite bearings.
        return referenceLossDb - distanceLoss(distance) + wallLoss(direction + Math.PI) + floorLoss(direction)
                - wallAttenuation - floorAttenuation;
    }

    public double totalLossNoAngle(double distance) {
        return referenceLossDb - distanceLoss(distance) + fallbackLoss + defaultAngleLoss - wallAttenuation - floorAttenuation;
    }

    public double referenceDistanceLoss() {
        return 32.4d + 20 * (Math.log(frequencyMHz / 1000) / LN10);
    }
}
