/*
 * Handle candidate for a segment in the segment tool: it exposes the segment as a line under a
 * scale transform, tells whether its ends lie on a given map, and expands into two point handles
 * that share its store. Equality and hashing follow the wrapped segment.
 */
package com.sellenia.sitesurvey.ui.segmenttool;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.SegmentStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SegmentToolSegmentHandleCandidate extends LineSegmentHandleCandidate {

    private final SegmentStore service;
    private final AbstractSegment segment;

    public SegmentToolSegmentHandleCandidate(SegmentStore service, AbstractSegment segment) {
        this.service = service;
        this.segment = segment;
    }

    @Override
    public Iterator<Handle> createHandles() {
        // P1 first, then P2; a fresh pair of handles is built on each call.
        List<Handle> list = new ArrayList<>(2);
        list.add(new SegmentPointHandle(service, segment.getP1()));
        list.add(new SegmentPointHandle(service, segment.getP2()));
        return list.iterator();
    }

    @Override
    public boolean hasBothEndsOnMap(Map map) {
        return map.includes(segment.getP1().getPosition())
                && map.includes(segment.getP2().getPosition());
    }

    @Override
    public boolean hasOneEndOnMap(Map map) {
        // Either end suffices, so this is also true whenever hasBothEndsOnMap is.
        return map.includes(segment.getP1().getPosition())
                || map.includes(segment.getP2().getPosition());
    }

    @Override
    public LineSegment toLineSegment(ScaleTransform transform) {
        // Both ends' map coordinates go through the same transform, giving the line in the
        // transform's space.
        Point p1 = transform.transform(segment.getP1().getPosition().getPoint());
        Point p2 = transform.transform(segment.getP2().getPosition().getPoint());
        return new LineSegment(p1, p2);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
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

        // Compares segments only; the store takes no part in equality or the hash.
        SegmentToolSegmentHandleCandidate other = (SegmentToolSegmentHandleCandidate) obj;
        if (segment == null) {
            return other.segment == null;
        } else {
            return segment.equals(other.segment);
        }
    }
    
}
