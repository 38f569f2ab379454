package com.sellenia.x;

import com.sellenia.visualization.administration.CapacityRequirementDividerImp;
import com.sellenia.visualization.capacity.CapacityRequirement;
import com.sellenia.visualization.capacity.CapacityRequirementDivider;
import com.sellenia.visualization.capacity.CapacityRequirementItem;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Map;

/**
 * Hands each device class of a capacity requirement on to an area-of-interest operation, with the
 * divider's share of the traffic that falls inside the area of interest.
 */
public class DeviceClassInAreaOfInterestOper implements CapacityRequirement.DeviceClassApplicationsOper {

	private final CapacityRequirementDividerImp divider;
	private final CapacityRequirementDivider.AreaOfInterestDeviceClassApplicationsOper oper;

	public DeviceClassInAreaOfInterestOper(CapacityRequirementDividerImp divider,
			CapacityRequirementDivider.AreaOfInterestDeviceClassApplicationsOper oper) {
		this.divider = divider;
		this.oper = oper;
	}

	@Override
	public void perform(CapacityRequirementItem capacityRequirement, int deviceCount,
			Map<IEEE80211eAccessCategory, Double> acTrafficRequirementsInMgps) {
		oper.perform(capacityRequirement, divider.areaOfInterestTrafficShare, acTrafficRequirementsInMgps);
	}
}
