package com.sellenia.visualization.capacity;

import java.util.List;

/**
 * A number of devices of one class running the applications of one usage profile.
 */
public interface CapacityRequirementItem {

    DeviceClassType getType();

    int getInstanceCount();

    CapacityUsageProfile getUserDefinedUsageProfile();

    /**
     * @return the device class and usage profile of this item
     */
    default CapacityRequirementItemType getCapacityRequirementItemType() {
        return new CapacityRequirementItemType(getType(), getUserDefinedUsageProfile());
    }

    List<Application> getApplications();

    CapacityRequirementItem copy();
}
