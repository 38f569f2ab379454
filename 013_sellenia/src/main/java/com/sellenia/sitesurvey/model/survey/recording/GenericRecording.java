/*
 * Contract for a recording of tracks keyed by scanning unit, giving per-unit scannings,
 * measurements and access point measurements, plus lookups by time. The scanning and measurement
 * iterators are defaults built on the stream methods, so implementations supply only scannings and
 * measurements.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanning;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanningUnit;
import com.sellenia.sitesurvey.model.survey.route.PositionedMeasurement;

import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

public interface GenericRecording<TRACK_TYPE extends GenericTrack, SCANNING_TYPE extends GenericScanning, SCANNING_UNIT_TYPE extends GenericScanningUnit, MEASUREMENT_TYPE, APM_TYPE> {

    Iterator<TRACK_TYPE> trackIterator();
    
    int getMeasurementCount();

    int getMeasurementCount(SCANNING_UNIT_TYPE scanningUnit);

    /**
     * Each call opens a new stream from scannings, so callers that count by draining this iterator
     * make a full pass every time.
     */
    default Iterator<SCANNING_TYPE> scanningIterator(SCANNING_UNIT_TYPE scanningUnit) {
        return scannings(scanningUnit).iterator();
    }
    
    Stream<SCANNING_TYPE> scannings(SCANNING_UNIT_TYPE scanningUnit);

    default Iterator<MEASUREMENT_TYPE> measurementIterator(SCANNING_UNIT_TYPE scanningUnit) {
        return measurements(scanningUnit).iterator();
    }
    
    Stream<MEASUREMENT_TYPE> measurements(SCANNING_UNIT_TYPE scanningUnit);

    Iterator<PositionedMeasurement<MEASUREMENT_TYPE>> positionedMeasurementIterator(SCANNING_UNIT_TYPE scanningUnit);

    Iterator<SCANNING_UNIT_TYPE> passiveScanningUnitIterator();

    int getScanningCount();

    SCANNING_TYPE nearestScanning(TimePoint timePoint, SCANNING_UNIT_TYPE scanningUnit);

    SCANNING_TYPE nearestEnabledScanning(TimePoint timePoint, SCANNING_UNIT_TYPE scanningUnit);
    
    void replaceAccessPointMeasurements(Map<APM_TYPE, APM_TYPE> originalToReplacement);

    Iterator<APM_TYPE> findAccessPointMeasurements(SCANNING_UNIT_TYPE scanningUnit);

    Iterator<APM_TYPE> listAllAccessPointMeasurements();
    
    void removeTrack(SCANNING_UNIT_TYPE scanningUnit);

    int getScanningCount(SCANNING_UNIT_TYPE scanningUnit);

}
