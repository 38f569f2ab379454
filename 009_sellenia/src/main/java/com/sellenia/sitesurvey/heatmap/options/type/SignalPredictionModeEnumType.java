/*
 * Exposes the SignalPredictionMode choices as five named option values, each wrapping its mode.
 * values() returns a typed copy of the base class's array, and valueOf(mode) searches that copy
 * for the value wrapping a given mode. Handler's configure is empty, so choosing a mode writes
 * nothing into the updater configuration.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.visualization.options.EnumTypeValue;
import com.sellenia.visualization.options.VisualizationVariableEnumType;

import java.util.ArrayList;
import java.util.List;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

public class SignalPredictionModeEnumType extends VisualizationVariableEnumType {

	public static final SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue OFF = new SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue("off", SignalPredictionMode.OFF);

	public static final SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue CURRENT_FLOOR =
			new SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue("current-floor", SignalPredictionMode.CURRENT_FLOOR);

	public static final SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue ONE_FLOOR =
			new SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue("one-floor", SignalPredictionMode.ONE_FLOOR);

	public static final SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue TWO_FLOORS =
			new SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue("two-floor", SignalPredictionMode.TWO_FLOORS);

	public static final SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue ALL_FLOORS =
			new SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue("all", SignalPredictionMode.ALL_FLOORS);

	public SignalPredictionModeEnumType() {
		super(new EnumTypeValue[]{OFF, CURRENT_FLOOR, ONE_FLOOR, TWO_FLOORS, ALL_FLOORS});
	}

	@Override
	public SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue[] values() {
		// Builds a new array on each call; every stored value must be a
		// SignalPredictionModeEnumTypeValue or the cast throws ClassCastException.
		List<SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue> ret = new ArrayList<>();
		for (EnumTypeValue valueSet: values) {
			ret.add((SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue) valueSet);
		}
		return ret.toArray(new SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue[0]);
	}


	/**
	 * Linear search over a fresh values() copy, comparing each value's get() with mode by equals;
	 * gives null when none matches.
	 */
	public SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue valueOf(SignalPredictionMode mode) {
		for (SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue value : values()) {
			if (value.get().equals(mode)) {
				return value;
			}
		}
		return null;
	}

	public static class Handler implements ApplicationVariableHandler {

		/**
		 * Intentionally empty body as shown: this handler sets no configuration variable.
		 */
		@Override
		public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value,
				HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration, VisualizationViewAsType viewAsType) {
		}
	}

	public static class SignalPredictionModeEnumTypeValue extends EnumTypeValue<SignalPredictionMode> {

		public SignalPredictionModeEnumTypeValue(String value, SignalPredictionMode mode) {
			// The order passed to the base class is mode.ordinal(), so values follow
			// SignalPredictionMode's declaration order; a null mode throws NullPointerException.
			this(value, mode.ordinal(), mode);
		}

		private SignalPredictionModeEnumTypeValue(String value, int order, SignalPredictionMode mode) {
			super(value, order, mode);
		}

	}
}
