/*
 * Assembles a BleScanning step by step around a moving time cursor, currentTime. begin sets the
 * start time and the cursor, and the duration-based calls advance the cursor. A time-based
 * measurement either advances the cursor or, when it is earlier, is inserted into place, which
 * keeps the list time-ordered for the BleScanning constructor. build passes the closed interval
 * and the measurements to that constructor, which drops any measurement outside the interval.
 */
package com.sellenia.sitesurvey.model.ble.survey.scanning;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.ble.address.BdAddress;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurementBuilder;
import com.sellenia.sitesurvey.model.ble.UnknownBleAdapterInformation;
import com.sellenia.wifi.physics.Power;

import java.util.LinkedList;
import java.util.List;

/**
 * A minimal {@link BleScanning} builder.
 */
public class BleScanningBuilder {

    private TimePoint beginTime;
    private TimePoint endTime;
    /**
     * Cursor for the duration-based steps; it is null until begin is called, so a duration-based
     * call made before begin throws NullPointerException.
     */
    private TimePoint currentTime;
    /**
     * Kept in timestamp order by measureAtTime, but measure(BleMeasurement) appends without
     * checking, and out-of-order entries make build throw.
     */
    private List<BleMeasurement> measurements = new LinkedList<>();

    private BleAdapterInformation scanningUnit;

    public BleScanningBuilder() {
    }

    public BleScanningBuilder(TimePoint startTime) {
        begin(startTime, UnknownBleAdapterInformation.getInstance());
    }

    public BleScanningBuilder begin(TimePoint beginTime) {
        return begin(beginTime, UnknownBleAdapterInformation.getInstance());
    }


    public BleScanningBuilder begin(TimePoint beginTime, BleAdapterInformation scanningUnit) {
        this.beginTime = beginTime;
        updateCurrentTime(beginTime);

        this.scanningUnit = scanningUnit;
        return this;
    }

    /**
     * Ends relative to the cursor. For example, begin at t, then measureAfterDuration of 2 s, then
     * end of 3 s gives an end time of t+5 s.
     */
    public BleScanningBuilder end(Duration durationSinceLastEvent) {
        updateCurrentTime(durationSinceLastEvent);
        endTime = currentTime;
        return this;
    }

    public BleScanningBuilder end(TimePoint endTime) {
        updateCurrentTime(endTime);
        this.endTime = currentTime;
        return this;
    }

    /**
     * Begin and end must both be set before this call; the BleScanning constructor rejects a
     * reversed interval.
     */
    public BleScanning build() {
        return new BleScanning(createScanningInterval(), measurements.iterator(), scanningUnit);
    }

    private TimeInterval createScanningInterval() {
        return TimeInterval.closed(beginTime, endTime);
    }

    public BleScanningBuilder measureAfterDuration(Duration durationSinceLastEvent, double signalStrength, BdAddress accessPointMacAddress) {
        updateCurrentTime(durationSinceLastEvent);
        measure(createMeasurement(currentTime, signalStrength, accessPointMacAddress));
        return this;
    }

    public BleScanningBuilder measureAtTime(TimePoint measurementTime, double signalStrength, byte[] macAddress, byte addrType) {
        return measure(measurementTime, signalStrength, new BdAddress(macAddress, addrType));
    }

    public BleScanningBuilder measure(TimePoint measurementTime, double signalStrength, BdAddress macAddress) {
        BleMeasurement measurement = createMeasurement(measurementTime, signalStrength, macAddress);
        return measureAtTime(measurement, measurementTime);
    }

    /**
     * Returns the first index whose timestamp is not earlier than the new time, so a new
     * measurement goes before existing ones that share its time. For example, times 1, 3 and 5
     * with a new time of 3 give index 1.
     */
    private int findInsertIndex(TimePoint measurementTime) {
        for (int i = 0; i < measurements.size(); i++) {
            BleMeasurement measurement = measurements.get(i);
            if (!measurementTime.isAfter(measurement.getTimestamp())) {
                return i;
            }
        }
        return measurements.size();
    }

    /**
     * Stamps the measurement with the current cursor time without moving the cursor.
     */
    public BleScanningBuilder measure(double signalStrength, BleDeviceMeasurement accessPointMeasurement) {
        BleStationMeasurement stationMeasurement = new BleStationMeasurement(currentTime, Power.dBm(signalStrength));
        measure(new DefaultBleMeasurement(accessPointMeasurement, stationMeasurement));
        return this;
    }

    public BleScanningBuilder measure(BleMeasurement measurement) {
        measure(measurements.size(), measurement);
        return this;
    }

    private BleScanningBuilder measure(int index, BleMeasurement measurement) {
        measurements.add(index, measurement);
        return this;
    }

    private BleMeasurement createMeasurement(TimePoint measurementTime, double signalStrength, BdAddress accessPointMacAddress) {
        BleDeviceMeasurement accessPointMeasurement = BleDeviceMeasurementBuilder.create(accessPointMacAddress);
        BleStationMeasurement stationMeasurement = new BleStationMeasurement(measurementTime, Power.dBm(signalStrength));
        return new DefaultBleMeasurement(accessPointMeasurement, stationMeasurement);
    }

    private void updateCurrentTime(Duration durationSinceLastEvent) {
        updateCurrentTime(currentTime.plus(durationSinceLastEvent));
    }

    private void updateCurrentTime(TimePoint newCurrentTime) {
        this.currentTime = newCurrentTime;
    }

    /**
     * Both offsets are added to base. For example, base with 2 and 5 gives the interval base+2 s
     * to base+5 s, with no measurements and the unknown adapter.
     */
    public static BleScanning createEmptyScanning(TimePoint base, int beginAsSecondsAfterBase, int endAsSecondsAfterStart) {
        BleScanningBuilder builder = new BleScanningBuilder();
        builder.begin(base.plus(Duration.seconds(beginAsSecondsAfterBase)));
        builder.end(base.plus(Duration.seconds(endAsSecondsAfterStart)));
        return builder.build();
    }


    /**
     * A time earlier than the cursor is inserted at its sorted position and leaves the cursor
     * unchanged; any other time moves the cursor and is appended. For example, with the cursor at
     * 10, time 7 is inserted, while time 12 moves the cursor to 12.
     */
    public BleScanningBuilder measureAtTime(BleMeasurement measurement, TimePoint measurementTime) {
        if (measurementTime.isBefore(currentTime)) {
            int index = findInsertIndex(measurementTime);
            measure(index, measurement);
        } else {
            updateCurrentTime(measurementTime);
            measure(measurement);
        }
        return this;
    }
}
