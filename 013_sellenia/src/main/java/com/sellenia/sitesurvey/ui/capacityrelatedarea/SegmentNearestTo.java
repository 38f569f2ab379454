/*
 * A gather step that picks, from a stream of segments, the one nearest to a model position. A
 * segment whose area lies on a different map than the position is skipped and the current best is
 * kept. Otherwise the two segments are compared by the distance from the position's point to each
 * line segment.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.survey.model.map.Position;

public class SegmentNearestTo implements GatherOperation<CapacityRelatedAreaSegment,CapacityRelatedAreaSegment> {

    private final Position modelPosition;

    /**
     * Gather the segment that is nearest to the given point.
     */
    public SegmentNearestTo(Position modelPosition){
        this.modelPosition = modelPosition;
    }

    @Override
    public CapacityRelatedAreaSegment perform(CapacityRelatedAreaSegment segment,
                                              CapacityRelatedAreaSegment bestSoFar) {
        if (!segment.getIt().getArea().getMap().equals(modelPosition.getMap())){
            return bestSoFar;
        }

        // The comparison is strict, so on equal distances the earlier best is kept; for example,
        // distances 2.0 and 2.0 leave bestSoFar in place.
        boolean isCurrentSegmentNearestTile = segment.asLineSegment().distanceFrom(
                modelPosition.getPoint()) < bestSoFar.asLineSegment().distanceFrom(modelPosition.getPoint()
        );

        return isCurrentSegmentNearestTile ? segment : bestSoFar;
    }

}
