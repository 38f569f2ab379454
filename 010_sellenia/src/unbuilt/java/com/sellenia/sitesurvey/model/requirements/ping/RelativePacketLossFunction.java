/*
 * Reads the relative ping packet loss from each requirement measurement analysis. It registers
 * itself with a criterion builder as the function behind relative packet loss criteria, and passes
 * its display name and the packet loss fail reason to the base class.
 */
package com.sellenia.sitesurvey.model.requirements.ping;

import com.sellenia.sitesurvey.model.requirements.AbstractMeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.CriterionBuilder;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunctionFactory;
import com.sellenia.sitesurvey.model.requirements.RequirementMeasurementsAnalysis;
import com.sellenia.visualization.VisualizationVariables;

public class RelativePacketLossFunction extends AbstractMeasurementListFunction<RelativePacketLoss> {

    public static final String TYPE_STRING = "relative_ping_packet_loss";

    public RelativePacketLossFunction() {
        super(Messages.getString("RelativePacketLossFunction.DisplayName"),
                VisualizationVariables.FailReason.PACKET_LOSS);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        // The base class sets up the builder first. The factory then returns this same instance
        // for every criterion built.
        super.setUpBuilder(builder);
        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                return RelativePacketLossFunction.this;
            }
        });
    }

    @Override
    public String getType() {
        return TYPE_STRING;
    }

    @Override
    public RelativePacketLoss valueFrom(RequirementMeasurementsAnalysis sample) {
        return sample.getRelativePacketLoss();
    }
}
