/*
 * Pairs an angle with a gain value as two nullable Double fields, with plain getters and setters
 * and no range checks.
 */
package com.sellenia.ess.model;

public class AntennaGain {
    private Double angle;
    private Double gain;

    public Double getAngle() {
        return angle;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
    }

    public Double getGain() {
        return gain;
    }

    public void setGain(Double gain) {
        this.gain = gain;
    }
}
