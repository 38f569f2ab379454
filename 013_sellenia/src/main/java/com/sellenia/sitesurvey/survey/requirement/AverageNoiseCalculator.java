/*
 * Computes the mean noise in dBm over the given scan measurements whose access point measurement
 * is on the requested primary channel, skipping station measurements with unknown noise.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.math.series.Average;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.visualization.requirements.NoiseCalculator;

import java.util.List;

public class AverageNoiseCalculator implements NoiseCalculator
{
    private final List<Measurement> measurements;

    public AverageNoiseCalculator( List<Measurement> measurements )
    {
        this.measurements = measurements;
    }

    public double calculateNoiseForChannel( int primaryChannel )
    {
        Average average = new Average();
        // The list is scanned in full on every call, so the cost grows with the number of
        // measurements, and changes to the shared list show up in later calls.
        for (Measurement measurement : measurements) {
            if (measurement.getAccessPointMeasurement().getChannel().getPrimaryNumber() != primaryChannel) {
                continue;
            }
            if (measurement.getStationMeasurement().getNoise().isKnown()) {
                average.update(measurement.getStationMeasurement().getNoise().dBmValue());
            }
        }
        return average.getAverage();
    }
}
