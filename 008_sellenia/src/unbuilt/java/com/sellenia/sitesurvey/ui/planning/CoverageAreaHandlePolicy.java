/*
 * Supplies handle candidates of three kinds for coverage areas: one per vertex, one per edge and
 * one per whole polygon. Each method walks every area returned by an unfiltered findAll, so areas
 * on all maps are considered, wraps each item as a candidate carrying the repository, and keeps
 * only those the caller's specification accepts. Results are collected into a new list before the
 * iterator is returned, so later repository changes do not alter a returned iterator.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoverageAreaHandlePolicy extends BaseHandlePolicy {

    private final CoverageAreaRepository repo;

    public CoverageAreaHandlePolicy(CoverageAreaRepository repo) {
        this.repo = repo;
    }

    /**
     * An area with n points yields up to n candidates; for example, two triangles give six point
     * candidates before filtering.
     */
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> spec) {
        List<PointHandleCandidate> result = new ArrayList<PointHandleCandidate>();
        for (CoverageArea eachCoverageArea : Elements.of(repo.findAll())) {
            for (AreaPoint eachPoint : Elements.of(eachCoverageArea.getArea().areaPointIterator())) {
                CoverageAreaPointHandleCandidate candidate = new CoverageAreaPointHandleCandidate(eachCoverageArea, eachPoint, repo);
                if (spec.matches(candidate)) {
                    result.add(candidate);
                }
            }
        }
        return result.iterator();
    }

    /**
     * The segment candidate takes the segment before the area, the reverse of the point
     * candidate's argument order.
     */
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> spec) {
        List<LineSegmentHandleCandidate> result = new ArrayList<LineSegmentHandleCandidate>();
        for (CoverageArea eachCoverageArea : Elements.of(repo.findAll())) {
            for (AreaSegment eachSegment : Elements.of(eachCoverageArea.getArea().areaSegmentIterator())) {
                CoverageAreaSegmentHandleCandidate candidate = new CoverageAreaSegmentHandleCandidate(eachSegment, eachCoverageArea, repo);
                if (spec.matches(candidate)) {
                    result.add(candidate);
                }
            }
        }
        return result.iterator();
    }

    /**
     * Exactly one candidate is offered per area, whatever its number of points.
     */
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(Specification<PolygonHandleCandidate> spec) {
        List<PolygonHandleCandidate> result = new ArrayList<PolygonHandleCandidate>();
        for (CoverageArea eachCoverageArea : Elements.of(repo.findAll())) {
            CoverageAreaPolygonHandleCandidate candidate = new CoverageAreaPolygonHandleCandidate(eachCoverageArea, repo);
            if (spec.matches(candidate)) {
                result.add(candidate);
            }
        }
        return result.iterator();
    }
}
