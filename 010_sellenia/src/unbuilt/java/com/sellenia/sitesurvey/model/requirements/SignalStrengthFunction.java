/*
 * Criterion function that reads the signal strength from the measurements analysis and is tagged
 * with the signal strength fail reason. During builder setup it registers a factory that returns
 * this same instance.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.survey.physics.Power;
import com.sellenia.visualization.VisualizationVariables;

public class SignalStrengthFunction extends AbstractMeasurementListFunction<Power> {
    /**
     * The type key returned by getType.
     */
    public static final String SIGNAL_STRENGTH_FUNCTION_NAME = "signal_strength";

    public SignalStrengthFunction() {
        super(Messages.getString("SignalStrengthFunction.name"), VisualizationVariables.FailReason.SIGNAL_STRENGTH);
    }

    @Override
    public Power valueFrom(RequirementMeasurementsAnalysis sample) {
        return sample.getSignalStrength();
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        super.setUpBuilder(builder);

        // The factory hands back this instance rather than a new one, so every create() call
        // shares its state.
        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                return SignalStrengthFunction.this;
            }
        });
    }

    @Override
    public String getType() {
        return SIGNAL_STRENGTH_FUNCTION_NAME;
    }
}
