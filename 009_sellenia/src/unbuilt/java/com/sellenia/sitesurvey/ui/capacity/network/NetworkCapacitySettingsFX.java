/*
 * Plain mutable holder for one set of capacity settings, with a getter and setter per field. It
 * has no validation and no per-band values, unlike the field processor interface.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.wifi.phy.IEEE80211NonHTRate;

public class NetworkCapacitySettingsFX {
    /**
     * Every field starts at its Java default (false, 0, or a null rate) until it is set.
     */
    private boolean rtsctsEnabled;
    private int numberOfSSIDs;
    /**
     * Nothing here rejects null, so getRate returns null when no rate has been set.
     */
    private IEEE80211NonHTRate rate;
    private int maxAssociatedClientsAmount;
    private boolean bssColoringEnabled;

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

    public boolean isBSSColoringEnabled() {
        return bssColoringEnabled;
    }

    public void setBSSColoringEnabled(boolean bssColoringEnabled) {
        this.bssColoringEnabled = bssColoringEnabled;
    }
}
