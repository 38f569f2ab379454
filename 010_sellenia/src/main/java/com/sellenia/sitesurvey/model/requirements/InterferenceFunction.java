/*
 * A measurement-list function that reads a sample's interference power for one frequency band. Its
 * name and short name come from localized messages, and a failing criterion reports the
 * interference fail reason.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.wifi.physics.Power;
import com.sellenia.locale.Messages;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;

public class InterferenceFunction extends AbstractMeasurementListFunction<Power> {
    public InterferenceFunction() {
        super(Messages.getString("InterferenceFunction.name"), Messages.getString("InterferenceFunction.nameShort"), FailReason.INTERFERENCE);
    }

    @Override
    public Power valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand) {
        return sample.getInterference(frequencyBand);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        super.setUpBuilder(builder);
        // The factory returns this very instance rather than a new one, so every criterion created
        // from the builder shares it.
        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                return InterferenceFunction.this;
            }
        });
    }

    @Override
    public String getType() {
        // The type key that identifies this function.
        return "interference";
    }

}
