/*
 * Uses the stored position's equals, so matching follows Position's own notion of equality; the
 * stored position must not be null.
 */
package com.sellenia.sitesurvey.position;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Position;

/**
 * Matches what lies exactly at the given position.
 */
public class EqualPositionSpecification<T extends Positional> implements Specification<T> {

    private final Position position;

    public EqualPositionSpecification(Position position) {
        this.position = position;
    }

    @Override
    public boolean matches(T positional) {
        return position.equals(positional.getPosition());
    }
}
