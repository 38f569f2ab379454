package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;

/**
 * This grouping logic is more generic than the specialist ones. Bundle all measurements to same group if the MAC addresses are equal.
 */
public class GenericChannelIgnoringGroupingLogic extends BssidBasedGroupingLogic {

    public GenericChannelIgnoringGroupingLogic() {
        super("sameMac");
    }

    
    
    /**
     * Accepts every measurement, so this logic always yields a spec.
     */
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return true;
    }

    
    
    /**
     * Only identical addresses match; the channel plays no part.
     */
    protected boolean doBssidsMatch(MACAddress left, MACAddress right) {
        return (left.toLong() == right.toLong());
    }
}
