/*
 * Criterion function that reads the tertiary signal strength for a frequency band from a
 * requirement analysis sample, as a Power. It is built like the primary and secondary functions,
 * with localized names, its own fail reason and a factory that returns this instance. Unlike
 * those, it does not override isOffsetRelated, and the template requirement has no criterion using
 * it.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;

public class TertiarySignalStrengthFunction
extends AbstractMeasurementListFunction<Power> {
    
    public static final String TERTIARY_SIGNAL_STRENGTH_FUNCTION_NAME =
            "tertiary_signal_strength";
    public static final String TERTIARY_SIGNAL_STRENGTH_FUNCTION_UI_NAME = Messages.getString("TertiarySignalStrengthFunction.name");
    
    public TertiarySignalStrengthFunction() {
        super(
                TERTIARY_SIGNAL_STRENGTH_FUNCTION_UI_NAME,
                Messages.getString("TertiarySignalStrengthFunction.nameShort"),
                FailReason.TERTIARY_SIGNAL_STRENGTH);
    }
    
    @Override
    public Power valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand) {
        // The sample is asked for the tertiary strength of the given band only.
        return sample.getTertiarySignalStrength(frequencyBand);
    }
    
    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        super.setUpBuilder(builder);
        // Each create() call returns this same instance rather than a fresh object.
        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                return TertiarySignalStrengthFunction.this;
            }
        });
    }

    /**
     * A fixed key, separate from the localized names.
     */
    @Override
    public String getType() {
        return TERTIARY_SIGNAL_STRENGTH_FUNCTION_NAME;
    }
    
}
