/*
 * Matches an access point measurement when its band equals the option's band and its channel's
 * primary number lies in the option's limiting channel set.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

class WlanBandMeasurementSpecification implements Specification<AccessPointMeasurement> {

    /**
     * Reads the option's package-private fields, so both classes must stay in this package.
     */
    final WlanBandOption bandOption;

    WlanBandMeasurementSpecification(WlanBandOption bandColumn) {
        bandOption = bandColumn;
    }

    @Override
    public boolean matches(AccessPointMeasurement measurement) {
        return measurement.getWlanBand().equals(bandOption.bandState.getTechnology())
                && bandOption.limitingChannelSet.channels.containsPrimaryNumber(measurement.getChannel().getPrimaryNumber());
    }

}
