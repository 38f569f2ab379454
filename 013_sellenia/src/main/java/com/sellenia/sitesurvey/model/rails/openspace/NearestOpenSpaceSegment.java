/*
 * Picks, between two open space segments, the one whose line segment lies nearer to the position's
 * point; as a gather step it sets the nearest so far against each candidate.
 */
package com.sellenia.sitesurvey.model.rails.openspace;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.survey.model.map.Position;

/**
 * Keeps the open space segment nearest to a position (on equal distances the later one).
 */
public class NearestOpenSpaceSegment implements GatherOperation<OpenSpaceSegment, OpenSpaceSegment> {

    private final Position position;

    public NearestOpenSpaceSegment(Position position) {
        this.position = position;
    }

    @Override
    public OpenSpaceSegment perform(OpenSpaceSegment nearest, OpenSpaceSegment candidate) {
        double nearestDistance = nearest.asLineSegment().distanceFrom(position.getPoint());
        double candidateDistance = candidate.asLineSegment().distanceFrom(position.getPoint());
        // The comparison is strict, so on a tie the candidate wins: distances 2.0 and 2.0 return
        // the candidate.
        return nearestDistance < candidateDistance ? nearest : candidate;
    }
}
