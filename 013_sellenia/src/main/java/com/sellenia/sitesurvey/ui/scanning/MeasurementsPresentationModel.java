/*
 * Holds a copy of measurements ordered by access point channel and exposes their signal strength
 * and noise as ratios within a fixed power range, for display. Both iterators walk the same sorted
 * list, so the nth signal value and the nth noise value belong to the same measurement.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MeasurementsPresentationModel {

    private final List<Measurement> measurements;

    /**
     * Fixed range passed to Power.toRatio for every reading; no method changes it.
     */
    private double minPower = -100d;
    private double maxPower = -20d;

    public MeasurementsPresentationModel(List<Measurement> measurements) {
        // Sorting a copy leaves the caller's list untouched, and Collections.sort is stable, so
        // measurements on the same channel keep their incoming order.
        this.measurements = new ArrayList(measurements);
        Collections.sort(this.measurements, new Comparator<Measurement>() {
            @Override
            public int compare(Measurement m1, Measurement m2) {
                return m1.getAccessPointMeasurement().getChannel().compareTo(
                        m2.getAccessPointMeasurement().getChannel());
            }
        });
    }

    public Iterator<Double> signalStrengthAsRatioIterator() {
        // Computed eagerly into a new list, so the returned iterator covers every measurement and
        // its position matches the sorted order.
        List<Double> result = new ArrayList(measurements.size());
        for (Measurement measurement : measurements) {
            StationMeasurement stationMeasurement =
                    measurement.getStationMeasurement();
            result.add(powerToRatio(stationMeasurement.getSignalStrength()));
        }
        return result.iterator();
    }

    public Iterator<Double> noiseAsRatioIterator() {
        List<Double> result = new ArrayList(measurements.size());
        for (Measurement measurement : measurements) {
            StationMeasurement stationMeasurement =
                    measurement.getStationMeasurement();
            result.add(powerToRatio(stationMeasurement.getNoise()));
        }
        return result.iterator();
    }

    private double powerToRatio(Power power) {
        return power.toRatio(minPower, maxPower);
    }

}
