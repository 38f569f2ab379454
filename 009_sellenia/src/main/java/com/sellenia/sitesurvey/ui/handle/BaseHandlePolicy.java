/*
 * Default HandlePolicy that offers no candidates; each candidate query returns the shared empty
 * iterator. allHandles is built only from the point-candidate query. A subclass that overrides
 * pointHandleCandidates therefore gets allHandles without further work, while line, polyline and
 * polygon candidates never add to it.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.specification.MatchAllSpecification;
import com.sellenia.commons.specification.Specification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseHandlePolicy implements HandlePolicy {

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> specification) {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<PolyLineHandleCandidate> polyLineHandleCandidates(Specification<PolyLineHandleCandidate> specification) {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(Specification<PolygonHandleCandidate> specification) {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<Handle> allHandles() {
        List<Handle> result = new ArrayList<Handle>();
        // The raw cast lets a MatchAllSpecification stand in for
        // Specification<PointHandleCandidate>, so every point candidate is requested.
        Iterator<PointHandleCandidate> candidates = pointHandleCandidates((Specification) new MatchAllSpecification());
        for (PointHandleCandidate candidate : Elements.of(candidates)) {
            // One candidate may yield zero or more handles, and all of them are flattened into one
            // list.
            Iterator<Handle> handlesForCandidate = candidate.createHandles();
            for (Handle handle : Elements.of(handlesForCandidate)) {
                result.add(handle);
            }
        }
        return result.iterator();
    }
}
