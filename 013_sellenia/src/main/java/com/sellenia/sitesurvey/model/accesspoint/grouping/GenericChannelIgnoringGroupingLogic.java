/*
 * Always-on fallback logic that accepts every measurement. When both measurements carry a Meru
 * element with an AP Ethernet address, the Meru comparison decides. When only one carries such an
 * element they never match. Otherwise the numeric MAC values must be equal; channels are not
 * consulted.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.ie.MeruInformationElement;

/**
 * Generic grouping logic that groups by MAC addresses ignoring channels.
 */
public class GenericChannelIgnoringGroupingLogic extends BssidBasedGroupingLogic {

    public GenericChannelIgnoringGroupingLogic() {
        super("sameMac");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        // Accepting everything lets this logic handle measurements that no vendor logic accepts.
        return true;
    }

    @Override
    protected boolean doAccessPointMeasurementsMatch(AccessPointMeasurement left,
            AccessPointMeasurement right) {
        MeruInformationElement leftMeruIe = MeruBssidBasedGroupingLogic.getMeruInformationElement(left);
        MeruInformationElement rightMeruIe = MeruBssidBasedGroupingLogic.getMeruInformationElement(right);
        if (MeruBssidBasedGroupingLogic.hasAccessPointEthernetAddress(leftMeruIe)
                && MeruBssidBasedGroupingLogic.hasAccessPointEthernetAddress(rightMeruIe)) {
            return MeruBssidBasedGroupingLogic.doInformationElementsMatch(leftMeruIe, rightMeruIe);
        } else if (MeruBssidBasedGroupingLogic.hasAccessPointEthernetAddress(leftMeruIe)
                != MeruBssidBasedGroupingLogic.hasAccessPointEthernetAddress(rightMeruIe)) {
            // A measurement identified through a Meru element is never merged with one that has
            // none, even if their MACs are equal.
            return false;
        } else {
            return left.getMac().toLong() == right.getMac().toLong();
        }
    }

}
