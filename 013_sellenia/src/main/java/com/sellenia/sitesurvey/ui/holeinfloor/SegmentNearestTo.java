/*
 * Reduction step that keeps whichever hole-in-floor segment lies closest to a model position.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.survey.model.map.Position;

public class SegmentNearestTo implements GatherOperation<HoleInFloorSegment, HoleInFloorSegment> {

    private final Position modelPosition;

    public SegmentNearestTo(Position modelPosition) {
        this.modelPosition = modelPosition;
    }

    @Override
    public HoleInFloorSegment perform(HoleInFloorSegment candidate, HoleInFloorSegment current) {
        // A candidate on a different map is passed over. A tie keeps the current segment:
        // distances 2.0 against 2.0 return current.
        if (!candidate.getIt().getArea().getMap().equals(modelPosition.getMap())) {
            return current;
        }
        if (candidate.asLineSegment().distanceFrom(modelPosition.getPoint()) < current.asLineSegment()
                .distanceFrom(modelPosition.getPoint())) {
            return candidate;
        } else {
            return current;
        }
    }
}
