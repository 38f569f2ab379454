/*
 * A handle candidate for a line segment, with tests of how near a map position lies to the
 * segment, so callers can pick or rank segments.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.IdentityTransform;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

public abstract class LineSegmentHandleCandidate extends HandleCandidate {
    
    public abstract LineSegment toLineSegment(Transform coordinateTransform);

    @Override
    public abstract Iterator<Handle> createHandles();
    
    public abstract boolean hasOneEndOnMap(Map map);

    public abstract boolean hasBothEndsOnMap(Map map);

    /**
     * Returns false unless both ends are on the position's map; otherwise the position goes
     * through the same transform as the segment, and its distance is compared with the threshold,
     * inclusive.
     */
    public boolean isWithinDistance(final Position position, Transform coordinateTransform, final double diffInSquare) {
        if (!hasBothEndsOnMap(position.getMap())) {
            return false;
        }
        LineSegment lineSegment = toLineSegment(coordinateTransform);
        return lineSegment.distanceFrom(coordinateTransform.transform(position.getPoint())) <= diffInSquare;
    }
    
    /**
     * Returns true at once when the other candidate does not have both ends on the position's map;
     * otherwise both distances are measured in untransformed coordinates, and a tie returns false.
     */
    public boolean isCloserToPositionThan(Position position, LineSegmentHandleCandidate lineHandle) {
        if (!lineHandle.hasBothEndsOnMap(position.getMap())) {
            return true;
        }
        Transform coordinateTransform = new IdentityTransform();
        double distanceFromThis = this.toLineSegment(coordinateTransform).distanceFrom(position.getPoint());
        double distanceFromOther = lineHandle.toLineSegment(coordinateTransform).distanceFrom(position.getPoint());
        return distanceFromThis < distanceFromOther;
    }
}
