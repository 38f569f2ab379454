/*
 * Contract for the capacity settings form fields. SSID count and non-HT rate are set and read per
 * frequency band, while RTS/CTS, the client limit and BSS coloring are global. Counts are set as
 * ints but read back as strings.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;

public interface NetworkCapacitySettingFieldsProcessor {
    void setNumberOfSSIDs(int numberOfSSIDs, FrequencyBand band);
    String getNumberOfSSIDs(FrequencyBand band);
    void setRTSCTSEnabled(boolean rtsctsEnabled);
    boolean getRTSCTSEnabled();
    void setRate(IEEE80211NonHTRate rate, FrequencyBand band);
    IEEE80211NonHTRate getRate(FrequencyBand band);
    void setMaxAssociatedClientsAmount(int maxAssociatedClientsAmount);
    String getMaxAssociatedClientsAmount();
    boolean getBSSColoringEnabled();
    void setBSSColoringEnabled(boolean enabled);
}
