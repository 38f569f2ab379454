/*
 * Matches polygon handle candidates whose area includes one fixed position, given at construction,
 * by passing that position to each candidate's includes check.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Position;

public class PointInAreaSpecification implements Specification<PolygonHandleCandidate> {
    private final Position position;
    
    public PointInAreaSpecification(Position position) {
        this.position = position;
    }
    
    @Override
    public boolean matches(PolygonHandleCandidate object) {
        return object.includes(position);
    }
}
