/*
 * Stand-in for the visualization engine's target area (com.sellenia.analysis.engine.MapTargetArea, in no part):
 * the map region a visualization is computed for.
 */
package com.sellenia.analysis.engine;

import com.sellenia.visualization.InterestRegion;

public class MapTargetArea {

    private final InterestRegion interestRegion;

    public MapTargetArea(InterestRegion interestRegion) {
        this.interestRegion = interestRegion;
    }

    public InterestRegion getInterestRegion() {
        return interestRegion;
    }
}
