package com.sellenia.sitesurvey.model.cables;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;

/**
 * One straight piece of a cable, between two segment points on the same map.
 */
public class CableSegment extends AbstractSegment {

    private final Cable cable;

    public CableSegment(Cable cable, SegmentPoint p1, SegmentPoint p2) {
        this(new ID(), cable, p1, p2);
    }

    public CableSegment(ID id, Cable cable, SegmentPoint p1, SegmentPoint p2) {
        super(id, p1, p2);
        this.cable = cable;
    }

    public Cable getCable() {
        return cable;
    }

    public Position getStart() {
        return getP1().getPosition();
    }

    public Position getEnd() {
        return getP2().getPosition();
    }

    /**
     * The segment and the position are both scaled, so the distance is in scaled (screen) units. A segment not
     * wholly on the position's map is never within distance.
     */
    public boolean isWithinDistance(Position position, ScaleTransform transform, double distance) {
        if (!isOnMap(position.getMap())) {
            return false;
        }
        LineSegment scaled = new LineSegment(transform.transform(getStart().getPoint()), transform.transform(getEnd().getPoint()));
        return scaled.distanceFrom(transform.transform(position.getPoint())) <= distance;
    }

    /**
     * Compares unscaled distances. A segment not wholly on the position's map loses to this one; ties return false.
     */
    public boolean isCloserToPositionThan(Position position, CableSegment other) {
        if (!other.isOnMap(position.getMap())) {
            return true;
        }
        return asLineSegment().distanceFrom(position.getPoint()) < other.asLineSegment().distanceFrom(position.getPoint());
    }

    private LineSegment asLineSegment() {
        return new LineSegment(getStart().getPoint(), getEnd().getPoint());
    }

    /** New ID and copied end points, in the same cable. */
    @Override
    public CableSegment copy() {
        return new CableSegment(cable, getP1().copy(), getP2().copy());
    }
}
