/*
 * Answers the editing UI's handle queries by walking every hole in the repository and wrapping its
 * parts as candidates. Point and segment queries return one candidate for each matching area point
 * or area segment across all holes. The polygon query keeps at most one matching hole. Each query
 * builds fresh candidates on every call and filters them through the caller's specification. It
 * returns an iterator over an in-memory list, so results reflect the repository at call time.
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HoleInFloorHandlePolicy extends BaseHandlePolicy {

    private final HoleInFloorRepository holeInFloorRepository;

    public HoleInFloorHandlePolicy(HoleInFloorRepository holeInFloorRepository) {
        this.holeInFloorRepository = holeInFloorRepository;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        List<PointHandleCandidate> candidates = new ArrayList<>();
        // The specification is applied to each candidate, so the returned list is already
        // filtered, and a hole with no matching point contributes nothing.
        for (HoleInFloor holeInFloor : Elements.of(holeInFloorRepository.findAll())) {
            for (AreaPoint areaPoint : Elements.of(holeInFloor.getArea().areaPointIterator())) {
                HoleInFloorPointHandleCandidate candidate = new HoleInFloorPointHandleCandidate(holeInFloor, areaPoint, holeInFloorRepository);
                if (specification.matches(candidate)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> specification) {
        List<LineSegmentHandleCandidate> candidates = new ArrayList<>();
        for (HoleInFloor holeInFloor : Elements.of(holeInFloorRepository.findAll())) {
            for (AreaSegment areaSegment : Elements.of(holeInFloor.getArea().areaSegmentIterator())) {
                // Segment candidates are built from the segment and its hole only; unlike point
                // candidates, they are not given the repository.
                LineSegmentHandleCandidate candidate = new HoleInFloorSegmentHandleCandidate(areaSegment, holeInFloor);
                if (specification.matches(candidate)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates.iterator();
    }

    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(Specification<PolygonHandleCandidate> specification) {
        // The current best candidate and its hole are kept side by side so the best hole's area
        // can be read for each comparison.
        HoleInFloorPolygonHandleCandidate polygonHandleCandidate = null;
        HoleInFloor areaOfPolygonHandleCandidate = null;

        // Of all matching holes, only the one with the smallest area is offered
        for (HoleInFloor holeInFloor : Elements.of(holeInFloorRepository.findAll())) {
            HoleInFloorPolygonHandleCandidate candidate = new HoleInFloorPolygonHandleCandidate(holeInFloor, holeInFloorRepository);
            if (specification.matches(candidate)) {
                // The first match is taken without any comparison.
                if (polygonHandleCandidate == null) {
                    polygonHandleCandidate = candidate;
                    areaOfPolygonHandleCandidate = candidate.getHoleInFloor();
                } else {
                    // Both areas are recomputed on each comparison. For example, matches of 4.0,
                    // 1.5 and 1.5 square metres keep the first 1.5 hole, because the strict
                    // less-than ignores ties.
                    double candidateArea = candidate.getHoleInFloor().getArea().areaInSquareMetres();
                    double polygonHandleCandidateArea = areaOfPolygonHandleCandidate.getArea().areaInSquareMetres();
                    if (candidateArea < polygonHandleCandidateArea) {
                        polygonHandleCandidate = candidate;
                        areaOfPolygonHandleCandidate = candidate.getHoleInFloor();
                    }
                }
            }
        }
        // With no match the result is an empty iterator; otherwise it is a single-element
        // iterator.
        return polygonHandleCandidate == null ? Collections.emptyIterator() : List.<PolygonHandleCandidate>of(polygonHandleCandidate).iterator();
    }
}
