/*
 * Criterion function that reads the signal-to-noise ratio evaluated at a fixed 1 Mbit/s data rate,
 * tagged with the SNR fail reason. Like the other functions, builder setup registers a factory
 * returning this same instance. parameters reports that fixed rate as the single "data_rate"
 * parameter, in both text and numeric form.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.survey.physics.Decibel;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.wifi.DataRate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "HE", justification = "proper hashCode is inherited")
public class SignalToNoiseRatioFunction extends AbstractMeasurementListFunction<Decibel> {
    /**
     * Used both when reading the ratio and when reporting the parameter, so the two always agree.
     */
    public static final DataRate LOWEST_SENSITIVITY_DATA_RATE = DataRate.megaBitsPerSecond(1.0);

    public SignalToNoiseRatioFunction() {
        super(Messages.getString("SignalToNoiseRatioFunction.name"), VisualizationVariables.FailReason.SIGNAL_TO_NOISE_RATIO);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        super.setUpBuilder(builder);

        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                // The same instance is returned, not a new function.
                return SignalToNoiseRatioFunction.this;
            }
        });
    }

    @Override
    public Decibel valueFrom(RequirementMeasurementsAnalysis sample) {
        return sample.getSignalToNoiseRatio(LOWEST_SENSITIVITY_DATA_RATE);
    }

    @Override
    public String getType() {
        return "signal_to_noise_ratio";
    }


    @Override
    @Deprecated
    public Iterator<Parameter> parameters() {
        // A new list is built on each call, so every iterator is independent and its contents are
        // fixed.
        List<Parameter> parameters = new ArrayList<Parameter>();
        // The text form comes from Double.toString, so 1.0 Mbit/s gives "1.0", alongside the
        // numeric 1.0; the second argument is null.
        parameters.add(new Parameter("data_rate", null, Double.toString(LOWEST_SENSITIVITY_DATA_RATE.toMegabitsPerSecond()), LOWEST_SENSITIVITY_DATA_RATE.toMegabitsPerSecond()));
        return parameters.iterator();
    }
}
