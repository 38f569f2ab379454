/*
 * Pairs a capacity requirement with the share of its traffic that falls in an area of interest.
 * The constructor rejects a null requirement and a non-finite share. Getters return both values
 * unchanged; only the device total is multiplied by the share. Per-device-class iteration is
 * handed to the wrapped requirement, through an operation object built from this divider and the
 * caller's callback.
 */
package com.sellenia.visualization.administration;

import com.sellenia.util.ParamUtil;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.CapacityRequirement;
import com.sellenia.visualization.capacity.CapacityRequirementDivider;
import com.sellenia.visualization.capacity.CapacityRequirementItem;
import com.sellenia.x.DeviceClassInAreaOfInterestOper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CapacityRequirementDividerImp implements CapacityRequirementDivider {

    private final CapacityRequirement requirement;
    /**
     * Only finiteness is checked, so a share of zero, a negative share or a share above one is
     * accepted and scales the device total the same way.
     */
    public final double areaOfInterestTrafficShare;
    
    public CapacityRequirementDividerImp(CapacityRequirement requirement, double areaOfInterestTrafficShare) {
        ParamUtil.checkParameterNotNull(requirement, "requirement");
        ParamUtil.checkParameterFinite(areaOfInterestTrafficShare, "areaOfInterestTrafficShare");
        this.requirement = requirement;
        this.areaOfInterestTrafficShare = areaOfInterestTrafficShare;
    }

    @Override
    public void forEachDeviceClassInAreaOfInterest(CapacityRequirementDivider.AreaOfInterestDeviceClassApplicationsOper oper) {
        requirement.forEach(new DeviceClassInAreaOfInterestOper(this, oper));
    }

    @Override
    public CapacityRequirement getRequirement() {
        return requirement;
    }

    public List<CapacityRequirementItem> getCapacityRequirementItems() {
        return requirement.getCapacityRequirementItems();
    }

    @Override
    public double getAreaOfInterestTrafficShare() {
        return areaOfInterestTrafficShare;
    }

    /**
     * Adds the adapter of each item's type to a hash set, so items that share an adapter give one
     * entry. An empty item list gives an empty set.
     */
    public Set<WlanAdapterInfo> getAdapters() {
        final HashSet<WlanAdapterInfo> result = new HashSet<>();
        for (final CapacityRequirementItem item : getCapacityRequirementItems()) {
            result.add(item.getType().getAdapter());
        }
        return result;
    }

    public double getTotalNumberOfDevices() {
        // Example: a requirement of 40 devices with a share of 0.25 gives 10.0. The result is a
        // double and need not be a whole number.
        return requirement.getTotalNumberOfDevices() * areaOfInterestTrafficShare;
    }

    @Override
    public boolean isEmpty() {
        return requirement == null || requirement.isEmpty();
    }

    @Override
    public String toString() {
        return "CapacityRequirementDividerImp ["
            + "requirement=" + requirement + ", "
            + "areaOfInterestTrafficShare="
            + areaOfInterestTrafficShare 
            + ", getTotalNumberOfDevices()=" + getTotalNumberOfDevices()
            + "]";
    }

}
