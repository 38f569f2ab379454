package com.sellenia.sitesurvey.model.rails;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.map.Position;

/**
 * Keeps the rail segment nearest to a position (on equal distances the later one).
 */
public class NearestRailSegment implements GatherOperation<RailSegment, RailSegment> {

    private final Position position;

    public NearestRailSegment(Position position) {
        this.position = position;
    }

    @Override
    public RailSegment perform(RailSegment nearest, RailSegment candidate) {
        return nearest.distanceFrom(position) < candidate.distanceFrom(position) ? nearest : candidate;
    }
}
