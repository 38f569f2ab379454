/*
 * A capacity requirement: a number of devices of one device class that all follow one usage
 * profile. The applications come straight from the usage profile, so items built on the same
 * profile report the same list.
 */
package com.sellenia.visualization.capacity.imp;

import com.sellenia.visualization.capacity.Application;
import com.sellenia.visualization.capacity.CapacityRequirementItem;
import com.sellenia.visualization.capacity.CapacityUsageProfile;
import com.sellenia.visualization.capacity.DeviceClassType;

import java.util.List;

public class CapacityRequirementItemImp implements CapacityRequirementItem {

    private final CapacityUsageProfile usageProfile;
    private final DeviceClassType type;
    private final int instanceCount;

    public CapacityRequirementItemImp(CapacityUsageProfile usageProfile, DeviceClassType type, int instanceCount) {
        this.usageProfile = usageProfile;
        this.type = type;
        this.instanceCount = instanceCount;
    }

    @Override
    public DeviceClassType getType() {
        return type;
    }

    @Override
    public int getInstanceCount() {
        return instanceCount;
    }

    @Override
    public CapacityUsageProfile getUserDefinedUsageProfile() {
        return usageProfile;
    }

    @Override
    public List<Application> getApplications() {
        // Asks the profile on each call; a null profile fails here with a NullPointerException
        // rather than at construction.
        return usageProfile.getApplications();
    }

    /**
     * Items hold no state that changes, so the copy shares profile and device class.
     */
    @Override
    public CapacityRequirementItem copy() {
        // All fields are final, so a changed count or profile needs a new item rather than an
        // edited copy.
        return new CapacityRequirementItemImp(usageProfile, type, instanceCount);
    }

    @Override
    public String toString() {
        return "CapacityRequirementItemImp [type=" + type + ", instanceCount=" + instanceCount + ", usageProfile="
                + usageProfile + "]";
    }
}
