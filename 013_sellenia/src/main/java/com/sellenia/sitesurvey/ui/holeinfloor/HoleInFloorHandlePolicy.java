/*
 * Builds the drag handles the map offers for holes in the floor, one kind per geometry. Each
 * method reads every hole from the repository afresh, wraps each vertex, edge or whole polygon in
 * a hole-specific candidate, and keeps only those the caller's specification accepts. Point and
 * segment queries return every match. The polygon query returns at most one: the smallest matching
 * hole. Each result is a list built at call time, so later repository changes do not show through
 * an iterator already handed out.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HoleInFloorHandlePolicy extends BaseHandlePolicy {

    private final HoleInFloorRepository holeInFloorRepository;

    public HoleInFloorHandlePolicy(HoleInFloorRepository holeInFloorRepository) {
        this.holeInFloorRepository = holeInFloorRepository;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        List<PointHandleCandidate> result = new ArrayList<>();
        for (HoleInFloor holeInFloor : Elements.of(holeInFloorRepository.findAll())) {
            for (AreaPoint point : Elements.of(holeInFloor.getArea().areaPointIterator())) {
                PointHandleCandidate handle = new HoleInFloorPointHandleCandidate(holeInFloor, point, holeInFloorRepository);
                if (specification.matches(handle)) {
                    result.add(handle);
                }
            }
        }
        return result.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> specification) {
        List<LineSegmentHandleCandidate> result = new ArrayList<>();
        for (HoleInFloor holeInFloor : Elements.of(holeInFloorRepository.findAll())) {
            for (AreaSegment segment : Elements.of(holeInFloor.getArea().areaSegmentIterator())) {
                LineSegmentHandleCandidate handle = new HoleInFloorSegmentHandleCandidate(segment, holeInFloor);
                if (specification.matches(handle)) {
                    result.add(handle);
                }
            }
        }
        return result.iterator();
    }

    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(Specification<PolygonHandleCandidate> specification) {
        HoleInFloorPolygonHandleCandidate minAreaHandle = null;
        HoleInFloor minAreaHoleInFloor = null;
        for (HoleInFloor holeInFloor : Elements.of(holeInFloorRepository.findAll())) {
            HoleInFloorPolygonHandleCandidate handle = new HoleInFloorPolygonHandleCandidate(holeInFloor, holeInFloorRepository);
            if (specification.matches(handle)) {
                if (minAreaHandle == null) {
                    minAreaHandle = handle;
                    minAreaHoleInFloor = handle.getHoleInFloor();
                } else {
                    if (handle.getHoleInFloor().getArea().areaInSquareMetres() < minAreaHoleInFloor.getArea().areaInSquareMetres()) {
                        minAreaHandle = handle;
                        minAreaHoleInFloor = handle.getHoleInFloor();
                    }
                }
            }
        }
        // No match gives an empty iterator rather than null.
        return minAreaHandle == null ? new ArrayList<PolygonHandleCandidate>().iterator()
            : Arrays.<PolygonHandleCandidate>asList(minAreaHandle).iterator();
    }

}
