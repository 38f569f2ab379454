/*
 * Represents one edge of an open space as a selectable line segment. toLineSegment maps both end
 * points through the given scale transform and joins them into a LineSegment. createHandles
 * returns one OpenSpacePointHandle for each end, so picking an edge yields handles for its two
 * corners.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OpenSpaceSegmentHandleCandidate extends LineSegmentHandleCandidate {

    private final OpenSpaceSegment segment;
    private final RailModel railModel;

    public OpenSpaceSegmentHandleCandidate(
            OpenSpaceSegment segment, RailModel railModel) {
        if (segment == null) {
            throw new IllegalArgumentException("segment: null");
        }
        if (railModel == null) {
            throw new IllegalArgumentException("railModel: null");
        }
        this.segment = segment;
        this.railModel = railModel;
    }

    @Override
    public LineSegment toLineSegment(ScaleTransform transform) {
        Point<Double> start = transform.transform(segment.getP1().getPoint());
        Point<Double> end = transform.transform(segment.getP2().getPoint());
        return new LineSegment(start, end);
    }

    @Override
    public Iterator<Handle> createHandles() {
        // Always exactly two handles, P1 first and then P2.
        List<Handle> handles = new ArrayList<Handle>(2);
        handles.add(new OpenSpacePointHandle(railModel, segment.getP1()));
        handles.add(new OpenSpacePointHandle(railModel, segment.getP2()));
        return handles.iterator();
    }

    @Override
    public boolean hasBothEndsOnMap(Map map) {
        // Both map checks ask the segment the same question, so for a given map they return the
        // same answer.
        return segment.hasMap(map);
    }

    @Override
    public boolean hasOneEndOnMap(Map map) {
        return segment.hasMap(map);
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, which compares only the segment.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        return ((OpenSpaceSegmentHandleCandidate) obj).segment.equals(segment);
    }

    @Override
    public String toString() {
        return "OpenSpaceSegmentHandleCandidate<" + segment + ">";
    }

}
