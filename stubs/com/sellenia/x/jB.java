/*
 * Stand-in for the visualization engine's antenna settings (com.sellenia.x.jB, in no part): a(boolean) switches
 * the legacy prediction on or off; a(AntennaType) gives the 3D antenna of a type. Not rebuilt: the antenna is the
 * null antenna.
 */
package com.sellenia.x;

import com.sellenia.math.radio.threed.Antenna3D;
import com.sellenia.modelservice.AntennaType;

public final class jB {

    private static volatile boolean legacyPrediction;

    private jB() {
    }

    public static void a(boolean legacy) {
        legacyPrediction = legacy;
    }

    public static Antenna3D a(AntennaType antennaType) {
        return Antenna3D.NULL;
    }
}
