/*
 * Matches cable segments that have at least one missing end, meaning P1 or P2 is null.
 * CableService uses it to find segments to drop after points are deleted.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.cables.CableSegment;

class DanglingSegmentSpecification implements Specification<CableSegment> {
    final CableService owner;

    DanglingSegmentSpecification(CableService owner) {
        this.owner = owner;
    }

    public boolean hasMissingPoint(CableSegment segment) {
        return segment.getP1() == null || segment.getP2() == null;
    }

    @Override
    public boolean matches(CableSegment item) {
        return this.hasMissingPoint(item);
    }
}
