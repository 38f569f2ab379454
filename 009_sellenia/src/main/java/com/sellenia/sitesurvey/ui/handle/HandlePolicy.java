/*
 * Contract for querying point, line segment, polyline and polygon handle candidates, each filtered
 * by a Specification, plus an iterator over all handles; every result comes back as an iterator.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.specification.Specification;

import java.util.Iterator;

public interface HandlePolicy {
	
	Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification);

	Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> specification);
	
	Iterator<PolyLineHandleCandidate> polyLineHandleCandidates(Specification<PolyLineHandleCandidate> specification);

	Iterator<PolygonHandleCandidate> polygonHandleCandidates(Specification<PolygonHandleCandidate> specification);

	Iterator<Handle> allHandles();

}
