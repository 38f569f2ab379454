/*
 * Gives the mean noise in dBm for one channel. It runs over a fixed list of survey measurements
 * and keeps only readings whose access point channel matches both the requested frequency band and
 * primary channel number, and whose station noise is known.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.math.series.Average;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.visualization.requirements.NoiseCalculator;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;

public class AverageNoiseCalculator implements NoiseCalculator {

    private final List<Measurement> measurements;

    public AverageNoiseCalculator(List<Measurement> measurements) {
        this.measurements = measurements;
    }

    @Override
    public double calculateNoiseForChannel(FrequencyBand band,
                                           int channel) {
        final Average average = new Average();
        for (Measurement measurement : measurements) {
            // Both band and primary number must match because the same channel number can occur in
            // more than one band; readings with unknown noise are left out so they do not pull the
            // mean.
            if (band.equals(measurement.getAccessPointMeasurement().getChannel().getFrequencyBand()) &&
                    measurement.getAccessPointMeasurement().getChannel().getPrimaryNumber() == channel &&
                    measurement.getStationMeasurement().getNoise().isKnown()) {
                average.update(measurement.getStationMeasurement().getNoise().dBmValue());
            }
        }
        return average.getAverage();
    }
}
