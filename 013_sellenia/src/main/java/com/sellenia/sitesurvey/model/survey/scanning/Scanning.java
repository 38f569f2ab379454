/*
 * Represents one scan over a closed time interval, holding its measurements and the unit that took
 * them. Measurements coming from an iterator pass through createMeasurementList, which drops those
 * outside the interval and rejects input that goes back in time; createFromUnsortedMeasurements
 * sorts them first, so that check cannot fail. The other constructors delegate to the
 * MeasurementList constructor, which validates the interval. Queries give the distinct
 * access-point measurements heard on their own channel, the strongest signal, the midpoint of the
 * interval and comparisons with other intervals and times.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanning;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class Scanning implements GenericScanning {

    private static final Logger LOG = Logger.getLogger(Scanning.class);

    public static Scanning createFromUnsortedMeasurements(TimeInterval timeInterval, Iterator<Measurement> measurements) {
        // Uses the unknown scanning unit as the default.
        return createFromUnsortedMeasurements(timeInterval, measurements, UnknownScanningUnit.getInstance());
    }

    public static Scanning createFromUnsortedMeasurements(TimeInterval timeInterval, Iterator<Measurement> measurements, ScanningUnit scanningUnit) {
        List<Measurement> measurementList = new ArrayList<Measurement>();
        CollectionUtils.addAll(measurementList, measurements);
        // Sorts by timestamp so the ordering check that follows passes; Collections.sort is
        // stable, so measurements with equal timestamps keep their input order.
        Collections.sort(measurementList, new Comparator<Measurement>() {
            public int compare(Measurement o1, Measurement o2) {
                return o1.getTimestamp().compareTo(o2.getTimestamp());
            }
        });
        return new Scanning(timeInterval, measurementList.iterator(), scanningUnit);
    }

    private final TimeInterval interval;
    private final MeasurementList measurementList;

    /**
     * The iterator must already be in time order; otherwise construction throws
     * IllegalArgumentException.
     */
    public Scanning(TimeInterval interval, Iterator<Measurement> measurementIterator) {
        this(interval, measurementIterator, UnknownScanningUnit.getInstance());
    }

    public Scanning(TimeInterval interval) {
        this(interval, getEmptyMeasurementIterator());
    }

    public Scanning(TimeInterval interval, Iterator<Measurement> measurementIterator, ScanningUnit scanningUnit) {
        this(interval, new DefaultMeasurementList(createMeasurementList(interval, measurementIterator)), scanningUnit);
    }

    /**
     * Only a start after the end is rejected, so a zero-length interval is accepted. A list passed
     * here is used as given, without the interval filter or the order check.
     */
    public Scanning(TimeInterval interval, MeasurementList measurementList, ScanningUnit scanningUnit) {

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

    private static Iterator<Measurement> getEmptyMeasurementIterator() {
        return EmptyIterator.getInstance();
    }

    private final ScanningUnit scanningUnit;

    public MeasurementList getMeasurements() {
        return measurementList;
    }

    public Iterator<Measurement> measurements() {
        return measurementList.measurements();
    }

    public Iterator<AccessPointMeasurement> accessPointMeasurements() {

        // A HashSet keeps each access-point measurement once, by its equals, even when many
        // measurements repeat it; the iteration order of the result is unspecified.
        final Set<AccessPointMeasurement> accessPointMeasurements = new HashSet<AccessPointMeasurement>();

        Iterator<Measurement> iter = measurements();
        while (iter.hasNext()) {
            Measurement measurement = iter.next();
            // Measurements heard on a channel other than the access point's own are left out.
            if (measurement.isMeasuredOnAccessPointChannel()) {
                accessPointMeasurements.add(measurement.getAccessPointMeasurement());
            }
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

    public boolean endsBefore(Scanning scanning) {
        // Compares this whole interval with the end point of the other scanning's interval.
        return getTimeInterval().isBefore(scanning.getTimeInterval().end());
    }

    public boolean endsBefore(TimePoint timePoint) {
        return getTimeInterval().isBefore(timePoint);
    }

    public boolean isCoveredBy(TimeInterval interval) {
        // With no upper limit, coverage depends only on the start: this scanning counts as covered
        // when its start is not before the given interval.
        if (!interval.hasUpperLimit()) {
            return !this.interval.start().isBefore(interval);
        }
        return interval.covers(this.interval);
    }

    public TimeInterval getTimeInterval() {
        return interval;
    }

    public ScanningUnit getScanningUnit() {
        return scanningUnit;
    }

    public boolean hasKnownCard() {
        // A unit counts as known when it does not equal the unknown-unit singleton.
        return !UnknownScanningUnit.getInstance().equals(getScanningUnit());
    }

    public int countMeasurementsSince(TimePoint time) {
        return measurementList.countMeasurementsSince(time);
    }

    public TimePoint timePointInMiddle() {
        long start = interval.start().asJavaUtilDate().getTime();
        long end = interval.end().asJavaUtilDate().getTime();
        // Halves the difference instead of adding start and end, which keeps the sum from
        // overflowing; integer division truncates, so start 0 ms and end 1001 ms give 500 ms.
        return TimePoint.from(start + (end - start) / 2);
    }

    public Power getMaxSignalStrength() {

        // -1000 dBm is a starting value for the search; a measurement replaces the current maximum
        // only when it is above it.
        Power max = Power.dBm(-1000);

        Iterator<Measurement> measurementIter = measurements();
        while (measurementIter.hasNext()) {
            Measurement measurement = measurementIter.next();
            if (measurement.getStationMeasurement().getSignalStrength().isAbove(max)) {
                max = measurement.getStationMeasurement().getSignalStrength();
            }
        }

        // If the value still equals the starting value, either there were no measurements or none
        // was above it, and the unknown power is returned.
        if (max.equals(Power.dBm(-1000))) {
            return UnknownPower.getInstance();
        }

        return max;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals whatever containsSameMeasurements treats as
        // the same, but every Scanning falls into the same hash bucket.
        return 101;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        final Scanning that = (Scanning) obj;
        // Equality uses the interval and the measurement contents; the scanning unit is not
        // compared.
        return that.interval.equals(this.interval) &&
                that.measurementList.containsSameMeasurements(this.measurementList);
    }

    @Override
    public String toString() {
        return "Scanning<" + interval + ">";
    }

    private static List<Measurement> createMeasurementList(TimeInterval interval, Iterator<Measurement> measurementIterator) {

        final List<Measurement> measurements = new ArrayList<Measurement>();
        // The first element is handled outside the loop so that there is a previous measurement
        // for the order check.
        if (measurementIterator.hasNext()) {
            Measurement previous = measurementIterator.next();
            if (interval.includes(previous.getTimestamp())) {
                measurements.add(previous);
            } else if (LOG.isDebugEnabled()) {
                logDroppedMeasurement(interval, previous);
            }
            while (measurementIterator.hasNext()) {
                final Measurement current = measurementIterator.next();
                // Ordering is checked against every earlier measurement, including ones dropped
                // for being outside the interval; for example, timestamps 10 followed by 5 throw
                // even if 10 was dropped.
                if (previous.isAfter(current)) {
                    throw new IllegalArgumentException(String.format("measurements not sorted by time, current: %s, previous: %s", current.getTimestamp(), previous.getTimestamp()));
                }
                if (interval.includes(current.getTimestamp())) {
                    measurements.add(current);
                } else if (LOG.isDebugEnabled()) {
                    logDroppedMeasurement(interval, current);
                }
                // previous moves forward even when current was dropped, so the order check always
                // compares neighbours in the input.
                previous = current;
            }
        }
        return measurements;
    }

    private static void logDroppedMeasurement(TimeInterval interval, Measurement previous) {
        LOG.debug("measurement " + previous + " is not within " + interval);
    }

    public Iterator<Measurement> measurementsIterator() {
        // Same as measurements().
        return measurements();
    }

}
