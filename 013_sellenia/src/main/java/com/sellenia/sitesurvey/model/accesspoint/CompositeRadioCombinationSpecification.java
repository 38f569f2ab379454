/*
 * Combines several specifications with a logical AND. areCombinable stops at the first member that
 * rejects the pair, and an empty list accepts every pair. compositeOf wraps its arguments in a
 * fixed-size list through Arrays.asList.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import java.util.Arrays;
import java.util.List;

public class CompositeRadioCombinationSpecification implements RadioCombinationSpecification {
    private final List<RadioCombinationSpecification> specs;

    public CompositeRadioCombinationSpecification(List<RadioCombinationSpecification> specs) {
        this.specs = specs;
    }

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        for (RadioCombinationSpecification each : specs) {
            if (!each.areCombinable(pivot, other)) {
                return false;
            }
        }
        return true;
    }

    public static RadioCombinationSpecification compositeOf(RadioCombinationSpecification... specs) {
        return new CompositeRadioCombinationSpecification(Arrays.asList(specs));
    }

}
