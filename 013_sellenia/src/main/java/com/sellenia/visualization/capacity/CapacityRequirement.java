/*
 * Mutable capacity requirement bound to a RequirementContext. It acts as a factory for usage
 * profiles and requirement items built from application profiles, device classes and device
 * counts. Callers walk it with forEach, can write its configuration as XML to a stream, and can
 * clear it with reset or duplicate it shallowly or deeply.
 */
package com.sellenia.visualization.capacity;

import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.context.RequirementContext;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CapacityRequirement {

    void setContext(RequirementContext context);
    RequirementContext getContext();
    
    List<CapacityRequirementItem> getCapacityRequirementItems();

    CapacityUsageProfile createCapacityUsageProfile(String displayName,
            List<ApplicationProfile> applicationProfile);
    CapacityUsageProfile createCapacityUsageProfile(String displayName,
            ApplicationProfile applicationProfile);

    CapacityRequirementItem createCapacityRequirementItem(CapacityUsageProfile capacityUsageProfile,
            DeviceClassType deviceClassType, int deviceCount);

    void forEach(DeviceClassApplicationsOper oper);
    
    /**
     * Callback for forEach, given each item with its device count and a map from access category
     * to traffic requirement.
     */
    public interface DeviceClassApplicationsOper {
        public void perform(CapacityRequirementItem capacityRequirement, int deviceCount, Map<IEEE80211eAccessCategory, Double> acTrafficRequirementsInMgps);    
    }

    Set<WlanAdapterInfo> getAdapters();

    void configToXML(PrintStream out);

    void reset();

    double getTotalNumberOfDevices();

    boolean isEmpty();
    
    Set<IEEE80211eAccessCategory> getAccessCategorySet();
    
    /**
     * The flag chooses between a deep copy and a shallow one.
     */
    CapacityRequirement copy(boolean deepCopy);
    
}
