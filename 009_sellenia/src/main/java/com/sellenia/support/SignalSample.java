/*
 * Holds a named signal reading at a 2D point, with a fixed -85 dBm threshold test and a 1..10
 * strength level.
 */
package com.sellenia.support;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.math.util.BasicMathUtils;

public class SignalSample {
    public final String name;
    public final Point2D location;
    public final double signalDbm;

    public SignalSample(String name, Point2D location, double signalDbm) {
        this.name = name;
        this.location = location;
        this.signalDbm = signalDbm;
    }

    public boolean isAboveThreshold() {
        return signalDbm >= -85.0;
    }

    // Scales the signal above -100 dBm into the range 1..10
    public double getStrengthLevel() {
        // For example -70 dBm gives (-70 + 100) / 10 = 3.0, and -90 dBm or lower ends at 1.0.
        return BasicMathUtils.limit((signalDbm - -100.0) / 10.0, 1.0, 10.0);
    }
}
