/*
 * Supplies handle candidates for a rail model. Each rail point becomes a RailPointHandleCandidate
 * and each rail segment a RailSegmentHandleCandidate, both built with the same scale transform.
 * Only the candidates that match the caller's specification are returned. Candidates are created
 * fresh on every call from what the model returns at that moment, so they follow later changes to
 * the model.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RailHandlePolicy extends BaseHandlePolicy {

    private final RailModel model;
    /**
     * Passed unchanged to every candidate this policy creates.
     */
    private final ScaleTransform transform;

    public RailHandlePolicy(RailModel model, ScaleTransform transform) {
        if (model == null) {
            throw new IllegalArgumentException("model: null");
        }
        if (transform == null) {
            throw new IllegalArgumentException("transform: null");
        }
        this.model = model;
        this.transform = transform;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(
            Specification<PointHandleCandidate> condition) {
        List<PointHandleCandidate> handles = new LinkedList<PointHandleCandidate>();
        // Every call makes new candidate objects. The condition is tested on the candidate rather
        // than on the raw rail point, so it can use anything the candidate exposes.
        for (RailPoint railPoint : Elements.of(model.findAllRailPoints())) {
            RailPointHandleCandidate candidate = new RailPointHandleCandidate(model,
                    railPoint, transform);
            if (condition.matches(candidate)) {
                handles.add(candidate);
            }
        }
        return handles.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(
            Specification<LineSegmentHandleCandidate> condition) {
        List<LineSegmentHandleCandidate> handles = new LinkedList<LineSegmentHandleCandidate>();
        // Filters in the same way as for points, but over all rail segments. If no segment
        // matches, an empty iterator comes back.
        for (RailSegment segment : Elements.of(model.findAllRailSegments())) {
            RailSegmentHandleCandidate candidate = new RailSegmentHandleCandidate(model,
                    segment, transform);
            if (condition.matches(candidate)) {
                handles.add(candidate);
            }
        }
        return handles.iterator();
    }
}
