/*
 * Represents one station's scan over a time interval, plus the card used. The iterator
 * constructors drop measurements outside the interval and reject input out of time order, while
 * the static factories sort first. Every constructor ends in the one taking a MeasurementList,
 * which validates the interval. Queries either read the interval or walk the measurement list, and
 * equality ignores the card.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.survey.physics.Power;
import com.sellenia.survey.physics.UnknownPower;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.UnknownCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The Scanning represents the record of signal strengths measured by a station during a
 * time interval. It is a collection of measurements sorted by time.
 * 
 */
public class Scanning {

    public static Scanning createFromUnsortedMeasurements(TimeInterval timeInterval, Iterator<Measurement> measurements) {
        return createFromUnsortedMeasurements(timeInterval, measurements, UnknownCard.INSTANCE);
    }
    
    public static Scanning createFromUnsortedMeasurements(TimeInterval timeInterval, Iterator<Measurement> measurements, Card card) {
        List<Measurement> measurementList = new ArrayList<Measurement>();
        // Drains the caller's iterator completely into the list.
        CollectionUtils.addAll(measurementList, measurements);
        // Sorting first means the constructor's order check always passes; Collections.sort is
        // stable, so equal timestamps keep their input order.
        Collections.sort(measurementList, new Comparator<Measurement>() {
            @Override
            public int compare(Measurement o1, Measurement o2) {
                return o1.getTimestamp().compareTo(o2.getTimestamp());
            }
        });
        return new Scanning(timeInterval, measurementList.iterator(), card);
    }
    
    public Scanning(TimeInterval interval, Iterator<Measurement> measurementIterator) {
        this(interval, measurementIterator, UnknownCard.INSTANCE);
    }
    
    public Scanning(TimeInterval interval) {
        this(interval, getEmptyMeasurementIterator());
    }
    
    public Scanning(TimeInterval interval, Iterator<Measurement> measurementIterator, Card card) {
        this(interval, new DefaultMeasurementList(createMeasurementList(interval, measurementIterator)), card);
    }
    
    public Scanning(TimeInterval interval, MeasurementList measurementList, Card card) {
        if (interval == null) {
            throw new IllegalArgumentException("interval == null");
        }
        if (interval.start() == null) {
            throw new IllegalArgumentException("interval.start() == null");
        }
        if (interval.end() == null) {
            throw new IllegalArgumentException("interval.end() == null");
        }
        // A start equal to the end passes, so a zero-length interval is allowed.
        if (interval.start().isAfter(interval.end())) {
            throw new IllegalArgumentException("interval.start() > interval.end()");
        }
        
        this.interval = interval;
        // This constructor stores the list as given, without filtering by interval or checking
        // order.
        this.measurementList = measurementList;
        this.card = card;
    }
    
    private static Iterator<Measurement> getEmptyMeasurementIterator() {
        return EmptyIterator.getInstance();
    }
    
    public MeasurementList getMeasurements() {
        return this.measurementList;
    }
    
    public Iterator<Measurement> measurements() {
        return measurementList.measurements();
    }
    
    public Iterator<AccessPointMeasurement> accessPointMeasurements() {
        // The HashSet keeps each access-point measurement once, according to its equals, and its
        // iteration order is not defined.
        Set<AccessPointMeasurement> accessPointMeasurements = new HashSet<AccessPointMeasurement>();
        
        Iterator<Measurement> iter = measurements();
        while (iter.hasNext()) {
            Measurement measurement = iter.next();
            // Measurements heard off the access point's own channel are left out.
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
        // Compares this interval only with the other scanning's start point.
        return this.getTimeIterval().isBefore(scanning.getTimeIterval().start());
    }

    public boolean endsBefore(TimePoint timePoint) {
        return this.getTimeIterval().isBefore(timePoint);
    }

    public boolean isCoveredBy(TimeInterval interval) {
        // With no upper limit only this scanning's start is tested; a bounded interval must cover
        // this whole interval.
        if (!interval.hasUpperLimit()) {
            return !this.interval.start().isBefore(interval);
        }

        return interval.covers(this.interval);
    }
    
    public TimeInterval getTimeIterval() {
        return interval;
    }
    
    public Card getCard() {
        return this.card;
    }
    
    /**
     * @return true if this scanning's card is something else than UnknownCard
     */
    public boolean hasKnownCard() {
        return !UnknownCard.INSTANCE.equals(this.getCard());
    }

    public int countMeasurementsSince(TimePoint time) {
        return measurementList.countMeasurementsSince(time);
    }

    public TimePoint timePointInMiddle() {
        long start = interval.start().asJavaUtilDate().getTime();
        long end = interval.end().asJavaUtilDate().getTime();
        // Works in milliseconds with truncating division; for example, start 1000 and end 3001
        // give 1000 + 2001/2 = 2000.
        return TimePoint.from(start + (end - start) / 2);
    }

    public Power getMaxSignalStrength() {
        // Since isAbove is strict, a reading must lie above -1000 dBm to be kept.
        Power max = Power.dBm(-1000.0);
        Iterator<Measurement> measurementIter = measurements();
        while (measurementIter.hasNext()) {
            Measurement measurement = measurementIter.next();
            if (measurement.getStationMeasurement().getSignalStrength().isAbove(max)) {
                max = measurement.getStationMeasurement().getSignalStrength();
            }
        }
        // Still at the starting value means no reading beat it, as with an empty scanning, so
        // UnknownPower is returned.
        if (max.equals(Power.dBm(-1000.0))) {
            return UnknownPower.INSTANCE; // not measured
        } else {
            return max;
        }
    }



    @Override
    public int hashCode() {
        // A constant keeps hashing consistent with equals, which compares measurements element by
        // element.
        return 101; // pick something prime
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        Scanning that = (Scanning) obj;
        // Two scannings with the same interval and measurements but different cards are equal.
        return that.interval.equals(this.interval)
           && that.measurementList.containsSameMeasurements(this.measurementList);
    }
    
    @Override
    public String toString() {
        return "Scanning<" + interval + ">";
    }
    
    private static List<Measurement> createMeasurementList(TimeInterval interval,
                    Iterator<Measurement> measurementIterator) {
        List<Measurement> measurements = new ArrayList<Measurement>();
        if (measurementIterator.hasNext()) {
            Measurement previous = measurementIterator.next();
            if (interval.includes(previous.getTimestamp())) {
                measurements.add(previous);
            }
            while (measurementIterator.hasNext()) {
                Measurement current = measurementIterator.next();
                // Only a strictly earlier timestamp fails: times 5, 5, 7 pass, while 5, 3 throws.
                if (previous.isAfter(current)) {
                    throw new IllegalArgumentException(String.format("measurements not sorted by time, current: %s, previous: %s",
                        current.getTimestamp(), previous.getTimestamp()));
                }
                if (interval.includes(current.getTimestamp())) {
                    measurements.add(current);
                }
                // Updated even for dropped measurements, so the order check covers the whole
                // input.
                previous = current;
            }
        }
        return measurements;
    }



    private final TimeInterval interval;

    /**
     * UnknownCard when the constructor used takes no card.
     */
    private final Card card;

    /**
     * When built from an iterator, it holds only in-interval measurements in non-decreasing time
     * order.
     */
    private final MeasurementList measurementList;

}
