/*
 * Criterion function that reads the secondary signal strength for a frequency band from a
 * requirement analysis sample. getType returns a fixed key, kept separate from the localized UI
 * name and short name. The fail reason given to the base class labels failures of this criterion.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;

public class SecondarySignalStrengthFunction
extends AbstractMeasurementListFunction<Power> {
    
    public static final String SECONDARY_SIGNAL_STRENGTH_FUNCTION_NAME =
            "secondary_signal_strength";
    public static final String SECONDARY_SIGNAL_STRENGTH_FUNCTION_UI_NAME = Messages.getString("SecondarySignalStrengthFunction.name");
    
    public SecondarySignalStrengthFunction() {
        super(
                SECONDARY_SIGNAL_STRENGTH_FUNCTION_UI_NAME,
                Messages.getString("SecondarySignalStrengthFunction.nameShort"),
                FailReason.SECONDARY_SIGNAL_STRENGTH);
    }
    
    @Override
    public Power valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand) {
        return sample.getSecondarySignalStrength(frequencyBand);
    }
    
    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        super.setUpBuilder(builder);
        // The factory returns this same instance on every create() call, not a new function
        // object.
        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                return SecondarySignalStrengthFunction.this;
            }
        });
    }
    
    /**
     * Offset-related, like the primary strength and signal-to-noise functions; the tertiary
     * function leaves this to the base class.
     */
    @Override
    public boolean isOffsetRelated() {
        return true;
    }

    @Override
    public String getType() {
        return SECONDARY_SIGNAL_STRENGTH_FUNCTION_NAME;
    }
    
}
