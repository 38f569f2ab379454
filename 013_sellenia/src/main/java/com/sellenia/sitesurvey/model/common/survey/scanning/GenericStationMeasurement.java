package com.sellenia.sitesurvey.model.common.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.wifi.physics.Power;

/**
 * What the scanning station saw of a device at one moment (Wi-Fi or BLE).
 */
public interface GenericStationMeasurement {

    TimePoint getTimestamp();

    Power getSignalStrength();

    boolean hasGreaterSignalStrength(GenericStationMeasurement stationMeasurement);
}
