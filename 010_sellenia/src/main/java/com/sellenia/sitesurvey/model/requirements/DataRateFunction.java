/*
 * Reads the data rate for a frequency band from a measurement analysis. While setting up a
 * builder, it passes itself both as the function and through a function factory. Its display names
 * come from localized messages, and its type key is "data_rate".
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.DataRate;

public class DataRateFunction extends AbstractMeasurementListFunction<DataRate> {

	public DataRateFunction() {
		super(Messages.getString("DataRateFunction.name"), Messages.getString("DataRateFunction.nameShort"),
			  FailReason.DATA_RATE);
	}
	
	
	@Override
	public void setUpBuilder(CriterionBuilder builder) {
		super.setUpBuilder(builder);
		// The factory returns this same instance rather than a new one, so a rebuilt criterion
		// shares this function object.
		builder.setFunctionFactory(new MeasurementListFunctionFactory() {
			@Override
			public MeasurementListFunction<?> create() {
				return DataRateFunction.this;
			}
		});
	}	

	@Override
	public DataRate valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand) {
		return sample.getDataRate(frequencyBand);
	}

	@Override
	public String getType() {
		return "data_rate";
	}
}
