/*
 * Holds the channels permitted per WLAN band plus a channel bonding flag. The constructor groups
 * the given channels by band into sorted lists; limitAllowedChannels replaces one band's list
 * exactly as given, unsorted; lookups give an empty list for unknown bands; and the multi-band
 * query merges bands through a set, which drops duplicates and order.
 */
package com.sellenia.engine;

import com.sellenia.planning.facade.FrequencyPolicy;
import com.sellenia.visualization.WLAN_BAND;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChannelFrequencyPolicy implements FrequencyPolicy {

    private Hashtable allowedChannels;

    private boolean channelBondingEnabled = true;

    public ChannelFrequencyPolicy(ChannelInfo[] channels) {
        allowedChannels = new Hashtable();

        for (int i = 0; i < channels.length; i++) {
            List channelsInBand = (List) allowedChannels.get(channels[i].getBand());
            if (channelsInBand == null) {
                channelsInBand = new LinkedList();
                allowedChannels.put(channels[i].getBand(), channelsInBand);
            }
            // Duplicate channel numbers in a band are kept; each list is sorted once all channels
            // have been grouped.
            channelsInBand.add(Integer.valueOf(channels[i].getChannel()));
        }

        for (Iterator it = allowedChannels.keySet().iterator(); it.hasNext();) {
            WLAN_BAND band = (WLAN_BAND) it.next();
            Collections.sort((List) allowedChannels.get(band));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void limitAllowedChannels(WLAN_BAND wifiband, int[] channels) {
        List channelsInBand = new ArrayList();
        for (int i = 0; i < channels.length; i++) {
            channelsInBand.add(Integer.valueOf(channels[i]));
        }
        // Replaces the band's list rather than intersecting it, so channels not allowed before can
        // be added.
        allowedChannels.put(wifiband, channelsInBand);
    }

    /**
     * {@inheritDoc}
     */
    public List getAllowedChannelsInBand(WLAN_BAND wifiband) {
        if (allowedChannels.containsKey(wifiband)) {
            // The stored list itself is returned, so a caller that changes it changes this
            // policy's state.
            return (List) allowedChannels.get(wifiband);
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isUtilize80211NChannelBonding() {
        return channelBondingEnabled;
    }

    /**
     * {@inheritDoc}
     */
    public void setUtilize80211NChannelBonding(boolean enabled) {
        channelBondingEnabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    public List getAllowedChannelsInBands(boolean b, boolean a) {
        HashSet channels = new HashSet();
        // The b flag covers both the B and G bands; for example B {1,6} and G {6,11} yield 1, 6
        // and 11 in no fixed order.
        if (b) {
            channels.addAll(getAllowedChannelsInBand(WLAN_BAND.B));
            channels.addAll(getAllowedChannelsInBand(WLAN_BAND.G));
        }
        if (a) {
            channels.addAll(getAllowedChannelsInBand(WLAN_BAND.A));
        }
        return new ArrayList(channels);
    }
}
