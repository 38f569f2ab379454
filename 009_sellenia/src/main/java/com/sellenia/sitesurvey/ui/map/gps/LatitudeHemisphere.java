/*
 * Maps latitude quadrants to the two shared hemisphere constants. byQuadrant returns NORTH or
 * SOUTH and rejects any other quadrant with an IllegalArgumentException.
 */
package com.sellenia.sitesurvey.ui.map.gps;

import com.sellenia.gps.GpsCoordinate.Quadrant;

public class LatitudeHemisphere extends Hemisphere {

    public static final Hemisphere NORTH = new LatitudeHemisphere(Quadrant.NORTH);
    public static final Hemisphere SOUTH = new LatitudeHemisphere(Quadrant.SOUTH);

    public static Hemisphere byQuadrant(Quadrant quadrant) {
        // Because equals is called on the constant's quadrant, a null argument is not caught here
        // and fails later at toString with a NullPointerException.
        if (NORTH.quadrant.equals(quadrant)) {
            return NORTH;
        }
        if (SOUTH.quadrant.equals(quadrant)) {
            return SOUTH;
        }
        throw new IllegalArgumentException(quadrant.toString());
    }

    private LatitudeHemisphere(Quadrant quadrant) {
        super(quadrant);
    }
}
