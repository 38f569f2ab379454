/*
 * A MAC address that remembers the simulated Wi-Fi radio it stands for. Its numeric value is
 * non-zero only when prediction positioning is enabled and the owning access point's note name
 * parses as a MAC. Equality requires both the same value and the same source radio.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.MACAddress;

public class SimulatedMACAddress
    extends MACAddress
{
    /**
     * Read once from the system property when the class loads. It is a mutable static, so changing
     * it affects only addresses created afterwards.
     */
    public static boolean supportPredictionPositioning = Boolean.getBoolean("support_prediction_positioning");

    private final SimulatedRadio<MACAddress, AccessPointMeasurement> sourceRadio;

    public SimulatedMACAddress(SimulatedRadio<MACAddress, AccessPointMeasurement> sourceRadio)
    {
        super(createMacValue(sourceRadio));
        this.sourceRadio = sourceRadio;
    }

    private static long createMacValue(SimulatedRadio<MACAddress, AccessPointMeasurement> sourceRadio)
    {
        // The value is 0 in each of these cases: the flag is off, there is no owner, or the name
        // is not a MAC (IllegalArgumentException).
        if (!supportPredictionPositioning) {
            return 0;
        }
        try {
            AccessPoint owner = sourceRadio.getOwner();
            if (owner == null) {
                return 0;
            }

            MACAddress mac = MACAddress.parse(owner.getAccessPointNote().getName());
            return mac.toLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two addresses with equal values but different radios are unequal. hashCode still uses
        // only the value, so equal objects hash alike.
        if (!super.equals(obj)) {
            return false;
        }
        SimulatedMACAddress that = (SimulatedMACAddress) obj;
        return that.sourceRadio.equals(sourceRadio);
    }

    public boolean isFromAccessPoint(SimulatedRadio<MACAddress, AccessPointMeasurement> radio)
    {
        return sourceRadio.equals(radio);
    }
}
