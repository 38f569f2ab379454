/*
 * Gather step that keeps whichever of two attenuation area segments lies closer to a fixed
 * position, ignoring segments on another map; applied pairwise over segments, it leaves the
 * nearest one on the position's map.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.survey.model.map.Position;

/**
 * Returns the AttenuationAreaSegment closest to some position.
 */
public class SegmentNearestTo
        implements GatherOperation<AttenuationAreaSegment, AttenuationAreaSegment> {
    private final Position modelPosition;

    public SegmentNearestTo(Position modelPosition) {
        this.modelPosition = modelPosition;
    }

    @Override
    public AttenuationAreaSegment perform(AttenuationAreaSegment newSegment,
            AttenuationAreaSegment bestSoFar) {
        AttenuationAreaSegment nearest = bestSoFar;
        // A segment whose area sits on a different map never replaces the current best, however
        // close its coordinates are.
        if (!newSegment.getIt().getArea().getMap().equals(modelPosition.getMap())) {
            return nearest;
        }

        // The comparison is strict, so on a tie the current best is kept: distances 2.0 and 2.0
        // return bestSoFar.
        if (newSegment.asLineSegment()
                .distanceFrom(modelPosition.getPoint()) < nearest.asLineSegment()
                .distanceFrom(modelPosition.getPoint())) {
            return newSegment;
        }

        return nearest;
    }
}
