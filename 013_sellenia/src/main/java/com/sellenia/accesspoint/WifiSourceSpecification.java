/*
 * Matches an access point measurement when any WifiRadio in the list given at construction reports
 * being its source, checking radios in list order and stopping at the first hit. The list holds
 * the service's filtered Wi-Fi radios as captured when the specification was made, so an empty
 * list matches no measurement.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;

import java.util.Iterator;
import java.util.List;

class WifiSourceSpecification implements Specification<AccessPointMeasurement> {

    final List radios;

    final FilteredAccessPointsSelection owner;

    WifiSourceSpecification(FilteredAccessPointsSelection owner, List radios) {
        super();
        this.owner = owner;
        this.radios = radios;
    }

    public boolean isSourceOfAnyRadio(AccessPointMeasurement measurement) {
        Iterator iterator = radios.iterator();
        while (iterator.hasNext()) {
            // Each element must be a WifiRadio, or the cast throws ClassCastException.
            WifiRadio wr = (WifiRadio) iterator.next();
            if (wr.isSourceOf(measurement)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean matches(AccessPointMeasurement value) {
        return isSourceOfAnyRadio(value);
    }
}
