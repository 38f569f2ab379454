/*
 * Builds handle candidates from every open space in the rail model: one point candidate per
 * open-space point, one segment candidate per segment and one polygon candidate per open space.
 * Each candidate is kept only when the specification matches it. Results go into a new list, so
 * the returned iterator does not depend on the model's iterators. Order follows the model's open
 * spaces, then each space's own points or segments, and an empty model gives an empty iterator.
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

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles for OpenSpace areas: point, line segment and polygon handle candidates.
 * 
 * @see RailHandlePolicy 
 */
public class OpenSpaceHandlePolicy extends BaseHandlePolicy {
	/**
	 * Passed to every point, segment and polygon candidate; required non-null.
	 */
	private final RailModel railModel;

	public OpenSpaceHandlePolicy(RailModel railModel) {
		if (railModel == null)
			throw new IllegalArgumentException("railModel: null");
		this.railModel = railModel;
	}

	public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> spec) {
		List<PointHandleCandidate> candidates = new LinkedList<PointHandleCandidate>();
		Iterator<OpenSpace> openSpaceIter = this.railModel.findAllOpenSpaces();
		// Nested walk: with two open spaces of 4 and 3 points, 7 candidates are built and tested
		// against spec.
		for (OpenSpace space : Elements.of(openSpaceIter)) {
			Iterator<OpenSpacePoint> openSpacePointIter = space.openSpacePointIterator();
			for (OpenSpacePoint point : Elements.of(openSpacePointIter)) {
				OpenSpacePointHandleCandidate candidate = new OpenSpacePointHandleCandidate(this.railModel,point);
				if (spec.matches(candidate))
					candidates.add(candidate);
			}			
		}
		return candidates.iterator();
	}

	public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> spec) {
		List<LineSegmentHandleCandidate> candidates = new LinkedList<LineSegmentHandleCandidate>();
		Iterator<OpenSpace> openSpaceIter = this.railModel.findAllOpenSpaces();
		// Same nested walk as for points, over each space's segments.
		for (OpenSpace space : Elements.of(openSpaceIter)) {
			Iterator<OpenSpaceSegment> openSpaceSegmentIter = space.openSpaceSegmentIterator();
			for(OpenSpaceSegment segment : Elements.of(openSpaceSegmentIter)) {
				OpenSpaceSegmentHandleCandidate candidate = new OpenSpaceSegmentHandleCandidate(segment, this.railModel);
				if(spec.matches(candidate))
					candidates.add(candidate);
			}			
		}
		return candidates.iterator();
	}

	public Iterator<PolygonHandleCandidate> polygonHandleCandidates( Specification<PolygonHandleCandidate> spec) {
		List<PolygonHandleCandidate> candidates = new LinkedList<PolygonHandleCandidate>();
		Iterator<OpenSpace> openSpaces = this.railModel.findAllOpenSpaces();
		// One candidate per open space, with no inner loop.
		for (OpenSpace space : Elements.of(openSpaces)) {
			OpenSpacePolygonHandleCandidate candidate = new OpenSpacePolygonHandleCandidate(space, this.railModel);
			if(spec.matches(candidate))
				candidates.add(candidate);
		}
		return candidates.iterator();
	}
}
