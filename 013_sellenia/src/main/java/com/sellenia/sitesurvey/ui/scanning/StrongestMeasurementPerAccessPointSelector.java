/*
 * Keeps, for each access point measurement, the measurement with the strongest signal, ignoring
 * measurements not taken on the access point's own channel. Results accumulate in a HashMap across
 * add calls and come back in no defined order, so callers sort them.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Accepts only the strongest measurement per access point
 */
public class StrongestMeasurementPerAccessPointSelector implements MeasurementSelector {

    private final Map<AccessPointMeasurement, Measurement> measurementsByApm;

    public StrongestMeasurementPerAccessPointSelector() {
        this.measurementsByApm = new HashMap();
    }

    @Override
    public void addAll(Iterator<Measurement> measurements) {
        for (Measurement measurement : Elements.of(measurements)) {
            add(measurement);
        }
    }

    @Override
    public void add(Measurement measurement) {
        // Off-channel readings are dropped before any comparison, so they can never displace an
        // on-channel one.
        if (!measurement.isMeasuredOnAccessPointChannel()) {
            return;
        }
        // A new measurement replaces the stored one only when hasGreaterSignalStrength is true
        // against it; otherwise the earlier one stays, so on equal strength the first seen wins.
        if (containsStrongerMeasurement(measurement)) {
            return;
        }
        measurementsByApm.put(measurement.getAccessPointMeasurement(), measurement);
    }

    @Override
    public Iterator<Measurement> selectedMeasurementIterator()  {
        // Iterates over the map's values, one per access point measurement key.
        return measurementsByApm.values().iterator();
    }

    /**
     * False when nothing is stored yet for that access point, so the first on-channel measurement
     * is always kept.
     */
    private boolean containsStrongerMeasurement(Measurement measurement) {
        Measurement old = measurementsByApm.get(measurement.getAccessPointMeasurement());
        if (old == null) {
            return false;
        }
        StationMeasurement measurementStation = measurement.getStationMeasurement();
        StationMeasurement oldStation = old.getStationMeasurement();
        return !measurementStation.hasGreaterSignalStrength(oldStation);
    }
}
