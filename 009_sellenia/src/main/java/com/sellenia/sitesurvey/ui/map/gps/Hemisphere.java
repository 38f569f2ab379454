package com.sellenia.sitesurvey.ui.map.gps;

import com.sellenia.gps.GpsCoordinate.Quadrant;

/**
 * One choice of the hemisphere combo box of a GPS coordinate editor; it shows the quadrant's
 * shorthand (N, S, E, W).
 */
public abstract class Hemisphere {

    final Quadrant quadrant;

    protected Hemisphere(Quadrant quadrant) {
        this.quadrant = quadrant;
    }

    @Override
    public String toString() {
        return String.valueOf(quadrant.getShorthand());
    }
}
