/*
 * Immutable pairing of a scan Measurement with the long timestamp it was taken at; the signal
 * chart compares that timestamp against the current time to position bars.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.sitesurvey.model.survey.scanning.Measurement;

public class BestMeasurement {
    private final Measurement measurement;
    private final long timestamp;

    public BestMeasurement(Measurement m, long t) {
        this.measurement = m;
        this.timestamp = t;
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
