/*
 * Counts each pushed measurement by incrementing the first slot of an array supplied by the
 * caller, who reads the total after mapping. It also prints the radio, position and signal of each
 * push to standard error.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.physics.Power;

/**
 * Counts and prints the measurements pushed to it.
 */
class CountingRadioMeasurementSink implements RadioMeasurementSink {
    final long[] holder;
    final MeasurementMapperOperation operation;

    CountingRadioMeasurementSink(MeasurementMapperOperation operation, long[] holder) {
        this.operation = operation;
        this.holder = holder;
    }

    @Override
    public void push(WifiRadio accessPoint, Position position, Power signal, ScanningUnit scanningUnit) {
        // A one-element array lets the count survive past the sink, so the caller can read it once
        // map returns.
        holder[0] = holder[0] + 1;
        System.err.println("radio:" + accessPoint + " at " + position + " signal:" + signal);
    }

}
