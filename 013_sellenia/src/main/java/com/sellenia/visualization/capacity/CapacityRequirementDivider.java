/*
 * Share of a capacity requirement that falls on one area of interest. It exposes the items,
 * adapters and device total, plus a traffic share and a per-device-class callback walk.
 * EMPTY_REQUIREMENT serves as a ready-made instance with nothing in it.
 */
package com.sellenia.visualization.capacity;

import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CapacityRequirementDivider {

    /**
     * Null-object instance: iteration does nothing, collections are empty, share and device total
     * are zero, and isEmpty is always true. getRequirement returns null, so callers should test
     * isEmpty before using the underlying requirement.
     */
    public static final CapacityRequirementDivider EMPTY_REQUIREMENT = new CapacityRequirementDivider() {
        
        @Override
        public void forEachDeviceClassInAreaOfInterest(AreaOfInterestDeviceClassApplicationsOper oper) {
            // NOP
        }
        @Override
        public List<CapacityRequirementItem> getCapacityRequirementItems() {
            // Collections.emptyList is immutable, so callers adding to the returned list get
            // UnsupportedOperationException.
            return Collections.emptyList();
        }
        @Override
        public double getAreaOfInterestTrafficShare() {
            return 0.0d;
        }
        @Override
        public Set<WlanAdapterInfo> getAdapters() {
            return Collections.emptySet();
        }
        @Override
        public double getTotalNumberOfDevices() {
            return 0.0d;
        }
        @Override
        public CapacityRequirement getRequirement() {
            return null;
        }
        @Override
        public final boolean isEmpty() {
            return true;
        }
        
    };

    void forEachDeviceClassInAreaOfInterest(AreaOfInterestDeviceClassApplicationsOper operation);

    List<CapacityRequirementItem> getCapacityRequirementItems();

    double getAreaOfInterestTrafficShare();

    Set<WlanAdapterInfo> getAdapters();

    double getTotalNumberOfDevices();

    CapacityRequirement getRequirement();

    boolean isEmpty();

    /**
     * Operation applied to each device class in the area of interest
     */
    public interface AreaOfInterestDeviceClassApplicationsOper {
        /**
         * The second argument is the traffic share for this area, and the map gives traffic per
         * access category.
         */
        void perform(CapacityRequirementItem capacityRequirementItem, double mapApplicationsConfigursTrafficShare,
                Map<IEEE80211eAccessCategory, Double> acTrafficRequirementsInMgbps);
    }
}
