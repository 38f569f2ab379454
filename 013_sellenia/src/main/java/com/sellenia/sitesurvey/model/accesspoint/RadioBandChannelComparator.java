package com.sellenia.sitesurvey.model.accesspoint;

import java.util.Comparator;

/**
 * Orders radios Wi-Fi before Bluetooth, then by frequency band (2.4 GHz first), then by channel.
 */
public class RadioBandChannelComparator implements Comparator<Radio> {

    @Override
    public int compare(Radio first, Radio second) {
        int result = Boolean.compare(first.isBluetooth(), second.isBluetooth());
        if (result == 0) {
            result = first.getFrequencyBand().compareTo(second.getFrequencyBand());
        }
        if (result == 0 && first.isWlanRadio() && second.isWlanRadio()) {
            result = ((WifiRadio) first).getChannel().compareTo(((WifiRadio) second).getChannel());
        }
        return result;
    }
}
