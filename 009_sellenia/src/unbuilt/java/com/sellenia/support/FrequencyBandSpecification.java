/*
 * Specification form of the band filter: on a known channel the measurement's band must map to
 * true in the context's overrides and the delegate must match. On an unknown channel only the
 * delegate decides.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

class FrequencyBandSpecification implements Specification<AccessPointMeasurement> {
    final Specification delegate;
    final OverridableDataSourcePredicates context;
    FrequencyBandSpecification (OverridableDataSourcePredicates context, Specification delegate) {
        this.context = context;
        this.delegate = delegate;
    }
    @Override
    public boolean matches(AccessPointMeasurement object) {
        if (object.getChannel().isKnown()) {
            final Boolean aBoolean = context.bandOverrides.get(object.getChannel().getFrequencyBand());
            // The null check comes before unboxing, so a band with no entry is rejected rather
            // than throwing.
            return aBoolean != null && aBoolean && delegate.matches(object);
        }
        return delegate.matches(object);
    }
}
