package com.sellenia.planning.facade;

import com.sellenia.visualization.WLAN_BAND;

import java.util.List;

/**
 * The channels the planner may assign, per WLAN band, and whether 802.11n channel bonding is used.
 */
public interface FrequencyPolicy {

    /**
     * Replaces the allowed channels of the band with the given channel numbers.
     */
    void limitAllowedChannels(WLAN_BAND wifiband, int[] channels);

    /**
     * @return the allowed channel numbers (Integer) of the band, empty for a band with none.
     */
    List getAllowedChannelsInBand(WLAN_BAND wifiband);

    /**
     * @return the allowed channel numbers (Integer) of the 2.4 GHz bands (b) and/or the 5 GHz band (a).
     */
    List getAllowedChannelsInBands(boolean b, boolean a);

    boolean isUtilize80211NChannelBonding();

    void setUtilize80211NChannelBonding(boolean enabled);
}
