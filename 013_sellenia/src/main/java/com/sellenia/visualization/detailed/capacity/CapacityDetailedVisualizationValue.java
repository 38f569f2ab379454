/*
 * Detailed per-point capacity data for a slot. It exposes the active requirements, the access
 * point selected for the slot and its chosen radio pssids, device association info and association
 * limits. It also gives the highest client access category, total airtime for each radio pssid and
 * an optional 2.4 GHz band steering configuration.
 */
package com.sellenia.visualization.detailed.capacity;

import com.sellenia.visualization.capacity.ActiveCapacityRequirementsProvider;
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.visualization.capacity.MaximumAccessPointRadioAssociationLimits;
import com.sellenia.visualization.capacity.roaming.info.UIDeviceAssocationInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public interface CapacityDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {
    boolean hasValue();

    int getSlotID();
    ActiveCapacityRequirementsProvider getActiveCapacityRequirementsProvider();
    /**
     * Empty when no access point is selected for the slot. The result can then be passed as apId
     * to getSelectedRadioPssidsForAPId.
     */
    Optional<UUID> getSlotSelectedAPId();
    Set<UUID> getSelectedRadioPssidsForAPId(UUID apId);
    UIDeviceAssocationInfoModel getUIDeviceAssocationInfoModel();
    MaximumAccessPointRadioAssociationLimits getMaximumAccessPointRadioAssociationLimits();
    Optional<IEEE80211eAccessCategory> getHighestClientAC();
    double getTotalAirtimePercentage(UUID radioPssid);
    Optional<BandSteeringConfiguration> getBandSteeringTwoPointFourGHzConfiguration();
}
