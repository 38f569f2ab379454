/*
 * Offers the editor handle candidates taken from every open space in the rail model: one per
 * corner point, one per edge segment, and at most one whole polygon. Candidates are built fresh on
 * each call and kept only when the given specification matches. Each result is an iterator over a
 * newly built list. When several polygons match, the smallest in square metres wins, so a small
 * open space inside a larger one can still be picked.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpacePoint;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OpenSpaceHandlePolicy extends BaseHandlePolicy {

    /**
     * Queried on every call, so candidates always reflect the model's current open spaces.
     */
    private final RailModel railModel;

    /**
     * Create a OpenSpaceHandlePolicy
     *
     * @param railModel the rail model. Must not be <code>null</code>.
     */
    public OpenSpaceHandlePolicy(RailModel railModel) {
        if (railModel == null) {
            throw new IllegalArgumentException("railModel: null");
        }
        this.railModel = railModel;
    }

    /**
     * Walks open spaces in the model's order and their points in order, and matching candidates
     * keep that order. An empty model or no match gives an empty iterator.
     */
    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> spec) {
        List<PointHandleCandidate> candidates = new LinkedList<PointHandleCandidate>();
        for (OpenSpace openSpace : Elements.of(this.railModel.findAllOpenSpaces())) {
            for (OpenSpacePoint openSpacePoint : Elements.of(openSpace.openSpacePointIterator())) {
                OpenSpacePointHandleCandidate pointCandidate = new OpenSpacePointHandleCandidate(railModel, openSpacePoint);
                if (spec.matches(pointCandidate)) {
                    candidates.add(pointCandidate);
                }
            }
        }
        return candidates.iterator();
    }

    /**
     * Same walk as for points, but over each open space's edge segments.
     */
    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> spec) {
        List<LineSegmentHandleCandidate> candidates = new LinkedList<LineSegmentHandleCandidate>();
        for (OpenSpace openSpace : Elements.of(this.railModel.findAllOpenSpaces())) {
            for (OpenSpaceSegment segment: Elements.of(openSpace.openSpaceSegmentIterator())) {
                OpenSpaceSegmentHandleCandidate candidate = new OpenSpaceSegmentHandleCandidate(segment, railModel);
                if (spec.matches(candidate)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates.iterator();
    }

    /**
     * Keeps a running best: the first matching candidate, replaced only by one with a strictly
     * smaller area. Example: matches with areas 12, 5 and 5 leave the first 5 m² open space,
     * because a tie does not replace it. With no match, an empty iterator is returned.
     */
    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(Specification<PolygonHandleCandidate> spec) {
        OpenSpacePolygonHandleCandidate candidate = null;
        OpenSpace openSpace = null;
        for (OpenSpace testOpenSpace : Elements.of(this.railModel.findAllOpenSpaces())) {
            OpenSpacePolygonHandleCandidate testOpenSpaceCandidate = new OpenSpacePolygonHandleCandidate(testOpenSpace, railModel);
            if (spec.matches(testOpenSpaceCandidate)) {
                if (candidate == null) {
                    candidate = testOpenSpaceCandidate;
                    openSpace = candidate.getOpenSpace();
                } else {
                    // openSpace always mirrors the current best candidate's open space, so this
                    // compares against the best so far.
                    if (testOpenSpaceCandidate.getOpenSpace().getArea().areaInSquareMetres() < openSpace.getArea().areaInSquareMetres()) { // Take smallest
                        candidate = testOpenSpaceCandidate;
                        openSpace = candidate.getOpenSpace();
                    }
                }
            }
        }
        return candidate == null ? new ArrayList<PolygonHandleCandidate>().iterator() : Arrays.<PolygonHandleCandidate>asList(candidate).iterator();
    }
}
