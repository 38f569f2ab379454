/*
 * Wraps a java.util.List of measurements as a MeasurementList, hands out read-only views and
 * builds filtered copies. Iteration, asList and the inherited comparison methods all read the same
 * wrapped list, so they all follow that list's own order.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.commons.specification.Specification;
import com.sellenia.commons.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultMeasurementList extends AbstractMeasurementList {

    public static MeasurementList empty() {
        List<Measurement> empty = Collections.emptyList();
        return new DefaultMeasurementList(empty);
    }

    private final List<Measurement> measurements;

    public DefaultMeasurementList(List<Measurement> measurements) {
        // The list is stored as given, not copied, so later changes made by the caller show
        // through this object.
        this.measurements = measurements;
    }

    @Override
    public Iterator<Measurement> measurements() {
        // Iterating the read-only view makes remove() on the iterator throw
        // UnsupportedOperationException instead of altering the list.
        return asList().iterator();
    }

    @Override
    public int size() {
        return measurements.size();
    }

    @Override
    public List<Measurement> asList() {
        return Collections.unmodifiableList(measurements);
    }

    @Override
    public MeasurementList listMatchingMeasurements(Specification<Measurement> specification) {
        List<Measurement> resultMeasurements = new ArrayList<Measurement>();
        for (Measurement each : measurements) {
            if (specification.matches(each)) {
                resultMeasurements.add(each);
            }
        }
        // The result keeps the original order; a specification matching nothing gives an empty
        // list, not null.
        return new DefaultMeasurementList(resultMeasurements);
    }

    @Override
    public int hashCode() {
        return measurements.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a
        // DefaultMeasurementList, even with the same elements.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        DefaultMeasurementList that = (DefaultMeasurementList) obj;
        return that.measurements.equals(this.measurements);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        StringUtils.join(measurements.toArray(), ", ", sb);
        sb.append("]");
        return sb.toString();
    }
}
