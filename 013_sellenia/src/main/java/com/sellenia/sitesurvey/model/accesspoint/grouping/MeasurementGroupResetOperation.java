/*
 * Re-runs measurement grouping over the repository while keeping the user's "my access point"
 * marking tied to MACs rather than to access point objects. run first snapshots every BSSID of
 * access points marked as mine, then lets VirtualAccessPointBindingsFixer rebuild the groups, and
 * finally marks each measured radio's owner as mine or not by whether any of its measurements
 * carries a saved MAC. The snapshot is taken before fix so it reflects the grouping as it was
 * before regrouping.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.wifi.MACAddress;

import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MeasurementGroupResetOperation implements Runnable {

    private final GroupingLogicFactory groupingLogicFactory;
    private final AccessPointRepository apRepo;

    public MeasurementGroupResetOperation(GroupingLogicFactory groupingLogicFactory, AccessPointRepository apRepo) {
        this.groupingLogicFactory = groupingLogicFactory;
        this.apRepo = apRepo;
    }

    @Override
    public void run() {
        // Collected into a set so the later lookups are by MAC value, independent of which access
        // point held the MAC.
        Set<MACAddress> oldMyMacs = apRepo.accessPoints()
                .filter(AccessPoint::isMyAccessPoint)
                .flatMap(AccessPoint::bssIdValues)
                .collect(Collectors.toSet());
        VirtualAccessPointBindingsFixer fixer = new VirtualAccessPointBindingsFixer(apRepo, groupingLogicFactory);
        fixer.fix();
        updateMySelectionWithMacs(oldMyMacs);
    }

    /**
     * The first pass sets the flag on owners of radios with a saved MAC, and the second pass
     * clears it on owners of all other radios; both passes scan the repository's measured radios.
     */
    private void updateMySelectionWithMacs(Set<MACAddress> macs) {
        apRepo.measuredWifiRadios().map(MeasuredWifiRadio.class::cast)
                .filter(groupHasMembersInMacSet(macs))
                .forEach(ap -> ap.getOwner().setMyAccessPoint(true));
        apRepo.measuredWifiRadios().map(MeasuredWifiRadio.class::cast)
                .filter(groupHasMembersInMacSet(macs).negate())
                .forEach(ap -> ap.getOwner().setMyAccessPoint(false));
    }

    /**
     * True when at least one measurement MAC is in the set; with an empty set it is false for
     * every radio, so every owner gets cleared.
     */
    private Predicate<MeasuredWifiRadio> groupHasMembersInMacSet(Set<MACAddress> oldMyMacs) {
        return (radio) -> radio.measurements()
                .map(AccessPointMeasurement::getMac)
                .anyMatch(mac -> oldMyMacs.contains(mac));
    }


    /**
     * Read by RadioCombinationResetOperation after run to learn which logics took part in the
     * regrouping.
     */
    public Set<GroupingLogic> getUsedGroupingLogics() {
        return groupingLogicFactory.getAllUsedLogics();
    }
}
