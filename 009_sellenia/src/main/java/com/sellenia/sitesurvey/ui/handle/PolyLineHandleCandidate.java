package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

/**
 * Represents a polyline-like model object for which {@link Handle} objects
 * can be created.
 */
public abstract class PolyLineHandleCandidate extends HandleCandidate {
    /**
     * Return whether this candidate is on given map
     * 
     * @param map is the map
     * @return <code>true</code> if the candidate is on map
     */
    abstract public boolean isOnMap(Map map);

    /**
     * Create new handles
     * 
     * @return newly created handles
     */
    @Override
    abstract public Iterator<Handle> createHandles();

    /**
     * Create new line segment closest to the given position
     * 
     * @param pos is the position
     * @return newly created line segment (may be <code>null</code>)
     */
    abstract public LineSegment nearestLineSegment(Position pos);
    
    /**
     * Return whether the position is within given distance from
     * this polyline handle candidate
     * @param pos is the position (should not be <code>null</code>)
     * @param st is used to scale the line and the position for view
     * @param distance is the maximum distance after scaling
     * @return <code>true</code> if position is within the distance
     */
    public boolean isWithinDistance(Position pos, ScaleTransform st, double distance) {
        // A candidate with no nearest segment never counts as within distance.
        LineSegment sg = nearestLineSegment(pos);
        if (sg != null) {
            // Check the distance of the line
            Point point = st.transform(pos.getPoint());
            // The segment and the position are scaled with the same transform, so the distance
            // limit is compared in view units, not model units.
            sg = transformLineSegment(st, sg);
            return sg.distanceFrom(point) <= distance;
        }
        return false;
    }
    
    /**
     * Is this candidate's line is closer to given position than other
     * candidate's line
     * @param pos is the reference position (should not be <code>null</code>)
     * @param other is the other candidate (should not be <code>null</code>)
     * @return <code>true</code> if this candidate is closer
     */
    public boolean isCloserToPositionThan(Position pos, PolyLineHandleCandidate other) {
        LineSegment toLineSegment = nearestLineSegment(pos);
        LineSegment otherLineSegment = other.nearestLineSegment(pos);
        // If either candidate has no nearest segment, this one is never reported as closer.
        if (toLineSegment != null && otherLineSegment != null) {
            // These distances are unscaled model units, and a tie returns false.
            return toLineSegment.distanceFrom(pos.getPoint()) < otherLineSegment.distanceFrom(pos.getPoint());
        }
        return false;
    }
    
    /**
     * Builds a new segment from the two scaled end points.
     */
    private LineSegment transformLineSegment(ScaleTransform st, LineSegment sg) {
        Point p1 = st.transform(sg.getP1());
        Point p2 = st.transform(sg.getP2());
        return new LineSegment(p1, p2);
    }
}
