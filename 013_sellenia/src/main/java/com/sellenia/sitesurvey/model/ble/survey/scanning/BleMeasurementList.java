package com.sellenia.sitesurvey.model.ble.survey.scanning;

import com.domainlanguage.time.TimePoint;

import java.util.Iterator;

/**
 * The measurements of one BLE scanning, in time order.
 */
public interface BleMeasurementList extends Iterable<BleMeasurement> {

    Iterator<BleMeasurement> measurements();

    int size();

    int countMeasurementsSince(TimePoint time);

    /** Order-sensitive comparison of the measurements. */
    boolean containsSameMeasurements(BleMeasurementList list);
}
