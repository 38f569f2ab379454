/*
 * Guava predicate that accepts a radio exactly when the radio reports isSimulated; apply passes
 * the test on to isSimulatedRadio.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.google.common.base.Predicate;

class SimulatedRadioPredicate implements Predicate<Radio> {

    final AccessPointService owner;

    SimulatedRadioPredicate(AccessPointService owner) {
        super();
        this.owner = owner;
    }

    public boolean isSimulatedRadio(Radio r) {
        return r.isSimulated();
    }

    @Override
    public boolean apply(Radio value) {
        return isSimulatedRadio(value);
    }
}
