/*
 * Holds one time-bounded batch of BLE measurements together with the adapter that took them. Every
 * construction path ends in the list constructor, which rejects a missing or reversed interval.
 * The iterator-based paths first run createMeasurementList, which requires timestamp order and
 * drops measurements outside the interval. createFromUnsortedMeasurements sorts first so that
 * arbitrary input meets that order. Queries then delegate either to the interval (containment,
 * ordering, midpoint) or to the measurement list (counts, iteration, equality).
 */
package com.sellenia.sitesurvey.model.ble.survey.scanning;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.UnknownBleAdapterInformation;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Represents a list of signal strength measurements performed in a consequtive time
 * interval.
 */
public class BleScanning implements GenericScanning {

    private final static Logger LOG = Logger.getLogger(BleScanning.class);

    private final TimeInterval interval;

    private final BleAdapterInformation scanningUnit;

    private final BleMeasurementList measurementList;

    /**
     * Falls back to the unknown adapter singleton, so hasKnownCard is false for the result.
     */
    public static BleScanning createFromUnsortedMeasurements(TimeInterval timeInterval, Iterator<BleMeasurement> measurements) {
        return createFromUnsortedMeasurements(timeInterval, measurements, UnknownBleAdapterInformation.getInstance());
    }

    public static BleScanning createFromUnsortedMeasurements(TimeInterval timeInterval, Iterator<BleMeasurement> measurements, BleAdapterInformation scanningUnit) {
        List<BleMeasurement> measurementList = new ArrayList<>();
        CollectionUtils.addAll(measurementList, measurements);
        // Sorting is required because the constructor throws on out-of-order input;
        // Collections.sort is stable, so measurements with equal timestamps keep their input
        // order.
        Collections.sort(measurementList, new Comparator<BleMeasurement>() {
            @Override
            public int compare(BleMeasurement o1, BleMeasurement o2) {
                return o1.getTimestamp().compareTo(o2.getTimestamp());
            }
        });
        return new BleScanning(timeInterval, measurementList.iterator(), scanningUnit);
    }

    public BleScanning(TimeInterval interval, Iterator<BleMeasurement> measurementIterator) {
        this(interval, measurementIterator, UnknownBleAdapterInformation.getInstance());
    }

    /**
     * Builds an empty scanning from the shared empty iterator, still subject to the interval
     * checks.
     */
    public BleScanning(TimeInterval interval) {
        this(interval, getEmptyMeasurementIterator());
    }

    public BleScanning(TimeInterval interval, Iterator<BleMeasurement> measurementIterator, BleAdapterInformation scanningUnit) {
        this(interval, new DefaultBleMeasurementList(createMeasurementList(interval, measurementIterator)), scanningUnit);
    }

    /**
     * Only the interval is validated: a zero-length interval (start equal to end) is accepted,
     * while a start after the end throws.
     */
    public BleScanning(TimeInterval interval, BleMeasurementList measurementList, BleAdapterInformation scanningUnit) {
        if (interval == null) {
            throw new IllegalArgumentException("interval == null");
        }
        if (interval.start() == null) {
            throw new IllegalArgumentException("interval.start() == null");
        }
        if (interval.end() == null) {
            throw new IllegalArgumentException("interval.end() == null");
        }
        if (interval.start().isAfter(interval.end())) {
            throw new IllegalArgumentException("interval.start() > interval.end()");
        }
        this.interval = interval;
        this.measurementList = measurementList;
        this.scanningUnit = scanningUnit;
    }

    private static Iterator<BleMeasurement> getEmptyMeasurementIterator() {
        return EmptyIterator.getInstance();
    }

    public BleMeasurementList getMeasurements() {
        return this.measurementList;
    }

    public Iterator<BleMeasurement> measurements() {
        return measurementList.measurements();
    }

    /**
     * Collects the device measurement of each measurement into a HashSet, so a device seen several
     * times appears once and the iteration order is unspecified.
     */
    public Iterator<BleDeviceMeasurement> accessPointMeasurements() {
        Set<BleDeviceMeasurement> accessPointMeasurements = new HashSet<>();
        Iterator<BleMeasurement> iter = measurements();
        while (iter.hasNext()) {
            BleMeasurement measurement = iter.next();
            accessPointMeasurements.add(measurement.getAccessPointMeasurement());
        }
        return accessPointMeasurements.iterator();
    }

    public int getMeasurementCount() {
        return measurementList.size();
    }

    public boolean includes(TimePoint timePoint) {
        return interval.includes(timePoint);
    }

    public boolean startsBefore(TimePoint timePoint) {
        return interval.start().isBefore(timePoint);
    }

    /**
     * Compares this interval with the other scanning's end point, not with its start.
     */
    public boolean endsBefore(BleScanning scanning) {
        return getTimeInterval().isBefore(scanning.getTimeInterval().end());
    }

    public boolean endsBefore(TimePoint timePoint) {
        return getTimeInterval().isBefore(timePoint);
    }

    /**
     * When the given interval has no upper limit, only this scanning's start is checked against
     * it; otherwise the whole interval must be covered.
     */
    public boolean isCoveredBy(TimeInterval interval) {
        if (!interval.hasUpperLimit()) {
            return !this.interval.start().isBefore(interval);
        }
        return interval.covers(this.interval);
    }

    @Override
    public TimeInterval getTimeInterval() {
        return interval;
    }

    @Override
    public BleAdapterInformation getScanningUnit() {
        return scanningUnit;
    }

    /**
     * Only the unknown singleton counts as unknown here; the isKnown flag of the scanning unit is
     * not consulted.
     */
    public boolean hasKnownCard() {
        return !UnknownBleAdapterInformation.getInstance()
                .equals(getScanningUnit());
    }

    public int countMeasurementsSince(TimePoint time) {
        return measurementList.countMeasurementsSince(time);
    }


    /**
     * Works in epoch milliseconds with integer division. For example, start 1000 and end 3001 give
     * 1000 + 2001 / 2 = 2000, which drops the odd millisecond.
     */
    public TimePoint timePointInMiddle() {
        long start = interval.start().asJavaUtilDate().getTime();
        long end = interval.end().asJavaUtilDate().getTime();
        return TimePoint.from(start + (end - start) / 2);
    }

    /**
     * Constant, so it can never disagree with equals however containsSameMeasurements compares
     * lists; every scanning falls into one hash bucket.
     */
    @Override
    public int hashCode() {
        return 101;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires exactly the same runtime class, and the scanning unit plays no part in
        // equality.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        final BleScanning that = (BleScanning) obj;
        return that.interval.equals(this.interval) && that.measurementList.containsSameMeasurements(this.measurementList);
    }

    @Override
    public String toString() {
        return "BleScanning<" + interval + ">";
    }

    /**
     * Keeps the measurements whose timestamp lies in the interval. For example, with interval
     * 10..20, timestamps 5, 12 and 25 keep only 12. Order is checked against the previous item
     * even when that item was dropped, so 12 followed by 11 throws.
     */
    private static List<BleMeasurement> createMeasurementList(TimeInterval interval, Iterator<BleMeasurement> measurementIterator) {
        List<BleMeasurement> measurements = new ArrayList<>();
        if (measurementIterator.hasNext()) {
            BleMeasurement previous = measurementIterator.next();
            if (interval.includes(previous.getTimestamp())) {
                measurements.add(previous);
            } else {
                // Guarded so that the message string is built only when debug logging is enabled.
                if (LOG.isDebugEnabled()) {
                    logDroppedMeasurement(interval, previous);
                }
            }
            while (measurementIterator.hasNext()) {
                BleMeasurement current = measurementIterator.next();
                if (previous.isAfter(current)) {
                    throw new IllegalArgumentException(String.format("measurements not sorted by time, current: %s, previous: %s", current.getTimestamp(), previous.getTimestamp()));
                }
                if (interval.includes(current.getTimestamp())) {
                    measurements.add(current);
                } else {
                    if (LOG.isDebugEnabled()) {
                        logDroppedMeasurement(interval, current);
                    }
                }
                previous = current;
            }
        }
        return measurements;
    }

    private static void logDroppedMeasurement(TimeInterval interval, BleMeasurement previous) {
        LOG.debug("measurement " + previous + " is not within " + interval);
    }

    /**
     * Delegates to measurements(), so both names return the same sequence.
     */
    public Iterator<BleMeasurement> measurementsIterator() {
        return measurements();
    }
}
