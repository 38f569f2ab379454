/*
 * MAC address for a simulated radio whose value may come from the owner's name; it also remembers
 * the radio, so two instances are equal only with the same value and the same radio.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.MACAddress;

public class SimulatedMACAddress extends MACAddress {

    public static boolean supportPredictionPositioning = Boolean.getBoolean("support_prediction_positioning");

    private final SimulatedRadio accessPoint;

    public SimulatedMACAddress(SimulatedRadio accessPoint) {
        super(createMacValue(accessPoint));
        this.accessPoint = accessPoint;
    }

    /**
     * Runs inside the super call before the field is set, so it uses the parameter; it returns 0L
     * when the system property flag is off, the owner is null, or the name fails MACAddress.parse.
     */
    private static long createMacValue(SimulatedRadio accessPoint) {
        if (!supportPredictionPositioning) {
            return 0L;
        }
        try {
            CompositeAccessPoint owner = accessPoint.getOwner();
            if (owner == null) {
                return 0L;
            }
            MACAddress mac = MACAddress.parse(owner.getName());
            return mac.toLong();
        } catch (IllegalArgumentException ignoreAndFallThrough) {
            return 0L;
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        final SimulatedMACAddress that = (SimulatedMACAddress) obj;
        return that.accessPoint.equals(this.accessPoint);
    }

    public boolean isFromAccessPoint(SimulatedRadio accessPoint) {
        return this.accessPoint.equals(accessPoint);
    }

}
