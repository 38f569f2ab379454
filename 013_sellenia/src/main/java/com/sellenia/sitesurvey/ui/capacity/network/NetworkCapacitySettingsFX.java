/*
 * Mutable holder for one frequency band's capacity settings as edited in the JavaFX dialog. The
 * dialog controllers pass instances around in a map keyed by frequency band. The map travels from
 * reading the form to updating the configurator.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.Optional;

public class NetworkCapacitySettingsFX {
    private boolean rtsctsEnabled;
    private int numberOfSSIDs;
    private IEEE80211NonHTRate rate;
    /**
     * Holds null, not an empty Optional, until its setter is called, so any reader must expect
     * null before then.
     */
    private Optional<BandSteeringConfiguration> bandSteeringConfiguration;
    /**
     * Like the other primitive fields, this is 0 until it is explicitly set.
     */
    private int maxAssociatedClientsAmount;

    public int getMaxAssociatedClientsAmount() {
        return maxAssociatedClientsAmount;
    }

    public void setMaxAssociatedClientsAmount(int maxAssociatedClientsAmount) {
        this.maxAssociatedClientsAmount = maxAssociatedClientsAmount;
    }

    public boolean isRtsctsEnabled() {
        return rtsctsEnabled;
    }

    public void setRtsctsEnabled(boolean rtsctsEnabled) {
        this.rtsctsEnabled = rtsctsEnabled;
    }

    public int getNumberOfSSIDs() {
        return numberOfSSIDs;
    }

    public void setNumberOfSSIDs(int numberOfSSIDs) {
        this.numberOfSSIDs = numberOfSSIDs;
    }

    public IEEE80211NonHTRate getRate() {
        return rate;
    }

    public void setRate(IEEE80211NonHTRate rate) {
        this.rate = rate;
    }

    public Optional<BandSteeringConfiguration> getBandSteeringConfiguration() {
        return bandSteeringConfiguration;
    }

    public void setBandSteeringConfiguration(Optional<BandSteeringConfiguration> bandSteeringConfiguration) {
        this.bandSteeringConfiguration = bandSteeringConfiguration;
    }
}
