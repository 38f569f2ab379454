/*
 * Criterion function that reads the signal-to-noise ratio, in decibels, for a frequency band from
 * a requirement analysis sample. It is set up like the signal strength functions, with a factory
 * returning this same instance, and additionally exposes one data rate parameter.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.FailReason;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(
        value="HE",
        justification="proper hashCode is inherited"
        )
public class SignalToNoiseRatioFunction
extends AbstractMeasurementListFunction<Decibel> {
	
	public static final String FUNCTION_UI_NAME = Messages.getString("SignalToNoiseRatioFunction.name");
    public static final String FUNCTION_NAME = "signal_to_noise_ratio";

	/**
	 * Key of the single parameter returned by parameters().
	 */
	private static final String PARAMETER_DATA_RATE_NAME = "data_rate";
    
    /**
     * Serves as both the text and numeric default of the data_rate parameter.
     */
    public static final DataRate LOWEST_SENSITIVITY_DATA_RATE =
            DataRate.megaBitsPerSecond(1);
	
	public SignalToNoiseRatioFunction() {
		super(
				FUNCTION_UI_NAME,
				Messages.getString("SignalToNoiseRatioFunction.nameShort"),
				FailReason.SIGNAL_TO_NOISE_RATIO);
	}

	@Override
	public void setUpBuilder(CriterionBuilder builder) {
		super.setUpBuilder(builder);
        builder.setFunctionFactory(new MeasurementListFunctionFactory() {
            @Override
            public MeasurementListFunction<?> create() {
                return SignalToNoiseRatioFunction.this;
            }
        });
	}
	
	/**
	 * The sample does the computation; only the band is passed through.
	 */
	@Override
	public Decibel valueFrom(RequirementMeasurementsAnalysis sample, FrequencyBand frequencyBand) {
        return sample.getSignalToNoiseRatio(frequencyBand);
    }
	
	@Override
	public boolean isOffsetRelated() {
		return true;
	}

    @Override
    public String getType() {
        return FUNCTION_NAME;
    }

    /**
     * A new one-element list is built on each call. The data_rate parameter's text and number come
     * from 1 Mbit/s in megabits per second, so, for example, the text "1.0" pairs with 1.0. The
     * second argument is null.
     */
    @Override
    @Deprecated
    public Iterator<Parameter> parameters() {
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(
                PARAMETER_DATA_RATE_NAME,
                null,
                Double.toString(LOWEST_SENSITIVITY_DATA_RATE.toMegabitsPerSecond()),
                LOWEST_SENSITIVITY_DATA_RATE.toMegabitsPerSecond()));
        return parameters.iterator();
    }

}
