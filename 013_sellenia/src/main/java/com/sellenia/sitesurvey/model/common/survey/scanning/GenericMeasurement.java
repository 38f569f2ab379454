package com.sellenia.sitesurvey.model.common.survey.scanning;

import com.domainlanguage.time.TimePoint;

/**
 * One sighting of a device by the scanning station: the device's announcement and the station's reading.
 */
public interface GenericMeasurement<ADDRESS_TYPE, APM_TYPE extends GenericDeviceMeasurement<ADDRESS_TYPE>, SM_TYPE extends GenericStationMeasurement> {

    APM_TYPE getAccessPointMeasurement();

    SM_TYPE getStationMeasurement();

    TimePoint getTimestamp();

    boolean isFromSameSourceAs(APM_TYPE apMeasurement);

    boolean isStrongerThan(GenericMeasurement<ADDRESS_TYPE, APM_TYPE, SM_TYPE> other);

    boolean isAfter(GenericMeasurement<ADDRESS_TYPE, APM_TYPE, SM_TYPE> measurement);

    boolean isBefore(GenericMeasurement<ADDRESS_TYPE, APM_TYPE, SM_TYPE> measurement);
}
