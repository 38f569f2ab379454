/*
 * Segment-level candidate for one edge of a zone. It maps both endpoints through a transform to
 * give a line segment, and expands into two point handles. Map checks use the owning zone's map,
 * and equality compares the segment.
 */
package com.sellenia.sitesurvey.ui.zone.handle;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.model.zone.ZoneSegment;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZoneSegmentHandleCandidate extends LineSegmentHandleCandidate {

    private final ZoneSegment segment;

    private final ZoneRepository repository;

    /**
     * Only the repository is null-checked; a null segment fails at its first use.
     */
    public ZoneSegmentHandleCandidate(ZoneSegment segment, ZoneRepository repository) {
        super();
        if (repository == null) {
            throw new IllegalArgumentException("repository: null");
        }
        this.repository = repository;
        this.segment = segment;
    }

    @Override
    public LineSegment toLineSegment(Transform transform) {
        // Both endpoints go through the same transform, so the result lies wholly in the
        // transform's target space.
        Point<Double> p1 = transform.transform(segment.getP1().getPoint());
        Point<Double> p2 = transform.transform(segment.getP2().getPoint());
        return new LineSegment(p1, p2);
    }

    @Override
    public Iterator<Handle> createHandles() {
        // Always exactly two handles, P1 first and then P2.
        List<Handle> handles = new ArrayList<>(2);
        handles.add(new ZonePointHandle(repository, segment.getP1()));
        handles.add(new ZonePointHandle(repository, segment.getP2()));
        return handles.iterator();
    }

    @Override
    public boolean hasBothEndsOnMap(Map map) {
        // Both end-on-map checks compare the owning zone's map, so they return the same answer for
        // any map.
        return this.segment.getZone().getMap().equals(map);
    }

    @Override
    public boolean hasOneEndOnMap(Map map) {
        return this.segment.getZone().getMap().equals(map);
    }

    // Constant hash code; candidates are told apart by equals() only.
    @Override
    public int hashCode() {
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
        ZoneSegmentHandleCandidate that = (ZoneSegmentHandleCandidate) obj;
        return that.segment.equals(segment);
    }
}
