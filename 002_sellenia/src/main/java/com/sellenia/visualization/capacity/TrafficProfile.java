/*
 * Holds a mix of applications, each a count of instances of one application profile, and turns the
 * profiles' bit rates and packet sizes into packet rates. Callers add every application first and
 * then call initialize, which gives each entry its share of the running instance total that
 * addApplication keeps.
 */
package com.sellenia.visualization.capacity;

import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.ArrayList;
import java.util.List;

public class TrafficProfile {
    /**
     * One shared empty profile; because its list is mutable, anything added to it is seen by every
     * user of NONE.
     */
    public static final TrafficProfile NONE = new TrafficProfile();

    private final List<Application> applications = new ArrayList<>();
    private int totalNumberOfInstances = 0;

    public List<Application> getApplications() {
        return applications;
    }

    public void addApplication(int numberOfInstances, ApplicationProfile profile) {
        applications.add(new Application(numberOfInstances, profile));
        totalNumberOfInstances += numberOfInstances;
    }

    public void initialize() {
        for (Application each : applications) {
            // Three instances out of a total of 12 give a share of 0.25, and the cast keeps
            // integer division from truncating this to 0. Entries added later get no share until
            // initialize runs again, and if every entry has zero instances, 0.0 / 0 yields NaN
            // rather than an exception.
            double instanceShare = ((double)each.numberOfInstances)/totalNumberOfInstances;
            each.instanceShareOfProfile = instanceShare;
        }
    }

    public int getTotalNumberOfInstances() {
        return totalNumberOfInstances;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (Application each: applications) {
            buffer.append(each.toString());
            buffer.append("\n\r");
        }
        return buffer.toString();

    }

    public static class Application {
        public final int numberOfInstances;
        public final ApplicationProfile profile;
        /**
         * Stays 0.0 until initialize runs.
         */
        public double instanceShareOfProfile;

        public Application(int numberOfInstances, ApplicationProfile profile) {
            this.numberOfInstances = numberOfInstances;
            this.profile = profile;
        }

        /**
         * Scales one instance's packet rate by the instance count, so 4 instances at 100 packets
         * per second give 400.
         */
        public double getPacketsPerSecond(int withPacketSize, double payloadEstimatedTransmissions) {
            return numberOfInstances * profile.getPacketsPerSecond(withPacketSize, payloadEstimatedTransmissions);
        }

        public double getTotalDatarate(){
            return numberOfInstances * profile.bitRateMbps;
        }

        @Override
        public String toString() {
            return "" + numberOfInstances + " " +profile.toString();
        }
    }

    public static class ApplicationProfile {
        public final String name;
        public final int packetSizeBytes;
        public final double bitRateMbps;
        public final IEEE80211eAccessCategory accessCategory;

        public ApplicationProfile(String name, int packetSizeBytes, double bitRateMbps, IEEE80211eAccessCategory accessCategory) {
            this.name = name;
            this.packetSizeBytes = packetSizeBytes;
            this.bitRateMbps = bitRateMbps;
            this.accessCategory = accessCategory;
        }

        @Override
        public String toString() {
            return name + " ["+packetSizeBytes+" byte packet with "+bitRateMbps+" Mbps, AC:"+accessCategory.name()+"]";
        }


        /**
         * Packets per second, multiplied by the estimated number of transmissions per payload packet.
         *
         * @param withPacketSize packet size to use instead of the profile's own, if > 0
         * @param payloadEstimatedTransmissions
         * @return
         */
        public double getPacketsPerSecond(int withPacketSize, double payloadEstimatedTransmissions) {
            int packetSize = packetSizeBytes;
            if(withPacketSize > 0) {
                packetSize = withPacketSize;
            }
            // Converts Mbps to bits per second and packets to bits. For example, 1 Mbps in
            // 1250-byte packets gives 1,000,000 / 10,000 = 100 packets per second, which becomes
            // 200 when each packet takes 2 transmissions.
            return 1_000_000 * payloadEstimatedTransmissions * bitRateMbps / (packetSize * 8);
        }

        /**
         * Uses the profile's own size with no transmission factor, so it equals
         * getPacketsPerSecond(0, 1.0).
         */
        public double getPayloadPacketsPerSecond(){
            return 1_000_000 * bitRateMbps / (packetSizeBytes * 8);
        }
    }
}
