/*
 * Implements counting, comparison and iteration for MeasurementList using only the subclass's
 * measurements() iterator, so a subclass supplies that iterator and the list-specific operations.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimePoint;

import java.util.Iterator;

public abstract class AbstractMeasurementList implements MeasurementList {

    @Override
    public int countMeasurementsSince(TimePoint time) {
        int counter = 0;

        Iterator<Measurement> iter = measurements();
        while (iter.hasNext()) {
            Measurement measurement = iter.next();
            // Strictly after: a measurement stamped exactly at time is not counted.
            if (measurement.getTimestamp().isAfter(time)) {
                counter++;
            }
        }

        return counter;
    }

    @Override
    public boolean containsSameMeasurements(MeasurementList list) {
        if (list == this) {
            return true;
        }

        Iterator<Measurement> iter1 = this.measurements();
        Iterator<Measurement> iter2 = list.measurements();
        while (iter1.hasNext() && iter2.hasNext()) {
            Measurement m1 = iter1.next();
            Measurement m2 = iter2.next();
            if (!m1.equals(m2)) {
                return false;
            }
        }
        // Both iterators must run out together; [a, b] against [a, b, c] matches twice, then the
        // leftover c gives false.
        return !iter1.hasNext() && !iter2.hasNext();
    }

    @Override
    public Iterator<Measurement> iterator() {
        return measurements();
    }


}
