/*
 * Pairs what a BLE device announced with what the adapter read of one advertisement. The time of
 * the pair is the reading's timestamp. Strength comparisons are delegated to the station
 * measurement, and same-source checks to the device measurement. Equality and hashing cover both
 * parts.
 */
package com.sellenia.sitesurvey.model.ble.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.ble.address.BdAddress;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericMeasurement;

import java.util.Objects;

public class DefaultBleMeasurement implements BleMeasurement {

    private final BleDeviceMeasurement deviceMeasurement;
    private final BleStationMeasurement stationMeasurement;

    public DefaultBleMeasurement(BleDeviceMeasurement deviceMeasurement, BleStationMeasurement stationMeasurement) {
        this.deviceMeasurement = deviceMeasurement;
        this.stationMeasurement = stationMeasurement;
    }

    @Override
    public BleDeviceMeasurement getAccessPointMeasurement() {
        return deviceMeasurement;
    }

    @Override
    public BleStationMeasurement getStationMeasurement() {
        return stationMeasurement;
    }

    @Override
    public TimePoint getTimestamp() {
        // The device measurement carries no reading time, so ordering uses the station
        // measurement's timestamp only.
        return stationMeasurement.getTimestamp();
    }

    @Override
    public boolean isFromSameSourceAs(BleDeviceMeasurement apMeasurement) {
        // Uses the device measurement's `equals`, which covers address, freeze time and
        // advertising bytes. A frozen and an unfrozen measurement of the same device are different
        // sources.
        return deviceMeasurement.equals(apMeasurement);
    }

    /** A null argument counts as weaker. */
    @Override
    public boolean isStrongerThan(GenericMeasurement<BdAddress, BleDeviceMeasurement, BleStationMeasurement> other) {
        if (other == null) {
            return true;
        }
        // Delegates to the strict comparison, so two readings of equal strength are not stronger
        // than each other.
        return stationMeasurement.hasGreaterSignalStrength(other.getStationMeasurement());
    }

    @Override
    public boolean isAfter(GenericMeasurement<BdAddress, BleDeviceMeasurement, BleStationMeasurement> measurement) {
        // Strictly later; equal timestamps give false here and in `isBefore`.
        return getTimestamp().isAfter(measurement.getTimestamp());
    }

    @Override
    public boolean isBefore(GenericMeasurement<BdAddress, BleDeviceMeasurement, BleStationMeasurement> measurement) {
        return getTimestamp().isBefore(measurement.getTimestamp());
    }

    @Override
    public int hashCode() {
        // Uses the same two parts as `equals`, so equal measurements hash alike.
        return Objects.hash(deviceMeasurement, stationMeasurement);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DefaultBleMeasurement other = (DefaultBleMeasurement) obj;
        return Objects.equals(deviceMeasurement, other.deviceMeasurement) && Objects.equals(stationMeasurement, other.stationMeasurement);
    }

    @Override
    public String toString() {
        return deviceMeasurement + ": " + stationMeasurement;
    }
}
