/*
 * Matches a composite access point when at least one of its radios is a SimulatedRadio; the loop
 * returns at the first one found, and an empty radio list gives false.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;

public class CompositeAccessPointWithSimulatedRadiosSpecification implements Specification<CompositeAccessPoint> {

    @Override
    public boolean matches(CompositeAccessPoint accessPoint) {
        for(Radio each : accessPoint.getRadios()) {
            if (each instanceof SimulatedRadio)
                return true;
        }
        return false;
    }

}
