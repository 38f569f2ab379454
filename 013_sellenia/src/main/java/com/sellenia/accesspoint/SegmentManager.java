/*
 * Abstract base for segment operations. Subclasses supply lookup, connection and removal, while
 * segmentPointsOnMap builds a filter for points inside a given map.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.map.Map;

import java.util.Collection;

public abstract class SegmentManager {

    public abstract Collection<AbstractSegment> getSegmentsAt(SegmentPoint segmentPoint);
    public abstract void connect(SegmentPoint segmentPoint1, SegmentPoint segmentPoint2);

    /**
     * Returns a new specification on each call, bound to this manager and the map.
     */
    public Specification<SegmentPoint> segmentPointsOnMap(Map map) {
        return new MapSegmentPointSpecification(this, map);
    }

    public abstract void removeSegment(AbstractSegment segment);
    public abstract Collection<AbstractSegment> getSegmentsAtPoints(Collection<SegmentPoint> segmentPoints);
}
