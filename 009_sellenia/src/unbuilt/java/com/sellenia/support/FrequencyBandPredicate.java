/*
 * Raw Predicate that filters access point measurements by band: a measurement on a known channel
 * passes only if its band is enabled in the context's overrides and the delegate accepts it.
 * Unknown channels are judged by the delegate alone.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

import java.util.function.Predicate;

class FrequencyBandPredicate implements Predicate {
    final Predicate delegate;
    final OverridableDataSourcePredicates context;

    FrequencyBandPredicate(OverridableDataSourcePredicates context, Predicate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public boolean isSelected(AccessPointMeasurement object) {
        if (object.getChannel().isKnown()) {
            // A band missing from the map counts as disabled.
            final Boolean aBoolean = context.bandOverrides.get(object.getChannel().getFrequencyBand());
            return aBoolean != null && aBoolean && delegate.test(object);
        }
        return delegate.test(object);
    }

    @Override
    public boolean test(Object object) {
        // Any object that is not an AccessPointMeasurement causes a ClassCastException here.
        return isSelected((AccessPointMeasurement) object);
    }
}
