package com.sellenia.sitesurvey.model.cables;

import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

/**
 * The end points of all cable segments of the project.
 */
public class CablePointRepository extends UndoableBaseEntityRepository<SegmentPoint> {

    /** True when a point of this repository lies at the given position. */
    public boolean isValid(Position position) {
        return stream().anyMatch(point -> point.getPosition().equals(position));
    }
}
