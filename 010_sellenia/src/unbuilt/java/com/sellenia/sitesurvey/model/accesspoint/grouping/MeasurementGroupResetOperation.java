/*
 * Regroups all measured radios and then restores the caller's selection. run records the MACs in
 * the selection, lets VirtualAccessPointBindingsFixer rebuild bindings with the current grouping
 * logic, then puts into the selection every owner whose radios include one of those MACs and
 * removes the rest.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.wifi.MACAddress;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeasurementGroupResetOperation implements Runnable {

    private final AccessPointsGroup myAccessPointsGroup;

    private final GroupingLogicFactory groupingLogicFactory;
    
    private final CompositeAccessPointRepository apRepo;
    
    
    public MeasurementGroupResetOperation(GroupingLogicFactory groupingLogicFactory, CompositeAccessPointRepository apRepo, AccessPointsGroup myAccessPointsGroup) {
        this.groupingLogicFactory = groupingLogicFactory;
        this.apRepo = apRepo;
        this.myAccessPointsGroup = myAccessPointsGroup; 
    }
    
    
    
    public void run() {
        // Captured before fixing, because the fix may move measurements to different owners and
        // the old owners no longer describe the selection.
        List<MACAddress> oldMyMacs = myAccessPointsGroup.listMacAddresses();

        VirtualAccessPointBindingsFixer fixer = new VirtualAccessPointBindingsFixer(apRepo, groupingLogicFactory);
        fixer.fix();
        
        updateMySelectionWithMacs(oldMyMacs);
    }
    
    
    
    private void updateMySelectionWithMacs(List<MACAddress> macs) {
        // Owners are collected first because one owner can have several radios; deciding per radio
        // would let a non-matching radio remove an owner that another radio keeps.
        Set<Object> selectedOwners = new HashSet<Object>();
        for (DefaultRadio ap : Elements.of(apRepo.findAllMeasuredRadios())) {
            if (groupHasMembersInMacSet(ap, macs)) {
                selectedOwners.add(ap.getOwner());
            }
        }
        for (DefaultRadio ap : Elements.of(apRepo.findAllMeasuredRadios())) {
            boolean shouldBeInSelection = selectedOwners.contains(ap.getOwner());
            if (shouldBeInSelection && !myAccessPointsGroup.contains(ap.getOwner())) {
                myAccessPointsGroup.add(ap.getOwner());
            }
            // Owners of radios absent from findAllMeasuredRadios are never touched here.
            if (!shouldBeInSelection && myAccessPointsGroup.contains(ap.getOwner())) {
                myAccessPointsGroup.remove(ap.getOwner());
            }
        }
    }



    /**
     * True when any measurement of the radio has a MAC from the old list; List.contains scans
     * linearly for each measurement.
     */
    private boolean groupHasMembersInMacSet(DefaultRadio group, List<MACAddress> oldMyMacs) {
        for (AccessPointMeasurement measurement : group.getMeasurements()) {
            MACAddress mac = measurement.getMac();
            if (oldMyMacs.contains(mac)) {
                return true;
            }
        }
        
        return false;
    }
}
