package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericMeasurement;
import com.sellenia.wifi.MACAddress;

/**
 * One sighting of a Wi-Fi access point by the scanning station.
 */
public interface Measurement extends GenericMeasurement<MACAddress, AccessPointMeasurement, StationMeasurement> {

    boolean isMeasuredOnAccessPointChannel();
}
