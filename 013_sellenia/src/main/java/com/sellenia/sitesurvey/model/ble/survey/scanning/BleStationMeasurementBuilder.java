/*
 * Collects the timestamp, signal and advertising bytes of a station measurement and passes them to
 * its three-argument constructor. The bytes default to an empty array.
 */
package com.sellenia.sitesurvey.model.ble.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.wifi.physics.Power;

public class BleStationMeasurementBuilder {

    private TimePoint timestamp;
    private Power signal;
    private byte[] bleAdTypeElementBytes = new byte[0];

    public BleStationMeasurementBuilder timestamp(TimePoint timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public BleStationMeasurementBuilder signal(Power signal) {
        this.signal = signal;
        return this;
    }

    public BleStationMeasurementBuilder bleAdTypeElementBytes(byte[] bleAdTypeElementBytes) {
        this.bleAdTypeElementBytes = bleAdTypeElementBytes;
        return this;
    }

    public BleStationMeasurement build() {
        // A timestamp or signal that was never set is passed as null; the constructor does not
        // check for it.
        return new BleStationMeasurement(timestamp, signal, bleAdTypeElementBytes);
    }
}
