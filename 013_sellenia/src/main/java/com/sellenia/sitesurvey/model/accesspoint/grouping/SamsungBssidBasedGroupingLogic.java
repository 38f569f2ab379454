package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.oui.OUIdentifier;

/**
 * Grouping logic for Samsung access points.
 * <p>
 * Measurements belong to the same access point when their MACs differ by exactly one
 * and they share the same primary channel.
 */
public class SamsungBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public SamsungBssidBasedGroupingLogic() {
        super("samsung", "Samsung");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.SAMSUNG);
    }

    @Override
    protected boolean doAccessPointMeasurementsMatch(AccessPointMeasurement apm1, AccessPointMeasurement apm2) {
        // The difference must be exactly one, so identical MACs do not match. With no byte
        // masking, ..:00:FF and ..:01:00 also count, provided the primary channel is the same.
        return Math.abs(apm1.getMac().toLong() - apm2.getMac().toLong()) == 1 && apm1.getChannel().getPrimaryNumber() == apm2.getChannel().getPrimaryNumber();
    }

}
