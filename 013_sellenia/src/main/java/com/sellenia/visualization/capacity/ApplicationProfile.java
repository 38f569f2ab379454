package com.sellenia.visualization.capacity;

import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Set;

/**
 * Traffic of one kind of application, as the capacity estimation takes it.
 */
public interface ApplicationProfile {

    String getName();

    IEEE80211eAccessCategory getAccessCategory();

    Set<ApplicationProtocol> getProtocols();

    /**
     * @return the bit rate of both directions together, in Mbit/s
     */
    double getTotalBitrateMbps();

    /**
     * @return how many applications of this kind one device runs
     */
    int getNumberOfApplications();

    /**
     * @return whether this is 802.11 management traffic rather than a user's application
     */
    boolean is80211ManagementApplication();

    /**
     * @return whether this is background traffic added by the estimation rather than a user's application
     */
    boolean isBackgroundApplication();
}
