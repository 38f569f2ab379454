/*
 * A HandlePolicy that never yields anything: every query, whatever specification it gets, returns
 * the iterator from EmptyIterator.getInstance(), so callers can loop without null checks when
 * there are no handles.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.specification.Specification;

import java.util.Iterator;

public class EmptyHandlePolicy implements HandlePolicy {

	/**
	 * The class keeps no state, so this one instance can serve every caller, though the public
	 * default constructor still allows more.
	 */
	public static final HandlePolicy INSTANCE = new EmptyHandlePolicy();

	@Override
	public Iterator<Handle> allHandles() {
		return EmptyIterator.getInstance();
	}

	@Override
	public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(
			Specification<LineSegmentHandleCandidate> specification) {
		return EmptyIterator.getInstance();
	}
	
	@Override
	public Iterator<PointHandleCandidate> pointHandleCandidates(
			Specification<PointHandleCandidate> specification) {
		return EmptyIterator.getInstance();
	}

	@Override
	public Iterator<PolyLineHandleCandidate> polyLineHandleCandidates(
			Specification<PolyLineHandleCandidate> specification) {
		return EmptyIterator.getInstance();
	}

	@Override
	public Iterator<PolygonHandleCandidate> polygonHandleCandidates(
			Specification<PolygonHandleCandidate> specification) {
		return EmptyIterator.getInstance();
	}
	
}
