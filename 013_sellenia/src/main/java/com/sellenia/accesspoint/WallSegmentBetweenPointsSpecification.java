/*
 * Matches wall segments that contain both given points, as judged by the segment's own hasPoint.
 * The order of the two points does not matter, and giving the same point twice matches any segment
 * containing it. Whether a point counts as contained is left entirely to hasPoint.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;

class WallSegmentBetweenPointsSpecification implements Specification<WallSegment> {

    final SegmentPoint firstPoint;

    final SegmentPoint secondPoint;

    final WallService owner;

    WallSegmentBetweenPointsSpecification(WallService owner,
                                          SegmentPoint firstPoint,
                                          SegmentPoint secondPoint) {

        this.owner = owner;
        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;
    }


    public boolean hasBothPoints(WallSegment candidate) {
        return candidate.hasPoint(firstPoint) && candidate.hasPoint(secondPoint);
    }

    @Override
    public boolean matches(WallSegment candidate) {
        return hasBothPoints(candidate);
    }
}
