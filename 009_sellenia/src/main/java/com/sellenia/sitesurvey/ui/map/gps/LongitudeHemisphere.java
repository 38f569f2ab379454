/*
 * Maps longitude quadrants to the two shared constants EAST and WEST. Any other quadrant, such as
 * NORTH, makes byQuadrant throw an IllegalArgumentException carrying the quadrant's text.
 */
package com.sellenia.sitesurvey.ui.map.gps;

import com.sellenia.gps.GpsCoordinate.Quadrant;

public class LongitudeHemisphere extends Hemisphere {

    public static final LongitudeHemisphere EAST = new LongitudeHemisphere(Quadrant.EAST);
    public static final LongitudeHemisphere WEST = new LongitudeHemisphere(Quadrant.WEST);

    /**
     * Returns the shared constant itself, so callers can compare results by identity.
     */
    public static LongitudeHemisphere byQuadrant(Quadrant quadrant) {
        if (EAST.quadrant.equals(quadrant)) {
            return EAST;
        }
        if (WEST.quadrant.equals(quadrant)) {
            return WEST;
        }
        throw new IllegalArgumentException(quadrant.toString());
    }

    private LongitudeHemisphere(Quadrant quadrant) {
        super(quadrant);
    }
}
