/*
 * Stand-in for the visualization engine's target area factory (com.sellenia.x.dQ, in no part): the target area of
 * an interest region.
 */
package com.sellenia.x;

import com.sellenia.analysis.engine.MapTargetArea;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.visualization.InterestRegion;

public final class dQ {

    private dQ() {
    }

    public static MapTargetArea a(InterestRegion interestRegion, CoordinateSystemManager coordinateSystem,
            DomainToModelIdMapper mapper) {
        return new MapTargetArea(interestRegion);
    }
}
