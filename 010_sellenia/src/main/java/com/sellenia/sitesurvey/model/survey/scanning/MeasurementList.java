/*
 * Declares a read view of an ordered measurement sequence: iteration, size, counting after a time,
 * element-wise comparison, a List view and filtering by a Specification.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.specification.Specification;

import java.util.Iterator;
import java.util.List;

public interface MeasurementList extends Iterable<Measurement> {

    Iterator<Measurement> measurements();

    int size();

    int countMeasurementsSince(TimePoint time);

    boolean containsSameMeasurements(MeasurementList list);

    List<Measurement> asList();

    MeasurementList listMatchingMeasurements(
        Specification<Measurement> specification);

}
