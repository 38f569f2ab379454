/*
 * Singleton FrequencyMeasurementIO for duty-cycle values. These are already doubles, so both
 * conversions only unbox or box the value.
 */
package com.sellenia.sitesurvey.model.survey.recording;

public class DutyCycleFrequencyMeasurementIO
        extends FrequencyMeasurementIO<Double> {

    public final static DutyCycleFrequencyMeasurementIO INSTANCE =
            new DutyCycleFrequencyMeasurementIO();


    private DutyCycleFrequencyMeasurementIO() {
    }

    public double valueAsDouble(Double value) {

        return value;
    }

    public Double fromDouble(double value) {

        return value;
    }
}
