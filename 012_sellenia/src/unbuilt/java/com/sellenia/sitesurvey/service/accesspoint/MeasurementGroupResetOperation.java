/*
 * Resets the service's bindings while keeping the "my" group pointing at the same radios. The
 * group's MAC addresses are read first, then resetBindings runs, and then every owner that has a
 * measured radio with one of those MACs is put in the group. Owners of measured radios without
 * such a MAC are taken out. The group is fetched once, in the constructor, and that same object is
 * changed.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.DefaultAccessPoint;
import com.sellenia.wifi.MACAddress;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeasurementGroupResetOperation implements Runnable {
    
    private final AccessPointService accessPointService;
    private final AccessPointsGroup myAccessPointsGroup;

    public MeasurementGroupResetOperation(AccessPointService accessPointService) {
        this.accessPointService = accessPointService;
        this.myAccessPointsGroup = this.accessPointService.getMyAccessPointsGroup();
    }

    @Override
    public void run() {
        // Read before resetBindings so that the group as it stood before the reset decides the new
        // membership.
        List<MACAddress> oldMyMacs = this.myAccessPointsGroup.listMacAddresses();
        
        this.accessPointService.resetBindings();
        
        updateMySelectionWithMacs(oldMyMacs);
    }

    private void updateMySelectionWithMacs(List<MACAddress> macs) {
        // First pass: every owner that has at least one radio measured on an old MAC. For example,
        // if old MAC A is now measured on a radio owned by O2, O2 is collected even if it was not
        // in the group.
        Set<Object> selectedOwners = new HashSet<>();
        for (DefaultAccessPoint ap : Elements
                .of(accessPointService.getCompositeAccessPointRepository()
                        .findAllMeasuredRadios())) {
            if (groupHasMembersInMacSet(ap, macs))
                selectedOwners.add(ap.getOwner());
        }
        
        // Second pass, over the same radios: owners are added or removed only where membership
        // differs, so the group is brought in line with selectedOwners.
        for (DefaultAccessPoint ap : Elements
                .of(accessPointService.getCompositeAccessPointRepository()
                        .findAllMeasuredRadios())) {
            
            boolean shouldBeInSelection = selectedOwners.contains(ap.getOwner());
            
            if (shouldBeInSelection && !this.myAccessPointsGroup.contains(ap.getOwner()))
                this.myAccessPointsGroup.add(ap.getOwner());
            
            if (!shouldBeInSelection && this.myAccessPointsGroup.contains(ap.getOwner()))
                this.myAccessPointsGroup.remove(ap.getOwner());
        }
    }

    /**
     * True as soon as any measurement of the radio has a MAC in the list; false for a radio
     * without measurements.
     */
    private boolean groupHasMembersInMacSet(DefaultAccessPoint group,
            List<MACAddress> oldMyMacs) {
        for (AccessPointMeasurement measurement : group.getMeasurements()) {
            MACAddress mac = measurement.getMac();
            if (oldMyMacs.contains(mac))
                return true;
        }
        return false;
    }
}
