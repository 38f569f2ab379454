/*
 * Groups applications by WLAN adapter and keeps three tallies next to the lists: instances per
 * adapter, instances per adapter and access category, and an overall total. Each add and remove
 * method updates the relevant list and all the tallies together, so Application counts must change
 * only through these methods to stay consistent. forEachAdapter and forAdapter pass a callback one
 * adapter's application list and tallies, the adapter count and the total. NONE is a plain shared
 * instance; EMPTY ignores all changes and reports nothing.
 */
package com.sellenia.visualization.capacity;

import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficProfile {

    /**
     * Its methods are not overridden, so anything added to it is kept and seen by every user of
     * NONE.
     */
    public final static TrafficProfile NONE = new TrafficProfile();

    /**
     * Every public instance method is overridden, so its maps stay empty whatever callers do.
     */
    public static final TrafficProfile EMPTY =  new TrafficProfile() {
        
        @Override
        public List<Application> getApplications() {
            return Collections.emptyList();
        }
        
        @Override
        public List<Application> getApplicationsBy(ApplicationProfile profile, WlanAdapterInfo wlanAdapterInfo) {
            return Collections.emptyList();
        }
        
        @Override
        public void addApplication(int numberOfInstances, WlanAdapterInfo wlanAdapterInfo, ApplicationProfile profile) {}
        
        @Override
        public void addInstancesToExisingApplication(Application application, int numberOfNewInstances) {}
        
        @Override
        public void removeApplication(Application app) {}
        
        @Override
        public void removeInstancesFromExistingApplication(Application application, int numberOfRemovedInstances) {}
        
        @Override
        public int getTotalNumberOfInstances() {
            return 0;
        }
        
        @Override
        public String toString() {
            return "Empty";
        }

        @Override
        public void forEachAdapter(final AdapterApplicationsOper oper) {}

        @Override
        public void forAdapter(final WlanAdapterInfo wlanAdapterInfo, final AdapterApplicationsOper oper) {}

    };
    
    /**
     * Entries are created lazily by getApplicationsFor, even from a read such as
     * getApplicationsBy, and a list left empty by removeApplication keeps its key.
     */
    private final Map<WlanAdapterInfo, List<Application>> applicationsPerAdapter = new HashMap<>();
    private final Map<WlanAdapterInfo, Integer> numberOfInstancesPerAdapter = new HashMap<>();
    /**
     * Per adapter, instance counts summed by access category. The add and remove methods write to it.
     */
    private final Map<WlanAdapterInfo, Map<IEEE80211eAccessCategory, Integer>> acInstanceCountMapPerAdapter = new HashMap<>();
    /**
     * Sum of all instance counts across adapters, kept by adjustNumberOfInstances.
     */
    private int totalNumberOfInstances = 0;

    public List<Application> getApplications() {
        return getApplicationsAllAdapters();
    }
    
    /**
     * Value may be negative. A missing entry starts at value. For example, an adapter at 5
     * adjusted by -2 becomes 3 and the total drops by 2. An entry reaching zero is kept, not
     * removed.
     */
    private void adjustNumberOfInstances(WlanAdapterInfo wlanAdapterInfo, int value) {
        Integer currentValue = numberOfInstancesPerAdapter.get(wlanAdapterInfo);
        if (currentValue != null) {
            currentValue += value;
        } else {
            currentValue = value;
        }
        numberOfInstancesPerAdapter.put(wlanAdapterInfo, currentValue);
        totalNumberOfInstances += value;
    }

    /**
     * A null profile matches every application on the adapter. Profiles are compared with
     * ApplicationProfile.equals.
     */
    public List<Application> getApplicationsBy(ApplicationProfile profile, WlanAdapterInfo wlanAdapterInfo) {
        List<Application> result = new ArrayList<>();
        for (Application app : getApplicationsFor(wlanAdapterInfo)) {
            if (profile == null || profile.equals(app.profile)) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * Always appends a new Application, even when an equal profile already exists on the adapter;
     * addInstancesToExisingApplication is the way to grow an existing one. The profile must be
     * non-null, since its access category is read.
     */
    public void addApplication(int numberOfInstances, WlanAdapterInfo wlanAdapterInfo, ApplicationProfile profile) {
        List<Application> applications = getApplicationsFor(wlanAdapterInfo);
        applications.add(new Application(numberOfInstances, wlanAdapterInfo, profile));
        adjustNumberOfInstances(wlanAdapterInfo, numberOfInstances);
        addApplicationAccessCategoryForAdapter(wlanAdapterInfo, profile.accessCategory, numberOfInstances);
    }

    /**
     * Serves both additions and removals: removals pass a negative count. Adding 4 and then -4
     * leaves that category's entry at 0 rather than removing it.
     */
    private void addApplicationAccessCategoryForAdapter(WlanAdapterInfo wlanAdapterInfo, IEEE80211eAccessCategory accessCategory, int numberOfInstances){
        Map<IEEE80211eAccessCategory, Integer> mapForAdapter = acInstanceCountMapPerAdapter.get(wlanAdapterInfo);
        if (mapForAdapter == null) {
            mapForAdapter = new HashMap<>();
            acInstanceCountMapPerAdapter.put(wlanAdapterInfo, mapForAdapter);
        }
        Integer acCounter = mapForAdapter.get(accessCategory);
        if (acCounter == null) {
            acCounter = numberOfInstances;
        } else {
            acCounter += numberOfInstances;
        }
        mapForAdapter.put(accessCategory, acCounter);
    }

    public void addInstancesToExisingApplication(Application application, int numberOfNewInstances) {
        application.numberOfInstances += numberOfNewInstances;
        // The application must still carry the adapter it was added under, since its public
        // adapter field picks which tallies change.
        adjustNumberOfInstances(application.wlanAdapterInfo, numberOfNewInstances);
        addApplicationAccessCategoryForAdapter(application.getAdapter(), application.profile.accessCategory, numberOfNewInstances);
    }

    public void removeApplication(Application app) {
        // Tallies are reduced by the application's current count before it leaves the list; the
        // Application object itself is not changed.
        adjustNumberOfInstances(app.wlanAdapterInfo, -app.numberOfInstances);
        addApplicationAccessCategoryForAdapter(app.wlanAdapterInfo, app.profile.accessCategory, -app.numberOfInstances);
        List<Application> applications = getApplicationsFor(app.wlanAdapterInfo);
        // Application does not override equals, so this removes by identity.
        applications.remove(app);
    }

    public void removeInstancesFromExistingApplication(Application application, int numberOfRemovedInstances) {
        // The application stays in its list even if its count reaches zero.
        application.numberOfInstances -= numberOfRemovedInstances;
        adjustNumberOfInstances(application.wlanAdapterInfo,  -numberOfRemovedInstances);
        addApplicationAccessCategoryForAdapter(application.wlanAdapterInfo, application.profile.accessCategory, -numberOfRemovedInstances);
    }

    private List<Application> getApplicationsAllAdapters() {
        List<Application> all = new ArrayList<>();
        // Order follows HashMap iteration over adapters, not insertion order.
        for (List<Application> appList : applicationsPerAdapter.values()) {
            all.addAll(appList);
        }
        return all;
    }

    private List<Application> getApplicationsFor(WlanAdapterInfo wlanAdapterInfo) {
        List<Application> applications = applicationsPerAdapter.get(wlanAdapterInfo);
        if (applications == null) {
            applications = new ArrayList<>();
            applicationsPerAdapter.put(wlanAdapterInfo, applications);
        }
        return applications;
    }

    public int getTotalNumberOfInstances() {
        return totalNumberOfInstances;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (Application app : getApplications()) {
            buffer.append(app.toString());
            buffer.append("\n\r");
        }

        return buffer.toString();
    }

    public static class ApplicationProfile {
        public final String name;
        public final int packetSizeBytes;
        public final double bitRateMbps;
        public final IEEE80211eAccessCategory accessCategory;

        public ApplicationProfile(String name, int packetSizeBytes, double bitRateMbps,
                IEEE80211eAccessCategory accessCategory) {
            this.name = name;
            this.packetSizeBytes = packetSizeBytes;
            this.bitRateMbps = bitRateMbps;
            this.accessCategory = accessCategory;
        }

        @Override
        public String toString() {
            return name + " [" + packetSizeBytes + " byte packet with " + bitRateMbps + " Mbps, AC:"
                    + accessCategory.name() + "]";
        }

        /**
         * A positive withPacketSize replaces the profile's packet size. Bit rate in Mbps times
         * 1,000,000 gives bits per second, scaled by the estimated transmissions per payload and
         * divided by bits per packet. For example, 1 Mbps with 1250-byte packets gives 100 packets
         * per second, and 1.5 transmissions gives 150. A packet size of 0 gives a double division
         * by zero, so Infinity or NaN rather than an exception.
         */
        public double getPacketsPerSecond(int withPacketSize, double payloadEstimatedTransmissions) {
            int packetSize = packetSizeBytes;
            if (withPacketSize > 0) {
                packetSize = withPacketSize;
            }

            return 1_000_000 * payloadEstimatedTransmissions * bitRateMbps / (packetSize * 8);
        }

        /**
         * Same formula with the profile's packet size and one transmission per payload.
         */
        public double getPayloadPacketsPerSecond() {
            return 1_000_000 * bitRateMbps / (packetSizeBytes * 8);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ApplicationProfile)) {
                return false;
            }

            ApplicationProfile other = (ApplicationProfile)obj;

            // Bit rates must match exactly, since doubles are compared with ==.
            if (name.equals(other.name)
                    && packetSizeBytes == other.packetSizeBytes
                    && bitRateMbps == other.bitRateMbps
                    && accessCategory.equals(other.accessCategory)) {
                return true;
            }

            return false;
        }

    }

    public static class Application {
        /**
         * Public and mutable, but changing it directly bypasses the tallies kept in
         * TrafficProfile.
         */
        public int numberOfInstances;
        public final ApplicationProfile profile;
        public WlanAdapterInfo wlanAdapterInfo;

        public Application(int numberOfInstances, WlanAdapterInfo wlanAdapterInfo, ApplicationProfile profile) {
            super();
            this.numberOfInstances = numberOfInstances;
            this.wlanAdapterInfo = wlanAdapterInfo;
            this.profile = profile;
        }

        /**
         * Scales the per-instance rate by the instance count; 3 instances at 100 packets per
         * second give 300.
         */
        public double getPacketsPerSecond(int withPacketSize, double payloadEstimatedTransmissions) {
            return numberOfInstances * profile.getPacketsPerSecond(withPacketSize, payloadEstimatedTransmissions);
        }

        /**
         * Result is in Mbps: the instance count times the profile bit rate.
         */
        public double getTotalDatarate() {
            return numberOfInstances * profile.bitRateMbps;
        }

        public WlanAdapterInfo getAdapter() {
            return wlanAdapterInfo;
        }

        @Override
        public String toString() {
            return numberOfInstances + " adapter:" + getAdapter() + " " + profile.toString();
        }
    }

    public static interface AdapterApplicationsOper {
        void perform(WlanAdapterInfo adapter, List<Application> appList, int numberOfAdapters, int numberOfInstanceForAdapter, int totalNumberOfInstances, Map<IEEE80211eAccessCategory, Integer> acCounterMap);
    }


    public void forEachAdapter(final AdapterApplicationsOper oper) {
        // Counts every key, including adapters whose lists are empty, so it can exceed the number
        // of callback calls.
        final int numberOfAdapters = applicationsPerAdapter.size();

        for (final WlanAdapterInfo adapter : applicationsPerAdapter.keySet()) {
            final List<Application> appList = applicationsPerAdapter.get(adapter);
            final Integer numberOfInstanceForAdapter = numberOfInstancesPerAdapter.get(adapter);
            final Map<IEEE80211eAccessCategory, Integer> acCounterMap = acInstanceCountMapPerAdapter.get(adapter);
            // Adapters with an empty list or no instance entry are skipped.
            if (appList != null && !appList.isEmpty() && numberOfInstanceForAdapter != null) {
                oper.perform(adapter, appList, numberOfAdapters, numberOfInstanceForAdapter, totalNumberOfInstances, acCounterMap);
            }
        }
    }

    public void forAdapter(final WlanAdapterInfo wlanAdapterInfo, final AdapterApplicationsOper oper) {
        final int numberOfAdapters = applicationsPerAdapter.size();

        List<Application> applications = applicationsPerAdapter.get(wlanAdapterInfo);
        final Integer numberOfInstanceForAdapter = numberOfInstancesPerAdapter.get(wlanAdapterInfo);
        final Map<IEEE80211eAccessCategory, Integer> acCounterMap = acInstanceCountMapPerAdapter.get(wlanAdapterInfo);

        // Nothing is called for an adapter that was never used or whose applications were all
        // removed.
        if (applications != null && !applications.isEmpty() && numberOfInstanceForAdapter != null) {
            oper.perform(wlanAdapterInfo, applications, numberOfAdapters, numberOfInstanceForAdapter, totalNumberOfInstances, acCounterMap);
        }
    }
}
