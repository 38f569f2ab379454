/*
 * Holds an immutable angle and dBi gain value, and orders gains by angle alone.
 */
package com.sellenia.modelservice;

public class Gain implements Comparable<Gain> {
    private final double angle;
    private final double dbiValue;

    public Gain(double angle, double dbiValue) {
        this.angle = angle;
        this.dbiValue = dbiValue;
    }

    public double getAngle() {
        return angle;
    }

    public double getDbiValue() {
        return dbiValue;
    }

    @Override
    public int compareTo(Gain g) {
        // Equal angles give 0 even when the dBi values differ, and a NaN angle fails both tests
        // and also gives 0.
        if (angle < g.getAngle()) {
            return -1;
        }
        if (angle > g.getAngle()) {
            return +1;
        }
        return 0;
    }
}
