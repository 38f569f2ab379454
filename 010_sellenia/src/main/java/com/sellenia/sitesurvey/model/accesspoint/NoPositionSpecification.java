/*
 * Matches a simulated radio exactly when its position reports itself unknown; every other radio
 * fails.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;

public class NoPositionSpecification implements Specification<SimulatedRadio> {

    @Override
    public boolean matches(SimulatedRadio t) {
        if (t.getPosition().isUnknown())
            return true;
        return false;
    }

}
