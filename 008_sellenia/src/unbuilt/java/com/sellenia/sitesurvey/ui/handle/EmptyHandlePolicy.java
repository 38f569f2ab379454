/*
 * A HandlePolicy whose queries all return an empty iterator, whatever specification is passed.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.specification.Specification;

import java.util.Iterator;

public class EmptyHandlePolicy implements HandlePolicy {

    /**
     * The class has no fields, so this one shared instance can serve every caller.
     */
    public static final HandlePolicy INSTANCE = new EmptyHandlePolicy();

    @Override
    public Iterator<Handle> allHandles() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(
            Specification<LineSegmentHandleCandidate> specification) {
        // The specification is ignored; no candidate is ever tested against it.
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<PolyLineHandleCandidate> polyLineHandleCandidates(
            Specification<PolyLineHandleCandidate> specification) {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(Specification<PolygonHandleCandidate> specification) {
        return EmptyIterator.getInstance();
    }

}
