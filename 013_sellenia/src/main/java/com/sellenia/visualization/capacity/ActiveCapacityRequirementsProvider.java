/*
 * Read-side view of active capacity requirements that extends the configuration contract. Callers
 * look up a CapacityRequirementDivider by map, by coverage area (UUID or long id) or by slot, and
 * query adapters, client access categories, the airtime limit and the context ids of a map.
 */
package com.sellenia.visualization.capacity;

import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Set;
import java.util.UUID;

public interface ActiveCapacityRequirementsProvider  extends ActiveCapacityRequirementsConfiguration {

    /** Use with caution 
     * @deprecated */
    @Deprecated
    CapacityRequirementDivider getActiveRequirementForMap(UUID mapId);
    CapacityRequirementDivider getActiveRequirementForCoverageArea(UUID areaId);
    CapacityRequirementDivider getActiveRequirementForCoverageArea(long areaId);
    CapacityRequirementDivider getActiveRequirementForSlot(int slot);

    Set<WlanAdapterInfo> getAdapters();
    Set<IEEE80211eAccessCategory> getActiveClientDeviceACSet();
    double getActiveAirtimeLimit();

    Set<UUID> getContextIdsForMap(UUID mapId);
    Set<WlanAdapterInfo> getActiveRequirementAdaptersForSlot(int slot);
    
}
