/*
 * Checks both ends, P1 then P2, with equals, so a segment matches whichever end holds the point.
 */
package com.sellenia.sitesurvey.model.walls;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;

/**
 * The wall segments that end at the given wall point.
 */
public class WallSegmentByWallPointSpec implements Specification<WallSegment> {

    private final SegmentPoint wallPoint;

    public WallSegmentByWallPointSpec(SegmentPoint wallPoint) {
        this.wallPoint = wallPoint;
    }

    @Override
    public boolean matches(WallSegment segment) {
        return segment.getP1().equals(wallPoint) || segment.getP2().equals(wallPoint);
    }
}
