/*
 * Wraps another measurement specification and adds a band check. A measurement on a known channel
 * must also lie in a band enabled on the owning SwitchableMeasurementSelection. The flags are read
 * at match time, so toggling bands affects specifications already handed out.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.FrequencyBand;

class BandFilteredSpecification implements Specification<AccessPointMeasurement> {
    final Specification filter;
    final SwitchableMeasurementSelection wrapper;

    BandFilteredSpecification(SwitchableMeasurementSelection wrapper, Specification filter) {
        this.wrapper = wrapper;
        this.filter = filter;
    }

    @Override
    public boolean matches( AccessPointMeasurement ap) {
        return matchesAccessPoint(ap);
    }

    public boolean matchesAccessPoint(AccessPointMeasurement ap) {
        // Unknown channels skip the band check and depend only on the inner filter.
        if (ap.getChannel().isKnown()) {
            // Stays false for a known channel in neither band, so such measurements never match;
            // e.g. with 5 GHz disabled, a 5 GHz measurement fails whatever the filter says.
            boolean matchesBand = false;
            if (FrequencyBand.TWO.contains(ap.getChannel())) {
                matchesBand = wrapper.twoGhzEnabled;
            } else if (FrequencyBand.FIVE.contains(ap.getChannel())) {
                matchesBand = wrapper.fiveGhzEnabled;
            }
            return matchesBand && filter.matches(ap);
        } else {
            return filter.matches(ap);
        }
    }

}
