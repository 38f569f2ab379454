/*
 * Reads the ping round trip time from each requirement measurement analysis, and only samples
 * where ping applies count. It plugs itself into a criterion builder as the function behind round
 * trip time criteria. Its display names and the RTT fail reason are passed to the base class.
 */
package com.sellenia.sitesurvey.model.requirements.ping;

import com.sellenia.sitesurvey.model.requirements.AbstractMeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.CriterionBuilder;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunctionFactory;
import com.sellenia.sitesurvey.model.requirements.RequirementMeasurementsAnalysis;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.locale.Messages;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;

public class RoundTripTimeFunction extends AbstractMeasurementListFunction<RoundTripTime> {

    public static final String PING_RTT_FUNCTION_NAME = "ping_rtt";

    public RoundTripTimeFunction() {
        super(Messages.getString("RoundTripTimeFunction.DisplayName"), Messages.getString("RoundTripTimeFunction.ShortDisplayName"), FailReason.RTT);
    }

    @Override
    public void setUpBuilder(CriterionBuilder builder) {
        // After the base setup, the factory returns this same instance, so every criterion built
        // from the builder shares it.
        super.setUpBuilder(builder);
        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                return RoundTripTimeFunction.this;
            }
        });
    }

    @Override
    public RoundTripTime valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand) {
        // The band argument is not used, since the round trip time comes from the sample as a
        // whole.
        return sample.getRoundTripTime();
    }

    @Override
    public boolean isApplicable(RequirementMeasurementsAnalysis sample) {
        return sample.isPingApplicable();
    }

    @Override
    public String getType() {
        // A fixed key that identifies this function, returned in place of a display name.
        return PING_RTT_FUNCTION_NAME;
    }

}
