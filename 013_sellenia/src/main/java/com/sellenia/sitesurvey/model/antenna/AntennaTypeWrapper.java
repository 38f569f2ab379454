/*
 * Wraps an antenna type, and the constructor scans its horizontal (azimuth) and elevation gain
 * lists once to cache their minimum and maximum dBi and the angular step between samples.
 * preprocessGains adds each gain value to a MinMaxCalculator the caller passes in. It tracks the
 * spacing between consecutive angles in a second calculator of its own. The name, alignment angles
 * and gain lists are read from the wrapped antenna on each call, while the min/max and step fields
 * stay fixed after construction.
 */
package com.sellenia.sitesurvey.model.antenna;

import com.sellenia.math.series.MinMaxCalculator;

import java.util.List;
import java.util.Optional;

/**
 * Preprocesses the AntennaType with gain information. Since the gains can be
 * defined at many different points at different angles, this class contains
 * some convenient logic how to extract the information.
 */
public class AntennaTypeWrapper implements com.sellenia.modelservice.AntennaType {

    private final long id;

    private final AntennaType antenna;

    /**
     * Holds the sample spacing in degrees, or empty when the spacing is uneven or no finite
     * spacing was found.
     */
    private final Optional<Double> azimuthAngleDeltaDegrees;

    private final Optional<Double> elevationAngleDeltaDegrees;

    private final double minAzimuthGainDBi;

    private final double maxAzimuthGainDBi;

    private final double minElevationGainDBi;

    private final double maxElevationGainDBi;

    public AntennaTypeWrapper(long id, AntennaType antenna) {
        this.id = id;
        this.antenna = antenna;
        MinMaxCalculator azimuthMinMaxGain = new MinMaxCalculator();
        MinMaxCalculator elevationMinMaxGain = new MinMaxCalculator();

        // Each call fills its own calculator as a side effect, so the min/max fields can only be
        // read after both calls return.
        azimuthAngleDeltaDegrees = preprocessGains(antenna.getHorizontalGains(), azimuthMinMaxGain);
        elevationAngleDeltaDegrees = preprocessGains(antenna.getElevationGains(), elevationMinMaxGain);

        minAzimuthGainDBi = azimuthMinMaxGain.getMinValue();
        maxAzimuthGainDBi = azimuthMinMaxGain.getMaxValue();
        minElevationGainDBi = elevationMinMaxGain.getMinValue();
        maxElevationGainDBi = elevationMinMaxGain.getMaxValue();
    }

    /**
     * Returns the common angle step between consecutive samples, with the wrap from the last angle
     * back to the first counted as one more step. It returns empty when the steps differ.
     */
    private static Optional<Double> preprocessGains(List<? extends com.sellenia.modelservice.Gain> gains,
            MinMaxCalculator minMaxGain) {
        MinMaxCalculator angleDeltaCalculator = new MinMaxCalculator();

        // A negative value marks that no previous angle exists, so the first sample adds no step.
        // A sample with a negative angle also suppresses the step that follows it.
        double prevAngle = -1.0;

        for (int i = 0; i < gains.size(); i++) {

            com.sellenia.modelservice.Gain g = gains.get(i);
            double dbiValue = g.getDbiValue();

            minMaxGain.update(dbiValue);

            if (prevAngle >= 0.0) {
                // Steps follow list order. For example, angles 0, 90, 180, 270 give steps of 90,
                // 90 and 90.
                double angleDelta = g.getAngle() - prevAngle;
                angleDeltaCalculator.update(angleDelta);
            }
            prevAngle = g.getAngle();

        }

        if (gains.size() >= 2) {
            // Last to the first
            double angleDelta = Math.abs((gains.get(0).getAngle() + 360.0) - prevAngle);
            angleDeltaCalculator.update(angleDelta);

        }

        // Any gap between the smallest and largest step means uneven spacing, for example steps of
        // 1 and 2.
        if (angleDeltaCalculator.getRange() > 0.0) {
            // NOTE: case where the angles are multiple of different size, such
            // as: [0, 1, 2, 4, 5, 6, 8, 9, 10, 12, 13, 14, 16, 17, 18, 20,
            // 21, ...]
            return Optional.empty();
        }

        double angleDelta = angleDeltaCalculator.getMinValue();
        // Only a finite minimum is reported as the step.
        if (Double.isFinite(angleDelta)) {
            return Optional.of(angleDelta);
        }
        return Optional.empty();

    }

    public boolean isDirectional() {
        return antenna.isDirectional();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return antenna.getName();
    }

    public List<? extends com.sellenia.modelservice.Gain> getAzimuthGains() {
        return antenna.getHorizontalGains();
    }

    public List<? extends com.sellenia.modelservice.Gain> getElevationGains() {
        return antenna.getElevationGains();
    }

    public int getAzimuthAlignmentAngle() {
        // The cast truncates toward zero, so 45.9 degrees becomes 45.
        return (int) antenna.getHorizontalAlignmentAngle().toDegreeValue();
    }

    public int getElevationAlignmentAngle() {
        return (int) antenna.getElevationAlignmentAngle().toDegreeValue();
    }

    public double getAzimuthMaxGain() {
        return maxAzimuthGainDBi;
    }

    public double getAzimuthMinGain() {
        return minAzimuthGainDBi;
    }

    public double getElevationMaxGain() {
        return maxElevationGainDBi;
    }

    public double getElevationMinGain() {
        return minElevationGainDBi;
    }

    public Optional<Double> getAzimuthGainAngleDeltaDegrees() {
        return azimuthAngleDeltaDegrees;
    }

    public Optional<Double> getElevationGainAngleDeltaDegrees() {
        return elevationAngleDeltaDegrees;
    }

    @Override
    public String toString() {
        // Prints the cached summary fields, then one tab-separated angle and dBi line per sample,
        // first for azimuth and then for elevation.
        StringBuffer b = new StringBuffer();
        b.append("AntennaType: Name=");
        b.append(antenna.getName());
        b.append(", id=");
        b.append(id);
        b.append(", azimuthAngleDeltaDegrees=");
        b.append(azimuthAngleDeltaDegrees);
        b.append(", elevationAngleDeltaDegrees=");
        b.append(elevationAngleDeltaDegrees);
        b.append(", minAzimuthGainDBi=");
        b.append(minAzimuthGainDBi);
        b.append(", maxAzimuthGainDBi=");
        b.append(maxAzimuthGainDBi);
        b.append(", minElevationGainDBi=");
        b.append(minElevationGainDBi);
        b.append(", maxElevationGainDBi=");
        b.append(maxElevationGainDBi);
        b.append("\nAzimuth gains\n");
        for (com.sellenia.modelservice.Gain g : getAzimuthGains()) {
            double a = g.getAngle();
            double v = g.getDbiValue();
            b.append(a);
            b.append("\t");
            b.append(v);
            b.append("\n");
        }
        b.append("Elevation gains\n");
        for (com.sellenia.modelservice.Gain g : getElevationGains()) {
            double a = g.getAngle();
            double v = g.getDbiValue();
            b.append(a);
            b.append("\t");
            b.append(v);
            b.append("\n");
        }
        return b.toString();
    }

}
