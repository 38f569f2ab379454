/*
 * Builds one static registry of visualization settings. Each public constant is a
 * VisualizationVariableDefinition that pairs a name string, a value type and a default value. Each
 * constant is made by one of the private factory methods, which also appends it to listAll. The
 * factories run during class initialization in field order, so listAll holds every constant in the
 * order declared here, and getVariables exposes that list read-only. External and internal
 * definitions differ in the Type flag given to the definition, and internal ones may also pass a
 * force-update flag.
 */
package com.sellenia.visualization;

import com.sellenia.visualization.options.AssociationLimitLowerBoundType;
import com.sellenia.visualization.options.CalculationModeEnumType;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType;
import com.sellenia.visualization.options.ChannelViewModeEnumType;
import com.sellenia.visualization.options.DataRateModeEnumType;
import com.sellenia.visualization.options.EnabledFrequencyBandsEnumType;
import com.sellenia.visualization.options.LssidSetType;
import com.sellenia.visualization.options.MutualAPSignalUsageModeEnumType;
import com.sellenia.visualization.options.NetworkHealthPassConditionType;
import com.sellenia.visualization.options.NoiseAtChannelType;
import com.sellenia.visualization.options.NoiseFloorDBmType;
import com.sellenia.visualization.options.NthStrongestType;
import com.sellenia.visualization.options.RoamingLogicConfigurationEnumType;
import com.sellenia.visualization.options.SelectedChannelType;
import com.sellenia.visualization.options.SignalAtChannelType;
import com.sellenia.visualization.options.SignalStrengthLowerBoundType;
import com.sellenia.visualization.options.ThroughputModeEnumType;
import com.sellenia.visualization.options.VisualizationVariableBooleanType;
import com.sellenia.visualization.options.UuidSetType;
import com.sellenia.visualization.options.ValueAtChannelType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableType;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.options.VisualizationViewAsTypeEnumType;
import com.sellenia.visualization.options.WlanAdapterType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class VisualizationVariables {

    /**
     * How measured data is used for a heatmap: as measured, with predictions filling the rest, or
     * predictions alone.
     */
    public enum ExtrapolationMode {
        RAW, HYBRID, PROPAGATION
    }
    
    /**
     * This must stay declared above every constant. Static fields initialize top to bottom, so if
     * it came after them, the factory calls would add to a null list and class initialization
     * would fail with a NullPointerException. Only the factory methods add to it.
     */
    private static final List<VisualizationVariableDefinition> listAll = new ArrayList<>();

    /**
     * The first argument is the variable's name, passed unchanged into the definition, and the
     * third is its default value. This is the first registered constant, so it sits at index 0 of
     * getVariables.
     */
    public static final VisualizationVariableDefinition SIGNALS_AT_CHANNEL = external("sig-at-ch", new SignalAtChannelType(), SignalAtChannelType.UNDEFINED_CHANNEL);
    public static final VisualizationVariableDefinition CHANNEL_TO_SHOW = external("selected-ch", new SelectedChannelType(), SelectedChannelType.SELECTED_CHANNEL_ALL_ASSOCIATED);
    public static final VisualizationVariableDefinition NOISE_AT_CHANNEL = external("noise-ch", new NoiseAtChannelType(), NoiseAtChannelType.MAX_NOISE_OVER_ALL_CHANNELS);
    /**
     * Utilization and channel power both use ValueAtChannelType, but each gets its own type
     * instance, and both default to MAX_OVER_ALL_CHANNELS.
     */
    public static final VisualizationVariableDefinition UTILIZATION_AT_CHANNEL = external("utilization-ch", new ValueAtChannelType(), ValueAtChannelType.MAX_OVER_ALL_CHANNELS);
    public static final VisualizationVariableDefinition CHANNEL_POWER_AT_CHANNEL = external("power-ch", new ValueAtChannelType(), ValueAtChannelType.MAX_OVER_ALL_CHANNELS);
    public static final VisualizationVariableDefinition NTH_STRONGEST_AP = external("show-sig-of", new NthStrongestType(), NthStrongestType.STRONGEST);

    public static final VisualizationVariableDefinition CHANNEL_OVERLAP_MODE = external("ch-interference-mode", new ChannelOverlapModeEnumType(), ChannelOverlapModeEnumType.BOTH);
    public static final VisualizationVariableDefinition CHANNEL_VIEW_MODE = external("ch-view-mode", new ChannelViewModeEnumType(), ChannelViewModeEnumType.PRIMARY_CHANNEL);
    public static final VisualizationVariableDefinition THROUGPUT_MODE = external("throughput-mode", new ThroughputModeEnumType(), ThroughputModeEnumType.AUTO);
    public static final VisualizationVariableDefinition DATA_RATE_MODE = external("data-rate-mode", new DataRateModeEnumType(), DataRateModeEnumType.SIMULATED);
    public static final VisualizationVariableDefinition MUTUAL_AP_SIGNAL_USAGE_MODE = external("mutual-ap-signals-mode", new MutualAPSignalUsageModeEnumType(), MutualAPSignalUsageModeEnumType.INCLUDED);
    public static final VisualizationVariableDefinition FREQUENCY_BANDS = external("frequency-bands", new EnabledFrequencyBandsEnumType(), EnabledFrequencyBandsEnumType.ALL);
    public static final VisualizationVariableDefinition NETWORK_HEALTH_PASS_CONDITION_BOTH_BANDS = external("network-health-pass-condition", new NetworkHealthPassConditionType(), NetworkHealthPassConditionType.ALL_BANDS);

    public static final VisualizationVariableDefinition VISUALIZATION_CALCULATION_MODE = external("calculation-mode", new CalculationModeEnumType(), CalculationModeEnumType.PER_BAND_MAX);

    /**
     * The two noise floors share one type but take band-specific default constants, so the 2.4 GHz
     * and 5 GHz settings stay separate definitions.
     */
    public static final VisualizationVariableDefinition NOISE_FLOOR_24GHZ_DBM = external("noise-floor-2_4Ghz-dBm", new NoiseFloorDBmType(), NoiseFloorDBmType.DEFAULT_NOISE_FLOOR_2_4GHZ);
    public static final VisualizationVariableDefinition NOISE_FLOOR_5GHZ_DBM = external("noise-floor-5Ghz-dBm", new NoiseFloorDBmType(), NoiseFloorDBmType.DEFAULT_NOISE_FLOOR_5GHZ);

    public static final VisualizationVariableDefinition CHANNEL_OVERLAP_ASSOCIATION_LOWER_BOUND = external("association-limit", new AssociationLimitLowerBoundType(), AssociationLimitLowerBoundType.LOWER_BOUND_MINUS_70_DBM);
    /**
     * These four internal bounds share one type and the same LOWER_BOUND_MINUS_EIGHTY_DBM default.
     * They are still distinct definitions with distinct names.
     */
    public static final VisualizationVariableDefinition NUMBER_OF_APS_SIGNAL_STRENGTH_LOWER_BOUND_INTERNAL = internal("numApsSignalStrengthLowerBound-internal", new SignalStrengthLowerBoundType(), SignalStrengthLowerBoundType.LOWER_BOUND_MINUS_EIGHTY_DBM);
    public static final VisualizationVariableDefinition DIFF_SIGNAL_STRENGTH_LOWER_BOUND_INTERNAL = internal("diffSignalStrengthLowerBound-internal", new SignalStrengthLowerBoundType(), SignalStrengthLowerBoundType.LOWER_BOUND_MINUS_EIGHTY_DBM);
    public static final VisualizationVariableDefinition CHANNEL_OVERLAP_SIGNAL_STRENGTH_LOWER_BOUND_INTERNAL = internal("channelOverlapSignalStrengthLowerBound-internal", new SignalStrengthLowerBoundType(), SignalStrengthLowerBoundType.LOWER_BOUND_MINUS_EIGHTY_DBM);
    public static final VisualizationVariableDefinition DIFF_CHANNEL_OVERLAP_SIGNAL_STRENGTH_LOWER_BOUND_INTERNAL = internal("diffChannelOverlapSignalStrengthLowerBound-internal", new SignalStrengthLowerBoundType(), SignalStrengthLowerBoundType.LOWER_BOUND_MINUS_EIGHTY_DBM);

    /**
     * The set-valued variables (the access point, BLE and interferer sets) are the only ones built
     * with the four-argument internal overload. Each passes true for forceUpdate and starts from
     * an EMPTY set.
     */
    public static final VisualizationVariableDefinition BASE_ACTIVE_ACCESS_POINTS_INTERNAL = internal("baseActiveAccessPoints-internal", new LssidSetType(), LssidSetType.EMPTY, true);
    public static final VisualizationVariableDefinition DIFF_ACTIVE_ACCESS_POINTS_INTERNAL = internal("diffActiveAccessPoints-internal", new LssidSetType(), LssidSetType.EMPTY, true);

    public static final VisualizationVariableDefinition BASE_ACTIVE_BLE_INTERNAL = internal("baseActiveBles-internal", new LssidSetType(), LssidSetType.EMPTY, true);

    public static final VisualizationVariableDefinition INTERFERER_SELECTION = internal("interferer-selection", new UuidSetType(), UuidSetType.EMPTY, true);

    public static final VisualizationVariableDefinition VISUALIZATION_VIEW_AS_TYPE_INTERNAL = internal("visualizationViewAsType-internal", new VisualizationViewAsTypeEnumType(), VisualizationViewAsTypeEnumType.NORMAL);

    public static final VisualizationVariableDefinition ROAMING_LOGIC_CONFIGURATION_INTERNAL = internal("roamingLogicConfigurationInternal", new RoamingLogicConfigurationEnumType(), RoamingLogicConfigurationEnumType.PREDICTED_STRONGEST_SIGNAL);

    public static final VisualizationVariableDefinition SELECTED_ADAPTER_INTERNAL = internal("adapter-internal", new WlanAdapterType(), WlanAdapterType.UNDEFINED_ADAPTER);

    /**
     * Unlike the others, this default is a BooleanTypeValue built inline, wrapping true.
     */
    public static final VisualizationVariableDefinition USE_MEASURED_NOISE_INTERNAL = internal("useMeasuredNoiseInternal", new VisualizationVariableBooleanType(), new VisualizationVariableBooleanType.BooleanTypeValue(true));

    public static final VisualizationVariableDefinition APS_IN_CD_CCA_THRESHOLD_INTERNAL = internal("apsInCDccaThreshold-internal", new SignalStrengthLowerBoundType(), SignalStrengthLowerBoundType.LOWER_BOUND_MINUS_EIGHTY_DBM);

    /**
     * This uses the same type as the CCA threshold above, but defaults to the MINUS_75 constant
     * rather than MINUS_EIGHTY.
     */
    public static final VisualizationVariableDefinition APS_IN_CD_ROAMING_THRESHOLD_INTERNAL = internal("apsInCDRoamingThreshold-internal", new SignalStrengthLowerBoundType(), SignalStrengthLowerBoundType.LOWER_BOUND_MINUS_75_DBM);

    /**
     * This constant is declared last, so it is the final entry in listAll. It is external although
     * it follows the internal block, because list order follows declaration order, not the
     * internal/external split.
     */
    public static final VisualizationVariableDefinition BLUETOOTH_RSSI_LOWER_BOUND = external("bluetooth-rssi-min", new SignalStrengthLowerBoundType(), SignalStrengthLowerBoundType.LOWER_BOUND_MINUS_EIGHTY_DBM);

    /**
     * Wraps listAll with Collections.unmodifiableList, so callers cannot add or remove
     * definitions. The result is a view, not a copy.
     */
    public static final List<VisualizationVariableDefinition> getVariables() {
        return Collections.unmodifiableList(listAll);
    }

    /**
     * Creates an INTERNAL definition with an empty Optional and registers it. Because it is called
     * from static field initializers, it relies on listAll already being assigned.
     */
    private static VisualizationVariableDefinition internal(String name, VisualizationVariableType variableType, VisualizationVariableValue defaultValue) {
        VisualizationVariableDefinition varDef = new VisualizationVariableDefinition(name, variableType, defaultValue, VisualizationVariableDefinition.Type.INTERNAL, Optional.empty());
        listAll.add(varDef);
        return varDef;
    }

    /**
     * Like the three-argument internal factory, but it forwards forceUpdate to the six-argument
     * constructor. Both overloads must register in listAll, or definitions made through one would
     * be absent from getVariables.
     */
    private static VisualizationVariableDefinition internal(String name, VisualizationVariableType variableType, VisualizationVariableValue defaultValue, boolean forceUpdate) {
        VisualizationVariableDefinition varDef = new VisualizationVariableDefinition(name, variableType, defaultValue, VisualizationVariableDefinition.Type.INTERNAL, Optional.empty(), forceUpdate);
        listAll.add(varDef);
        return varDef;
    }

    /**
     * This is the EXTERNAL counterpart of the three-argument internal factory. No external variant
     * takes forceUpdate, so every external definition goes through the five-argument constructor.
     */
    private static VisualizationVariableDefinition external(String name, VisualizationVariableType variableType, VisualizationVariableValue defaultValue) {
        VisualizationVariableDefinition varDef = new VisualizationVariableDefinition(name, variableType, defaultValue, VisualizationVariableDefinition.Type.EXTERNAL, Optional.empty());
        listAll.add(varDef);
        return varDef;
    }
}
