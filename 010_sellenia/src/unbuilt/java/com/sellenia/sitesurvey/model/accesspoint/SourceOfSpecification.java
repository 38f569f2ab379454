/*
 * Matches a radio that is the source of at least one measurement in a fixed list. It checks the
 * list in order with isSourceOf and stops at the first hit; an empty list matches no radio.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.AbstractSpecification;

import java.util.ArrayList;
import java.util.List;

public class SourceOfSpecification extends AbstractSpecification<Radio> {

    private final List<AccessPointMeasurement> measurements;

    public SourceOfSpecification(List<AccessPointMeasurement> measurements) {
        // Copied, so later changes to the caller's list do not alter what matches.
        this.measurements = new ArrayList<AccessPointMeasurement>(measurements);
    }

    @Override
    public boolean matches(Radio radio) {
        for (AccessPointMeasurement selectedMeasurement : this.measurements) {
            if (radio.isSourceOf(selectedMeasurement)) {
                return true;
            }
        }
        return false;
    }
    
}
