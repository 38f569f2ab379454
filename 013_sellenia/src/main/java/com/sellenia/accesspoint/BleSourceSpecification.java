/*
 * Matches a BLE device measurement when at least one radio in the given list reports itself as
 * that measurement's source. The list is fixed at construction, so it holds the radios gathered by
 * FilteredAccessPointsSelection at that moment, and an empty list matches nothing.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

import java.util.Iterator;
import java.util.List;

class BleSourceSpecification implements Specification<BleDeviceMeasurement> {

    final List radios;

    final FilteredAccessPointsSelection owner;

    BleSourceSpecification(FilteredAccessPointsSelection owner, List radios) {
        super();
        this.owner = owner;
        this.radios = radios;
    }

    public boolean isSourceOfAnyRadio(BleDeviceMeasurement measurement) {
        // The scan stops at the first radio that is a source, and each list element must be a
        // BleRadio or the cast fails.
        Iterator iterator = radios.iterator();
        while (iterator.hasNext()) {
            BleRadio wr = (BleRadio) iterator.next();
            if (wr.isSourceOf(measurement)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean matches(BleDeviceMeasurement value) {
        return isSourceOfAnyRadio(value);
    }
}
