/*
 * BLE specification that reads the context's delegate selection on every test and forwards the
 * measurement to it, instead of caching the delegate's specification.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

class BleSelectionSpecification implements Specification<BleDeviceMeasurement> {
    final OverridableDataSourcePredicates context;
    BleSelectionSpecification(final OverridableDataSourcePredicates context) {
        this.context = context;
    }
    @Override
    public boolean matches(BleDeviceMeasurement object) {
        return context.delegate.getBleSpecification().matches(object);
    }
}
