package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.visualization.options.EnumTypeValue;

public class SignalPredictionModeEnumType$SignalPredictionModeEnumTypeValue extends EnumTypeValue<SignalPredictionMode> {

	/**
	 * The order comes from the mode's enum ordinal, so reordering the SignalPredictionMode
	 * constants changes the sort order here.
	 */
	public SignalPredictionModeEnumType$SignalPredictionModeEnumTypeValue(String value, SignalPredictionMode mode) {
		this(value, mode.ordinal(), mode);
	}

	private SignalPredictionModeEnumType$SignalPredictionModeEnumTypeValue(String value, int order, SignalPredictionMode mode) {
		super(value, order, mode);
	}

}
