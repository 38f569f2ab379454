/*
 * Decides whether a new measurement belongs to an existing access-point group by comparing its
 * BSSID with those of the group's members. The match specification walks the group, skips members
 * this logic cannot group, rejects on a freeze or band mismatch, and accepts on the first BSSID
 * match. Subclasses narrow which measurements qualify, and how BSSIDs compare, by overriding
 * isMeasurementGroupable, doAccessPointMeasurementsMatch or doBssidsMatch.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

public class BssidBasedGroupingLogic extends AbstractGroupingLogic {

    public BssidBasedGroupingLogic(String name) {
        super(name, "");
    }

    public BssidBasedGroupingLogic(String name, String displayName) {
        super(name, displayName);
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        // All measurements are suitable for grouping with this logic.
        return true;
    }

    @Override
    public Specification<IAccessPointMeasurementGroup> createGroupMatchSpecification(final AccessPointMeasurement newMeasurement) {
        return new Specification<IAccessPointMeasurementGroup>() {

            @Override
            public boolean matches(IAccessPointMeasurementGroup group) {
                // Order matters: the first groupable member that differs in freeze state, freeze
                // time or band rejects the whole group, even if a later member would match. An
                // empty group, or one with no groupable member, yields false.
                for (AccessPointMeasurement measurement : group.getMeasurements()) {
                    if (!isMeasurementGroupable(measurement)) continue;
                    if (newMeasurement.isFrozen() != measurement.isFrozen()) {
                        return false;
                    }
                    if (newMeasurement.isFrozen() && measurement.isFrozen() && !newMeasurement.hasSameFreezeTime(measurement)) {
                        return false;
                    }
                    if (!inSameRadioBand(newMeasurement.getChannel(), measurement.getChannel())) {
                        return false;
                    }
                    if (doAccessPointMeasurementsMatch(newMeasurement, measurement)) {
                        return true;
                    }
                }
                return false;
            }

        };

    }

    /**
     * Hook for measurement-level rules; by default only the MACs are compared.
     */
    protected boolean doAccessPointMeasurementsMatch(AccessPointMeasurement left, AccessPointMeasurement right) {
        return doBssidsMatch(left.getMac(), right.getMac());
    }

    protected boolean doBssidsMatch(MACAddress left, MACAddress right) {
        return left.equals(right);
    }

    /**
     * Masks the address once, then returns true on the first OUI whose masked value
     * MACAddress.matches accepts; an empty OUI array gives false.
     */
    public static boolean maskedAddressMatchesMaskedOuis(MACAddress address, long addressMask, OUIdentifier[] ouis, long ouiMask) {
        long baseAddress = address.toLong() & addressMask;
        for (OUIdentifier oui : ouis) {
            long maskedOui = oui.getOuiValue() & ouiMask;
            if (MACAddress.matches(baseAddress, maskedOui)) {
                return true;
            }
        }
        return false;
    }
}
