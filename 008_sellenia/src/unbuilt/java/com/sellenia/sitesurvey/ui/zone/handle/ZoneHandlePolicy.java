/*
 * Supplies handle candidates for zones by scanning every zone in the repository on each call. The
 * point query wraps each zone point, the segment query each zone segment and the polygon query
 * each whole zone. A candidate is kept only if the given specification matches it. Results go into
 * a fresh list before an iterator is returned, so later repository changes do not alter it. With
 * no zones, every query yields an empty iterator.
 */
package com.sellenia.sitesurvey.ui.zone.handle;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZonePoint;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.model.zone.ZoneSegment;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ZoneHandlePolicy extends BaseHandlePolicy {

    private final ZoneRepository repository;

    public ZoneHandlePolicy(ZoneRepository repository) {
        this.repository = repository;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(
            Specification<PointHandleCandidate> spec) {
        // Filled completely before returning, so callers iterate a snapshot rather than the
        // repository.
        List<PointHandleCandidate> result = new LinkedList<>();
        Iterator<Zone> zoneIter = repository.findAll();
        for (Zone zone : Elements.of(zoneIter)) {
            Iterator<ZonePoint> zonePointIter = zone.zonePointIterator();
            for (ZonePoint point : Elements.of(zonePointIter)) {
                // One candidate per point, ordered by repository order and then by the zone's
                // point order.
                ZonePointHandleCandidate candidate = new ZonePointHandleCandidate(repository, point);
                if (spec.matches(candidate)) {
                    result.add(candidate);
                }
            }
        }
        return result.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(
            Specification<LineSegmentHandleCandidate> spec) {
        List<LineSegmentHandleCandidate> result = new LinkedList<>();
        for (Zone zone : Elements.of(repository.findAll())) {
            Iterator<ZoneSegment> zoneSegmentIter = zone.zoneSegmentIterator();
            for (ZoneSegment segment : Elements.of(zoneSegmentIter)) {
                // One candidate per segment of each zone, in the zone's segment order.
                ZoneSegmentHandleCandidate candidate =
                        new ZoneSegmentHandleCandidate(segment, repository);
                if (spec.matches(candidate)) {
                    result.add(candidate);
                }
            }
        }
        return result.iterator();
    }

    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(
            Specification<PolygonHandleCandidate> spec) {
        List<PolygonHandleCandidate> result = new LinkedList<>();
        for (Zone zone : Elements.of(repository.findAll())) {
            // One candidate per zone, covering the whole zone area.
            ZonePolygonHandleCandidate candidate = new ZonePolygonHandleCandidate(zone, repository);
            if (spec.matches(candidate)) {
                result.add(candidate);
            }
        }
        return result.iterator();
    }
}
