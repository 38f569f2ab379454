/*
 * Picks the nearer of two segments to a fixed model position, as a reduce step over many segments:
 * it is the running best and liveSegment is the candidate.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.survey.model.map.Position;

public class SegmentNearestTo implements GatherOperation<CapacityRelatedAreaSegment, CapacityRelatedAreaSegment> {

    private final Position modelPosition;

    public SegmentNearestTo(Position modelPosition) {
        this.modelPosition = modelPosition;
    }

    @Override
    public CapacityRelatedAreaSegment perform(CapacityRelatedAreaSegment liveSegment, CapacityRelatedAreaSegment it) {
        //if this segment is on a different map (or floor) to the modelPosition, don't consider anything
        if (!liveSegment.getIt().getArea().getMap().equals(modelPosition.getMap())) {
            return it;
        }

        // The candidate wins only when strictly closer, so on a tie the running best is kept.
        return liveSegment.asLineSegment().distanceFrom(modelPosition.getPoint()) < it.asLineSegment().distanceFrom(modelPosition.getPoint()) ?
                liveSegment :
                it
                ;
    }
}
