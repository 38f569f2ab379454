/*
 * Provides the ping measurement function that reads the relative packet loss from each requirement
 * analysis sample. It is identified by the fixed type string relative_ping_packet_loss and
 * registered with the packet-loss fail reason.
 */
package com.sellenia.sitesurvey.model.requirements.ping;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.requirements.AbstractMeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.CriterionBuilder;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunctionFactory;
import com.sellenia.sitesurvey.model.requirements.RequirementMeasurementsAnalysis;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;

public class RelativePacketLossFunction extends AbstractMeasurementListFunction<RelativePacketLoss> {

    public static final String FUNCTION_UI_NAME = Messages.getString("RelativePacketLossFunction.DisplayName");

    public static final String TYPE_STRING = "relative_ping_packet_loss";

    public RelativePacketLossFunction() {
        super(FUNCTION_UI_NAME, Messages.getString("RelativePacketLossFunction.DisplayNameShort"), FailReason.PACKET_LOSS);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        super.setUpBuilder(builder);
        // The factory hands back this same instance rather than a new one, so every criterion
        // built from the builder shares this function object.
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
    public RelativePacketLoss valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequency) {
        return sample.getRelativePacketLoss();
    }

    @Override
    public boolean isApplicable(RequirementMeasurementsAnalysis analysis) {
        // Applicability is delegated entirely to the analysis's ping flag.
        return analysis.isPingApplicable();
    }

}
