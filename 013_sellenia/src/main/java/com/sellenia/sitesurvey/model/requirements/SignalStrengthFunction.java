/*
 * Criterion function that reads the primary signal strength for a frequency band from a
 * requirement analysis sample. RequirementsService recognises this class by instanceof to find the
 * global limit and uses it in the template's -80 dBm criterion.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;

public class SignalStrengthFunction
extends AbstractMeasurementListFunction<Power> {
	
	public static final String SIGNAL_STRENGTH_FUNCTION_NAME = "signal_strength";
	public static final String SIGNAL_STRENGTH_FUNCTION_UI_NAME = Messages.getString("SignalStrengthFunction.name");

	public SignalStrengthFunction() {
		super(
				SIGNAL_STRENGTH_FUNCTION_UI_NAME,
				Messages.getString("SignalStrengthFunction.nameShort"),
				FailReason.SIGNAL_STRENGTH);
	}
	
	@Override
	public Power valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand) {
        return sample.getSignalStrength(frequencyBand);
	}
	
	@Override
	public void setUpBuilder(CriterionBuilder builder) {
		super.setUpBuilder(builder);
		// create() hands back this instance each time, not a new function object.
		builder.setFunctionFactory(new MeasurementListFunctionFactory() {
			@Override
			public MeasurementListFunction<?> create() {
				return SignalStrengthFunction.this;
			}
		});
	}
	
	@Override
	public boolean isOffsetRelated() {
		return true;
	}

	/**
	 * A fixed key, independent of the localized UI name.
	 */
	@Override
	public String getType() {
		return SIGNAL_STRENGTH_FUNCTION_NAME;
	}

}
