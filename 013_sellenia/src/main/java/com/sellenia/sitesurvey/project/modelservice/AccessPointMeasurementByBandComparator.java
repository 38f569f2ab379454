package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.FrequencyBand;

import java.util.Comparator;

/**
 * Orders access point measurements by the frequency band of their channel (2.4 GHz before
 * 5 GHz), then by channel.
 */
public class AccessPointMeasurementByBandComparator implements Comparator<AccessPointMeasurement> {

    @Override
    public int compare(AccessPointMeasurement first, AccessPointMeasurement second) {
        int result = FrequencyBand.forChannel(first.getChannel()).compareTo(FrequencyBand.forChannel(second.getChannel()));
        if (result == 0) {
            result = first.getChannel().compareTo(second.getChannel());
        }
        return result;
    }
}
