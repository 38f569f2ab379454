/*
 * Declares the application-level visualization variable definitions as static constants, each
 * pairing a string key with a value type and a default value. Every constant is built through one
 * of the private create overloads, which tag the definition as Type.APPLICATION and differ only in
 * whether they also pass an array length and a CommonVariableHandler. The definitions are created
 * once, in declaration order, while the class initializes, and the same instances are then shared
 * by all code that reads these constants.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.heatmap.options.type.AssociationModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.CoverageRequirementType;
import com.sellenia.sitesurvey.heatmap.options.type.GranularityModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.NoiseTypeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.options.type.SignalPredictionModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SignalStrengthLowerBoundHandler;
import com.sellenia.sitesurvey.heatmap.options.type.TargetRadioSetType;
import com.sellenia.sitesurvey.heatmap.options.type.VisualizationModeEnumType;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.visualization.options.CommonVariableHandler;
import com.sellenia.visualization.options.ReceiverHeightType;
import com.sellenia.visualization.options.SignalStrengthLowerBoundType;
import com.sellenia.visualization.options.VisualizationVariableBooleanType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableType;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.Optional;

public class ApplicationVisualizationVariables {

    /**
     * TARGET_RADIOS is the only definition built with the array-length overload, so it carries
     * Optional.of(1) as its array length together with a TargetRadioSetType.Handler.
     */
    public static final VisualizationVariableDefinition TARGET_RADIOS = create("target-radios", new TargetRadioSetType(),
            TargetRadioSetType.EMPTY, 1, new TargetRadioSetType.Handler());

    /**
     * The signal-strength lower-bound type is also used by ROAMING_THRESHOLD and CCA_THRESHOLD;
     * each of the three gets its own type and handler instance and differs only in key and default
     * bound.
     */
    public static final VisualizationVariableDefinition SIGNAL_STRENGTH_LOWER_BOUND = create("sig-str-min",
            new SignalStrengthLowerBoundType(), SignalStrengthLowerBoundType.LOWER_BOUND_MINUS_EIGHTY_DBM,
            new SignalStrengthLowerBoundHandler());

    /**
     * No handler is passed here, so this definition goes through the three-argument create and
     * ends up with neither an array length nor a handler.
     */
    public static final VisualizationVariableDefinition ASSOCIATION_MODE = create("association-mode",
            new AssociationModeEnumType(), AssociationModeEnumType.PREDICTED_STRONGEST_SIGNAL);

    public static final VisualizationVariableDefinition ROAMING_THRESHOLD = create("roaming-threshold",
            new SignalStrengthLowerBoundType(), SignalStrengthLowerBoundType.LOWER_BOUND_MINUS_75_DBM,
            new SignalStrengthLowerBoundHandler());

    public static final VisualizationVariableDefinition CCA_THRESHOLD = create("cca-threshold",
            new SignalStrengthLowerBoundType(), SignalStrengthLowerBoundType.LOWER_BOUND_MINUS_85_DBM,
            new SignalStrengthLowerBoundHandler());

    /**
     * The adapter variable defaults to the RAW selection and uses the handler nested in
     * SelectedWlanAdapterType.
     */
    public static final VisualizationVariableDefinition SELECTED_ADAPTER = create("adapter",
            new SelectedWlanAdapterType(), SelectedWlanAdapterType.RAW, new SelectedWlanAdapterType.Handler());

    public static final VisualizationVariableDefinition GLOBAL_COVERAGE_REQUIREMENT = create("coverage-requirement",
            new CoverageRequirementType(), CoverageRequirementType.UNDEFINED);

    public static final VisualizationVariableDefinition NOISE_TYPE = create("noise", new NoiseTypeEnumType(),
            NoiseTypeEnumType.AUTOMATIC, new NoiseTypeEnumType.Handler());

    public static final VisualizationVariableDefinition VISUALIZATION_MODE = create("mode",
            new VisualizationModeEnumType(), VisualizationModeEnumType.SMOOTH);

    public static final VisualizationVariableDefinition PREDICTION_ENABLED_MODE = create("prediction-enabled",
            new VisualizationVariableBooleanType(),
            new VisualizationVariableBooleanType.BooleanTypeValue(Boolean.FALSE));

    public static final VisualizationVariableDefinition PREDICTION_MODE = create("signal-prediction",
            new SignalPredictionModeEnumType(), SignalPredictionModeEnumType.ONE_FLOOR);

    /**
     * The two receiver-height definitions share ReceiverHeightType.DEFAULT but differ in
     * LengthUnit and key, so a height in meters and a height in feet are stored under separate
     * variables.
     */
    public static final VisualizationVariableDefinition RECEIVER_HEIGHT_IN_METERS = create(
            "visualization-height-in-meters", new ReceiverHeightType(LengthUnit.METERS), ReceiverHeightType.DEFAULT);
    public static final VisualizationVariableDefinition RECEIVER_HEIGHT_IN_FEET = create(
            "visualization-height-in-feet", new ReceiverHeightType(LengthUnit.FEET), ReceiverHeightType.DEFAULT);

    public static final VisualizationVariableDefinition GRANULARITY_MODE = create("accuracy",
            new GranularityModeEnumType(), GranularityModeEnumType.VERY_ACCURATE);

    /**
     * The opacity default is taken from Opacity.DEFAULT_OPACITY_VALUE rather than written here, so
     * changing that constant changes this default too.
     */
    public static final VisualizationVariableDefinition VISUALIZATION_OPACITY = create("visualization-opacity",
            new VisualizationVariableFloatType(),
            new VisualizationVariableFloatType.FloatTypeValue(Opacity.DEFAULT_OPACITY_VALUE));

    public static final VisualizationVariableDefinition RANGE_SPACING = create("range-spacing",
            new VisualizationVariableFloatType(), new VisualizationVariableFloatType.FloatTypeValue(5.0f));

    public static final VisualizationVariableDefinition RANGE_COLORS = create("range-colors", new RangeColorType(),
            RangeColorType.RED_GREEN);

    /**
     * The four range bound definitions default to Float.NaN; because NaN compares unequal to every
     * float, itself included, code testing for this default must use Float.isNaN rather than ==.
     */
    public static final VisualizationVariableDefinition RANGE_ABSOLUTE_MIN = create("range-abs-min",
            new VisualizationVariableFloatType(), new VisualizationVariableFloatType.FloatTypeValue(Float.NaN));

    public static final VisualizationVariableDefinition RANGE_ABSOLUTE_MAX = create("range-abs-max",
            new VisualizationVariableFloatType(), new VisualizationVariableFloatType.FloatTypeValue(Float.NaN));

    public static final VisualizationVariableDefinition RANGE_CUTOUT_MIN = create("range-cutout-min",
            new VisualizationVariableFloatType(), new VisualizationVariableFloatType.FloatTypeValue(Float.NaN));

    public static final VisualizationVariableDefinition RANGE_CUTOUT_MAX = create("range-cutout-max",
            new VisualizationVariableFloatType(), new VisualizationVariableFloatType.FloatTypeValue(Float.NaN));

    public static final VisualizationVariableDefinition REQUIREMENT_GREY_OUT = create("requirement-grey-out",
            new VisualizationVariableBooleanType(),
            new VisualizationVariableBooleanType.BooleanTypeValue(Boolean.TRUE));

    /**
     * Although deprecated, this definition is still created during class initialization like the
     * others and keeps its own key.
     */
    @Deprecated
    public static final VisualizationVariableDefinition RANGE_MIN = create("range-min",
            new VisualizationVariableFloatType(), new VisualizationVariableFloatType.FloatTypeValue(Float.NaN));

    @Deprecated
    public static final VisualizationVariableDefinition RANGE_MAX = create("range-max",
            new VisualizationVariableFloatType(), new VisualizationVariableFloatType.FloatTypeValue(Float.NaN));

    @Deprecated
    public static final VisualizationVariableDefinition RANGE_OPEN = create("range-open", new RangeOpenEnumType(),
            RangeOpenEnumType.OPEN_END);

    /**
     * Passes Optional.empty() for the array length and calls the five-argument constructor, so the
     * definition has no handler.
     */
    private static VisualizationVariableDefinition create(String key, VisualizationVariableType type,
            VisualizationVariableValue defaultValue) {
        return new VisualizationVariableDefinition(key, type, defaultValue,
                VisualizationVariableDefinition.Type.APPLICATION, Optional.empty());
    }

    /**
     * The int array length is autoboxed and wrapped with Optional.of, and the handler is passed
     * through to the six-argument constructor.
     */
    private static VisualizationVariableDefinition create(String key, VisualizationVariableType type,
            VisualizationVariableValue defaultValue, int arrayLength, CommonVariableHandler variableHandler) {
        return new VisualizationVariableDefinition(key, type, defaultValue,
                VisualizationVariableDefinition.Type.APPLICATION, Optional.of(arrayLength), variableHandler);
    }

    /**
     * Same as the handler overload above except that the array length is Optional.empty().
     */
    private static VisualizationVariableDefinition create(String key, VisualizationVariableType type,
            VisualizationVariableValue defaultValue, CommonVariableHandler variableHandler) {
        return new VisualizationVariableDefinition(key, type, defaultValue,
                VisualizationVariableDefinition.Type.APPLICATION, Optional.empty(), variableHandler);
    }

    /**
     * Differs from the create overloads only in tagging the definition as Type.CONSTANT instead of
     * Type.APPLICATION; it takes no handler.
     */
    private static VisualizationVariableDefinition constant(String key, VisualizationVariableType type,
            VisualizationVariableValue defaultValue) {

        return new VisualizationVariableDefinition(key, type, defaultValue,
                VisualizationVariableDefinition.Type.CONSTANT, Optional.empty());
    }

}
