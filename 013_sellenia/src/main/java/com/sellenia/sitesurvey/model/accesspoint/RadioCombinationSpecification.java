/*
 * Pair test: true makes the service merge the two radios' access points.
 */
package com.sellenia.sitesurvey.model.accesspoint;

public interface RadioCombinationSpecification {
    public boolean areCombinable(Radio pivot, Radio pair);
}
