/*
 * Reads the absolute ping packet loss from each requirement measurement analysis, counting only
 * samples where ping applies. It also registers itself with a criterion builder as the function
 * behind absolute packet loss criteria. Its display names and the packet loss fail reason go to
 * the base class, and getType identifies it by a fixed key.
 */
package com.sellenia.sitesurvey.model.requirements.ping;

import com.sellenia.sitesurvey.model.requirements.AbstractMeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.CriterionBuilder;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunctionFactory;
import com.sellenia.sitesurvey.model.requirements.RequirementMeasurementsAnalysis;
import com.sellenia.locale.Messages;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;

public class AbsolutePacketLossFunction extends AbstractMeasurementListFunction<AbsolutePacketLoss> {

    /**
     * Returned by getType as the identifier of this function.
     */
    public static final String TYPE_STRING = "absolute_ping_packet_loss";

    public AbsolutePacketLossFunction() {
        super(Messages.getString("AbsolutePacketLossFunction.DisplayName"), Messages.getString("AbsolutePacketLossFunction.ShortDisplayName"),
                FailReason.PACKET_LOSS);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        // The base class configures the builder first. The factory set afterwards hands back this
        // same instance, so every criterion built this way shares one function object rather than
        // a new one.
        super.setUpBuilder(builder);
        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                return AbsolutePacketLossFunction.this;
            }
        });
    }

    @Override
    public AbsolutePacketLoss valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand) {
        // The frequency band is ignored because packet loss is read from the sample as a whole.
        return sample.getAbsolutePacketLoss();
    }

    @Override
    public boolean isApplicable(RequirementMeasurementsAnalysis sample) {
        return sample.isPingApplicable();
    }

    @Override
    public String getType() {
        return TYPE_STRING;
    }
}
