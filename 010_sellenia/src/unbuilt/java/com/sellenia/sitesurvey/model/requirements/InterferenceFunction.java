package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.wifi.physics.Power;
import com.sellenia.visualization.VisualizationVariables;

public class InterferenceFunction extends AbstractMeasurementListFunction<Power> {
    public InterferenceFunction() {
        super(Messages.getString("InterferenceFunction.name"), VisualizationVariables.FailReason.INTERFERENCE);
    }

    @Override
    public Power valueFrom(RequirementMeasurementsAnalysis sample) {
        return sample.getInterference();
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        super.setUpBuilder(builder);
        // The factory hands back this same instance instead of building a new one, because no
        // parameter value is read back from an editor here.
        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                return InterferenceFunction.this;
            }
        });
    }

    @Override
    public String getType() {
        return "interference";
    }

}
