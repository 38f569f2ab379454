/*
 * Groups Meru measurements into physical access points, preferring the Meru information element
 * over the BSSID. Only measurements that carry that element are groupable. Two measurements match
 * on the element's access point ethernet address, and also on radio index when both have one. If
 * exactly one side has the address they never match, and if neither does, the BSSIDs are compared
 * after applying the vendor's identifying mask. The element is located by running a visitor over
 * the measurement's information elements.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.ie.BaseInformationElementVisitor;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.MeruInformationElement;

/**
 * Grouping logic for Meru Networks access points. Uses the Meru information element
 * to determine which measurements belong to the same physical access point.
 * <p>
 * When neither measurement carries an access point ethernet address, the BSSIDs are
 * compared using the vendor's identifying mask.
 */
public class MeruBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    /**
     * Read once when the class initialises and shared by every instance.
     */
    private static final long BASE_MAC_MASK = Vendor.MERU.getAccessPointIdentifyingMask();

    public MeruBssidBasedGroupingLogic() {
        super("meru", "Meru Networks");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        if (getMeruInformationElement(newMeasurement) != null) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean doAccessPointMeasurementsMatch(AccessPointMeasurement left, AccessPointMeasurement right) {
        MeruInformationElement leftMeruIe = getMeruInformationElement(left);
        MeruInformationElement rightMeruIe = getMeruInformationElement(right);
        if (hasAccessPointEthernetAddress(leftMeruIe) && hasAccessPointEthernetAddress(rightMeruIe)) {
            return doInformationElementsMatch(leftMeruIe, rightMeruIe);
        }
        // Reached only when not both sides have an address, so this catches exactly one side
        // having it; such a pair is rejected even if the masked BSSIDs agree.
        if (hasAccessPointEthernetAddress(leftMeruIe) || hasAccessPointEthernetAddress(rightMeruIe)) {
            return false;
        }

        return doBssidsMatch(left.getMac(), right.getMac());
    }


    public static boolean hasAccessPointEthernetAddress(MeruInformationElement ie) {
        return ie != null && ie.getAccessPointEthernetMacAddress() != null;
    }


    public static boolean doInformationElementsMatch(MeruInformationElement left, MeruInformationElement right) {
        // The radio index is optional. If either side lacks it, only the ethernet address decides,
        // so such a measurement matches any radio of that access point.
        if (left.getRadioIndex() == null || right.getRadioIndex() == null) {
            return left.getAccessPointEthernetMacAddress().equals(right.getAccessPointEthernetMacAddress());
        }

        return left.getAccessPointEthernetMacAddress().equals(right.getAccessPointEthernetMacAddress())
                && left.getRadioIndex().equals(right.getRadioIndex());
    }

    @Override
    protected boolean doBssidsMatch(MACAddress address, MACAddress address2) {
        long baseMacValue1 = address.toLong() & BASE_MAC_MASK;
        long baseMacValue2 = address2.toLong() & BASE_MAC_MASK;
        return baseMacValue1 == baseMacValue2;
    }

    private static class Visitor extends BaseInformationElementVisitor {
        /**
         * Set by the Meru-specific visit overload only; it stays null when no Meru element is
         * visited.
         */
        public MeruInformationElement meruIe;

        public void visit(MeruInformationElement ie) {
            this.meruIe = ie;
        }

    }

    /**
     * If several Meru elements are present, the last one visited is returned; null means none was
     * present.
     */
    public static MeruInformationElement getMeruInformationElement(AccessPointMeasurement measurement) {
        Visitor visitor = new Visitor();
        for (InformationElement each : measurement.getInformationElements()) {
            each.accept(visitor);
        }
        return visitor.meruIe;
    }

}
