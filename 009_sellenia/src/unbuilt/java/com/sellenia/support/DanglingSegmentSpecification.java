/*
 * Flags cable segments that lack an end point; matches delegates to isDangling, so both answer
 * alike.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.cables.CableSegment;

/**
 * A segment is dangling when either end point is missing.
 */
class DanglingSegmentSpecification implements Specification<CableSegment> {


    DanglingSegmentSpecification(CableNetworkEditor context) {
    }

    @Override
    public boolean matches(CableSegment segment) {
        return isDangling((CableSegment) segment);
    }

    public boolean isDangling(CableSegment segment) {
        // One null end suffices: a segment with only P2 set matches, as does one with neither end
        // set.
        return segment.getP1() == null || segment.getP2() == null;
    }

}
