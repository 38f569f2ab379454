package com.sellenia.sitesurvey.model.segments;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.map.Map;

import java.util.stream.Stream;

/**
 * A straight segment between two segment points (a wall or a piece of cable).
 */
public abstract class AbstractSegment extends ContextAwareBaseEntity<AbstractSegment> {

    private final SegmentPoint p1;
    private final SegmentPoint p2;

    protected AbstractSegment(ID id, SegmentPoint p1, SegmentPoint p2) {
        super(id);
        this.p1 = p1;
        this.p2 = p2;
    }

    public SegmentPoint getP1() {
        return p1;
    }

    public SegmentPoint getP2() {
        return p2;
    }

    /** Both end points, first P1. */
    public Stream<SegmentPoint> points() {
        return Stream.of(p1, p2);
    }

    public boolean hasPoint(SegmentPoint point) {
        return p1.equals(point) || p2.equals(point);
    }

    /** True when both end points lie on the given map. */
    public boolean isOnMap(Map map) {
        return p1.getPosition().getMap().equals(map) && p2.getPosition().getMap().equals(map);
    }

    public abstract AbstractSegment copy();
}
