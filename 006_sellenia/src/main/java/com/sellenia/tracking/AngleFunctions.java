package com.sellenia.tracking;

// Written from its caller (SignalPredictor.blend).
/**
 * Angle helpers of the signal prediction.
 */
final class AngleFunctions {

    private AngleFunctions() {
    }

    /**
     * How far an antenna tilted by the given degrees turns from the horizontal: 0 when level, 1
     * when pointing straight up or down.
     */
    static double tiltFactor(double tiltDegrees) {
        return Math.abs(Math.sin(Math.toRadians(tiltDegrees)));
    }
}
