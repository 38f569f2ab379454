/*
 * A time-ordered list of BLE measurements over the list it is given. It hands out read-only
 * iterators and offers counting and order-sensitive comparison.
 */
package com.sellenia.sitesurvey.model.ble.survey.scanning;

import com.domainlanguage.time.TimePoint;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultBleMeasurementList implements BleMeasurementList {

    private final List<BleMeasurement> measurements;

    public DefaultBleMeasurementList(List<BleMeasurement> measurements) {
        // The list is kept as given and not copied.
        this.measurements = measurements;
    }

    @Override
    public Iterator<BleMeasurement> measurements() {
        // The iterator goes through a read-only view, so calling `remove` on it throws
        // `UnsupportedOperationException`.
        return Collections.unmodifiableList(measurements).iterator();
    }

    @Override
    public Iterator<BleMeasurement> iterator() {
        return measurements();
    }

    @Override
    public int size() {
        return measurements.size();
    }

    @Override
    public int countMeasurementsSince(TimePoint time) {
        // Strictly after: a measurement stamped exactly at `time` is not counted.
        return (int) measurements.stream().filter(m -> m.getTimestamp().isAfter(time)).count();
    }

    @Override
    public boolean containsSameMeasurements(BleMeasurementList list) {
        if (list == this) {
            return true;
        }
        Iterator<BleMeasurement> iter1 = measurements();
        Iterator<BleMeasurement> iter2 = list.measurements();
        // Both lists are walked in step, and the first unequal pair ends the comparison.
        while (iter1.hasNext() && iter2.hasNext()) {
            if (!iter1.next().equals(iter2.next())) {
                return false;
            }
        }
        // The lengths must match as well. For `[a, b]` against `[a]`, the loop stops with `b` left
        // over, so the result is false.
        return !iter1.hasNext() && !iter2.hasNext();
    }

    @Override
    public String toString() {
        return measurements.toString();
    }
}
