/*
 * Presents a segment to the segment tool as a line-shaped handle candidate. It creates one
 * SegmentPointHandle for each endpoint and checks whether the endpoints' positions lie on a given
 * map. It also maps both endpoints through a scale transform into a LineSegment. Equality and hash
 * depend only on the segment.
 */
package com.sellenia.sitesurvey.ui.segmenttool;

import com.sellenia.accesspoint.SegmentManager;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SegmentToolSegmentHandleCandidate extends LineSegmentHandleCandidate {

    private final SegmentManager service;
    private final AbstractSegment segment;

    public SegmentToolSegmentHandleCandidate(SegmentManager service, AbstractSegment segment) {
        this.service = service;
        this.segment = segment;
    }

    @Override
    public Iterator<Handle> createHandles() {
        // New handles are built on each call, first endpoint first; they still equal earlier
        // handles for the same points, because handle equality is by point.
        List<Handle> handles = new ArrayList<>(2);
        handles.add(new SegmentPointHandle(service, segment.getP1()));
        handles.add(new SegmentPointHandle(service, segment.getP2()));
        return handles.iterator();
    }

    @Override
    public boolean hasBothEndsOnMap(Map map) {
        // True only when both endpoint positions are on the map.
        return map.includes(segment.getP1().getPosition()) &&
                map.includes(segment.getP2().getPosition());
    }

    @Override
    public boolean hasOneEndOnMap(Map map) {
        // True when at least one endpoint position is on the map.
        return map.includes(segment.getP1().getPosition()) ||
                map.includes(segment.getP2().getPosition());
    }

    @Override
    public LineSegment toLineSegment(ScaleTransform transform) {
        // Both endpoints go through the same transform, so the line is in the transform's
        // coordinates.
        Point p1 = transform.transform(segment.getP1().getPosition().getPoint());
        Point p2 = transform.transform(segment.getP2().getPosition().getPoint());
        return new LineSegment(p1, p2);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses the segment only, matching equals, so candidates for the same segment
        // collapse in hash sets.
        result = prime * result + ((segment == null) ? 0 : segment.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SegmentToolSegmentHandleCandidate other = (SegmentToolSegmentHandleCandidate) obj;
        if (segment == null) {
            if (other.segment != null)
                return false;
        } else if (!segment.equals(other.segment))
            return false;
        return true;
    }

}
