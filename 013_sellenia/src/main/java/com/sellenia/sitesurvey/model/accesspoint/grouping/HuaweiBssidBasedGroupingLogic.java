package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

/**
 * Grouping logic for Huawei access points based on their BSSID.
 * <p>
 * Huaweis have multiple distinct BSSIDs they send.
 * BSSIDs that differ only in the last half-byte are treated as the same access point.
 */
public class HuaweiBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    /**
     * Clears the low four bits, i.e. the last hex digit. For example, xx:xx:xx:xx:x4:5A and
     * xx:xx:xx:xx:x4:5F both mask to ...:50 and so match.
     */
    private static final long FIRST_FOUR_BITS_OMITTED_MASK = 0xFFFFFFFFFFF0L;

    public HuaweiBssidBasedGroupingLogic() {
        super("huawei", "Huawei");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        // Only BSSIDs inside the Huawei OUI are grouped. Unlike other vendors here, there is no
        // masked fallback.
        return newMeasurement.getMac().matches(OUIdentifier.HUAWEI);
    }


    @Override
    protected boolean doBssidsMatch(MACAddress first, MACAddress other) {
        long fixedPartOfFirstAddress = first.toLong() & FIRST_FOUR_BITS_OMITTED_MASK;
        long fixedPartOfOtherAddress = other.toLong() & FIRST_FOUR_BITS_OMITTED_MASK;
        return fixedPartOfFirstAddress == fixedPartOfOtherAddress;
    }

}
