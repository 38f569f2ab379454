package com.sellenia.sitesurvey.project.reader;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;

import nu.xom.Element;

/**
 * Reads the widest channel a radio type or device profile supports from its "maxSupportedBandwidth"
 * attribute: a bandwidth name ("80MHz") or the width in MHz ("80").
 */
public class MaxSupportedBandwidthParser {

    /**
     * Without the attribute (or with a value that names no bandwidth), the widest channel of the band.
     */
    public static ChannelBandwidth parseMaxSupportedBandwidth(Element element, WlanBand band) {
        String value = element.getAttributeValue("maxSupportedBandwidth");
        if (value == null || value.isEmpty()) {
            return band.getMaximumChannelBandwidth();
        }
        return ChannelBandwidth.fromBandwidthName(value).orElseGet(() -> {
            try {
                ChannelBandwidth bandwidth = ChannelBandwidth.fromValue(Integer.parseInt(value.trim()));
                return bandwidth != ChannelBandwidth.UNKNOWN ? bandwidth : band.getMaximumChannelBandwidth();
            } catch (NumberFormatException e) {
                return band.getMaximumChannelBandwidth();
            }
        });
    }
}
