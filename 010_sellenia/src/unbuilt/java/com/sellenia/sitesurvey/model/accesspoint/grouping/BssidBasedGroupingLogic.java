/*
 * Groups by BSSID: a new measurement belongs with a group when some member is in the same band and
 * has a matching BSSID, while frozen measurements are judged by freeze time instead. Subclasses
 * narrow which MACs are groupable and what counts as a BSSID match.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.wifi.MACAddress;

public class BssidBasedGroupingLogic extends AbstractGroupingLogic {

    private static final Duration ONE_SECOND = Duration.seconds(1);

    public BssidBasedGroupingLogic(String name) {
        super(name, "");
    }

    public BssidBasedGroupingLogic(String name, String displayName) {
        super(name, displayName);
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return true;
    }

    @Override
    public Specification<IAccessPointMeasurementGroup> createGroupMatchSpecification(
            final AccessPointMeasurement newMeasurement) {
        return new Specification<IAccessPointMeasurementGroup>() {

            @Override
            public boolean matches(IAccessPointMeasurementGroup group) {
                boolean newMeasurementFrozen = isMeasurementFrozen(newMeasurement);
                // Members are tried in order, and the first frozen-to-frozen pair or
                // frozen/unfrozen mismatch settles the result. For example, a new frozen
                // measurement at 10.0 s against a frozen member at 10.8 s gives true, and at 11.5
                // s gives false, with later members left unchecked. An empty group gives false.
                for (AccessPointMeasurement measurement : group.getMeasurements()) {
                    if (newMeasurementFrozen && isMeasurementFrozen(measurement)) {
                        TimeInterval freezeInterval = TimeInterval.closed(
                                newMeasurement.getFreezeTime().minus(ONE_SECOND),
                                newMeasurement.getFreezeTime().plus(ONE_SECOND));
                        return freezeInterval.includes(measurement.getFreezeTime());
                    }
                    if (newMeasurementFrozen != isMeasurementFrozen(measurement)) {
                        return false;
                    }
                    if (inSameRadioBand(newMeasurement, measurement)
                            && doBssidsMatch(newMeasurement.getMac(), measurement.getMac())) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Vendor subclasses override this to compare masked base values instead of whole addresses.
     */
    protected boolean doBssidsMatch(MACAddress address, MACAddress address2) {
        return address.equals(address2);
    }

}
