/*
 * Base for handle candidates shaped as a line segment, used for hit-testing against a map
 * position. A subclass supplies the map-membership checks and the segment geometry. The shared
 * methods here measure the distance from a position to that segment.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

public abstract class LineSegmentHandleCandidate extends HandleCandidate {

    public abstract boolean hasBothEndsOnMap(Map map);

    public abstract boolean hasOneEndOnMap(Map map);   
    
    @Override
    public abstract Iterator<Handle> createHandles();

    public abstract LineSegment toLineSegment(ScaleTransform transformToFilm);

    /**
     * Distance is measured after both the segment and the position's point pass through
     * transformToFilm, then compared with unitsCloseEnough. The result is false whenever either
     * end lies off the position's map.
     */
    public boolean isWithinDistance(Position position, ScaleTransform transformToFilm, double unitsCloseEnough) {
        if (!hasBothEndsOnMap(position.getMap())) {
            return false;
        }

        double distance = toLineSegment(transformToFilm).distanceFrom(transformToFilm.transform(position.getPoint()));
        return (distance <= unitsCloseEnough);
    }
    
    public boolean isCloserToPositionThan(Position position, LineSegmentHandleCandidate lineSegment) {
        if (!lineSegment.hasBothEndsOnMap(position.getMap())) {
            return true; // A candidate not fully on this map is never closer
        }

        // The same new transform is applied to both segments, and the raw point is used for both,
        // so the two distances are measured alike; a tie returns false.
        ScaleTransform transformToFilm = new ScaleTransform();

        double otherLineSegmentDistance = lineSegment.toLineSegment(transformToFilm).distanceFrom(position.getPoint());
        double myDistance = toLineSegment(transformToFilm).distanceFrom(position.getPoint());
        return (myDistance < otherLineSegmentDistance);
    }
}
