/*
 * Builds handle candidates for rail editing: one point candidate for each rail point and one
 * line-segment candidate for each rail segment. Every candidate gets the model and the transform.
 * Matches are gathered into a new list, so an empty model or no matches gives an empty iterator.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.transform.Transform;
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

/**
 * Handles for Rail positioning:
 * point handle candidates for rail points and line segment handle candidates for rail segments.
 * Candidates are returned only if they match the given specification.
 */
public class RailHandlePolicy extends BaseHandlePolicy {
	private final RailModel model;
	/**
	 * Given to every candidate, which needs it to place rail geometry; required non-null.
	 */
	private final Transform transform;

	public RailHandlePolicy(RailModel model, Transform transform) {
		if (model == null)
			throw new IllegalArgumentException("model: null");
		if (transform == null)
			throw new IllegalArgumentException("transform: null");
		this.model = model;
		this.transform = transform;
	}

	public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> spec) {
		List<PointHandleCandidate> candidates = new LinkedList<PointHandleCandidate>();
		// Each rail point gives exactly one candidate, kept only if spec accepts it.
		for (RailPoint railPoint : Elements.of(this.model.findAllRailPoints())) {
			RailPointHandleCandidate candidate = new RailPointHandleCandidate(this.model,railPoint,this.transform);
			if (spec.matches(candidate))
				candidates.add(candidate);
		}
		return candidates.iterator();
	}

	public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> spec) {
		List<LineSegmentHandleCandidate> candidates = new LinkedList<LineSegmentHandleCandidate>();
		// Same scheme over rail segments.
		for (RailSegment railSegment : Elements.of(this.model.findAllRailSegments())) {
			RailSegmentHandleCandidate candidate = new RailSegmentHandleCandidate(this.model,railSegment,this.transform);
			if (spec.matches(candidate))
				candidates.add(candidate);
		}
		return candidates.iterator();
	}

}
