package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handle candidate for a rail segment, providing handles for the end points
 * of the original rail segment.
 */
public class RailSegmentHandleCandidate extends LineSegmentHandleCandidate {
    /**
     * Equality and hashing use only the segment, so two candidates for the same segment count as
     * equal even if their model or transform differ.
     */
    private final RailModel railModel;

    private final RailSegment segment;

    private final ScaleTransform transform;

    public RailSegmentHandleCandidate(
            RailModel railModel,
            RailSegment segment,
            ScaleTransform transform){
        // All three arguments are required. A null one is rejected here rather than failing later
        // inside toLineSegment or createHandles.
        if (railModel == null){
            throw new IllegalArgumentException(
                    "railModel: null");
        }
        if (segment == null){
            throw new IllegalArgumentException("segment: null");
        }
        if (transform == null){
            throw new IllegalArgumentException("transform: null");
        }
        this.railModel = railModel;
        this.segment = segment;
        this.transform = transform;
    }

    @Override
    public LineSegment toLineSegment(ScaleTransform transform) {
        // Uses the transform passed in, which shadows the field. The stored transform is used only
        // for the handles built in createHandles.
        return new LineSegment(
                transform.transform(segment.getP1().getPosition().getPoint()),
                transform.transform(segment.getP2().getPosition().getPoint()));
    }

    /**
     * Creates two {@link RailPointHandle}s bound to the underlying
     * {@link RailSegment}'s endpoints.
     */
    @Override
    public Iterator<Handle> createHandles() {
        List<Handle> handles = new ArrayList<Handle>(2);
        handles.add(new RailPointHandle(railModel, segment.getP1(), transform));
        handles.add(new RailPointHandle(railModel, segment.getP2(), transform));
        return handles.iterator();
    }

    @Override
    public int hashCode(){
        return this.segment.hashCode();
    }

    @Override
    public boolean equals(Object object){
        if (object == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass never equals an instance of this class,
        // and the reverse holds too.
        if (!object.getClass().equals(getClass())){
            return false;
        }
        return ((RailSegmentHandleCandidate)object).segment.equals(this.segment);
    }

    /**
     * @return true if handle has both ends on a specified floor map and
     *         false otherwise.
     */
    @Override
    public boolean hasBothEndsOnMap(Map floor) {
        // A segment between maps cannot lie fully on one floor. Otherwise only P1's map is
        // checked, because this relies on both ends of such a segment sharing one map.
        if (segment.isBetweenMaps()) {
            return (false);
        }
        return segment.getP1().getPosition().getMap().equals(floor);
    }

    /**
     * @return true if handle has either of its ends on a specified floor map
     *         and false otherwise.
     */
    @Override
    public boolean hasOneEndOnMap(Map floor) {
        // Unlike hasBothEndsOnMap, this does not check isBetweenMaps, so a segment on a single map
        // also matches when that map is the floor.
        Position a = segment.getP1().getPosition();
        Position b = segment.getP2().getPosition();
        return a.getMap().equals(floor) || b.getMap().equals(floor);
    }
}
