/*
 * Averages the station noise readings of the measurements whose access point is on a requested
 * channel.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.survey.physics.Power;
import com.sellenia.visualization.requirements.NoiseCalculator;

import java.util.ArrayList;
import java.util.List;

public class AverageNoiseCalculator implements NoiseCalculator {

  private final List<Measurement> measurements;

  public AverageNoiseCalculator(List<Measurement> measurements) {
    this.measurements = measurements;
  }

  @Override
  public double calculateNoiseForChannel(int channel) {
    final List<Power> noises = new ArrayList<Power>();
    for (Measurement each : measurements) {
      if (each.getAccessPointMeasurement().getChannel().getNumber() != channel) {
        continue;
      }
      // Unknown noise readings are skipped so they neither count toward the size nor add to the
      // sum.
      if (!each.getStationMeasurement().getNoise().isKnown()) {
        continue;
      }
      noises.add(each.getStationMeasurement().getNoise());
    }
    if (noises.isEmpty()) {
      // NaN signals that the channel has no usable noise reading.
      return Double.NaN;
    } else {
      return (sum(noises) / noises.size());
    }
  }

  private double sum(List<Power> noises) {
    double result = 0.0d;
    for (Power each : noises) {
      // This is a mean of dBm values, not of linear power, so readings of -90 and -80 average to
      // -85 dBm.
      result = result + each.dBmValue();
    }
    return result;
  }

}
