/*
 * Groups measurements by their vendor-specific access point info: a group matches when one of its
 * measurements in the same radio band carries info equal to the new measurement's.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.wifi.NoneAccessPointInfo;
import com.sellenia.wifi.VendorSpecificAccessPointInfo;

public class VendorSpecificInfoBasedGroupingLogic extends AbstractGroupingLogic {

    public VendorSpecificInfoBasedGroupingLogic() {
        super("vendorSpecific", Messages.getString("VendorSpecificInfoBasedGroupingLogic.DisplayName"));
    }

    
    
    /**
     * Measurements whose info equals NoneAccessPointInfo.INSTANCE carry nothing to compare and are
     * rejected.
     */
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return ! newMeasurement.getVendorSpecificAccessPointInfo().equals(NoneAccessPointInfo.INSTANCE);
    }

    
    
    /**
     * newMeasurement is final so the anonymous specification can capture it; the group's
     * measurements are read when matches runs, not when the specification is built.
     */
    public Specification<IAccessPointMeasurementGroup> createGroupMatchSpecification(final AccessPointMeasurement newMeasurement) {
        Specification<IAccessPointMeasurementGroup> groupsContainingSimilarMeasurementsSpec = new Specification<IAccessPointMeasurementGroup>() {
            public boolean matches(IAccessPointMeasurementGroup group) {
                for (AccessPointMeasurement measurement : group.getMeasurements()) {
                    // Measurements for which inSameRadioBand is false are skipped even if their
                    // info is equal, so equal info on another band never makes a match.
                    if (! inSameRadioBand(measurement, newMeasurement)) {
                        continue;
                    }
                    
                    VendorSpecificAccessPointInfo info = measurement.getVendorSpecificAccessPointInfo();
                    if (newMeasurement.getVendorSpecificAccessPointInfo().equals(info)) {
                        return true;
                    }
                }
                
                return false;
            }  
        };
        
        return groupsContainingSimilarMeasurementsSpec;
    }
}
