/*
 * A reduction step that keeps whichever of two attenuation area segments lies closer to a fixed
 * model position, passing over segments whose area is on a different map.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.survey.model.map.Position;

public class SegmentNearestTo implements GatherOperation<AttenuationAreaSegment, AttenuationAreaSegment> {

    private final Position modelPosition;

    public SegmentNearestTo(Position modelPosition) {
        this.modelPosition = modelPosition;
    }

    @Override
    public AttenuationAreaSegment perform(AttenuationAreaSegment attenuationAreaSegment1, AttenuationAreaSegment attenuationAreaSegment2) {
        // Only the first segment's map is checked, so whenever the first segment is on another map
        // the second is returned as it is.
        if (!attenuationAreaSegment1.getIt().getArea().getMap().equals(this.modelPosition.getMap())) {
            return attenuationAreaSegment2;
        }
        // The comparison is strict, so when the distances are equal the second segment wins.
        if(attenuationAreaSegment1.asLineSegment().distanceFrom(modelPosition.getPoint()) < attenuationAreaSegment2.asLineSegment().distanceFrom(modelPosition.getPoint())) {
            return attenuationAreaSegment1;
        }
        return attenuationAreaSegment2;
    }
}
