/*
 * Builds a read-only snapshot of the heatmap visualization options from the string values held in
 * CurrentDisplaySettings. The constructor calls one private getFromSettings helper per option.
 * Each helper turns a non-empty stored string into a typed value and otherwise keeps a fixed or
 * model-supplied default. The public getters then only return these stored results. Several
 * helpers read option lists from the controller, the model or its view, so those fields must be
 * assigned before the helpers run. Reading the association mode also calls back into the
 * controller, so constructing this object has a side effect.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.ChannelViewModeModel;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.channeloverlap.ChannelInterferenceModeModel;
import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateMode;
import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateModeModel;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOption;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.noise.SelectedChannelNoiseOptionModel;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationMode;
import com.sellenia.sitesurvey.heatmap.options.spectrum.SelectedChannelOptionModel;
import com.sellenia.sitesurvey.heatmap.options.spectrum.ValueChannelOption;
import com.sellenia.sitesurvey.heatmap.options.spectrum.ValueChannelOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputMode;
import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputModeModel;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType;
import com.sellenia.visualization.options.ChannelViewModeEnumType;
import com.sellenia.visualization.options.NetworkHealthPassConditionType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class VisualizationOptionsSettings {

    /**
     * Supplies the channel interference and channel view mode models, and is asked to configure
     * association when a stored association mode exists; it is read only by helpers called from
     * the constructor.
     */
    private final VisualizationOptionsController controller;
    /**
     * Source of the view and of the noise, throughput and data rate option lists that stored names
     * are matched against.
     */
    private final VisualizationOptionsModel model;
    private final VisualizationOptionsView view;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final SpeedVsAccuracy speedVsAccuracy;
    private final Opacity opacity;
    private final SignalPredictionMode signalPredictionMode;
    private final String adapterName;
    /**
     * Holds one entry per band in FrequencyBand.KNOWN_VALUES, filled in the constructor; a band
     * with no stored value maps to 0.
     */
    private final Map<FrequencyBand, Integer> noiseFloorValueBandMap;

    private final boolean isViewAsMobileDevice;
    private final int channelOverlapMinSigStrLimit;
    private final int channelOverlapAssociationLimit;
    private final int channelBandwidthMinSigStrLimit;
    private final int numApsMinSigStrLimit;
    private final int bluetoothSigStrLimit;
    private final AssociationMode associationMode;
    private final NetworkHealthPassConditionType.NetworkHealthPassConditionValue networkHealthPassConditionValue;
    private final int channelInterferenceChannelToShow;
    private final ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue channelOverlapModeEnumTypeValue;
    private final ChannelViewModeEnumType.ChannelViewModeEnumTypeValue channelViewModeEnumTypeValue;
    private final ValueChannelOption spectrumUtilChannelOption;
    /**
     * Null when no spectrum utilisation channel is stored.
     */
    private final Channel settingsSpectrumUtilChannelValue;
    /**
     * Holds the power option object (max over all channels or the selected-channel option); the
     * parsed Channel for it is held in channelPowerAtChannelOption.
     */
    private final ValueChannelOption channelPowerAtChannel;
    private final Channel channelPowerAtChannelOption;
    /**
     * Null when no noise type is stored.
     */
    private final NoiseType noiseType;
    private final NoiseOption noiseOption;
    private final Channel noiseAtChannel;
    private final ThroughputMode throughputMode;
    private final DataRateMode dataRateMode;


    public VisualizationOptionsSettings(VisualizationOptionsController controller,
                                        VisualizationOptionsModel model,
                                        CurrentDisplaySettings currentDisplaySettings) {
        // These four assignments must come first because every helper called below reads
        // controller, model, view or currentDisplaySettings.
        this.controller = controller;
        this.model = model;
        this.view = model.getVisualizationOptionsView();
        this.currentDisplaySettings = currentDisplaySettings;
        // The helpers depend only on the four fields above, not on each other's results, so their
        // relative order only matters for when the association helper's controller call happens.
        this.speedVsAccuracy = getFromSettingsSpeedVsAccuracy();
        this.opacity = getFromSettingsOpacity();
        this.signalPredictionMode = getFromSettingsSignalPredictionMode();
        this.adapterName = getFromSettingsAdapterName();
        this.noiseFloorValueBandMap = new HashMap<>();
        // Example: a stored noise floor of "-92" for a band maps that band to -92, and an empty
        // string maps it to 0; a non-integer string makes Integer.parseInt throw and the
        // constructor fail.
        FrequencyBand.KNOWN_VALUES.forEach(band -> noiseFloorValueBandMap.put(band, getFromSettingsNoiseFloor(band)));
        this.isViewAsMobileDevice = getFromSettingsViewAsMobileDevice();
        this.channelOverlapMinSigStrLimit = getFromSettingsChannelInterferenceMinSigStrLimit();
        this.channelOverlapAssociationLimit = getFromSettingsChannelInterferenceAssociationLimit();
        this.channelBandwidthMinSigStrLimit = getFromSettingsChannelBandwidthMinSigStrLimit();
        this.numApsMinSigStrLimit = getFromSettingsNumApsMinSigStrLimit();
        this.bluetoothSigStrLimit = getFromSettingsBluetoothSigStrLimit();
        // This may invoke controller.configureAssociation() before the remaining fields of this
        // object are set.
        this.associationMode = getFromSettingsAssociationMode();
        this.networkHealthPassConditionValue = getFromSettingsNetworkHealthPassConditionValue();
        this.channelInterferenceChannelToShow = getFromSettingsChannelInterferenceChannel();
        this.channelOverlapModeEnumTypeValue = getFromSettingsChannelInterferenceModeTypeValue();
        this.channelViewModeEnumTypeValue = getFromSettingsChannelViewModeTypeValue();
        this.spectrumUtilChannelOption = getFromSettingsSpectrumUtilChannelOption();
        this.settingsSpectrumUtilChannelValue = getFromSettingsSpectrumUtilChannelValue();
        this.channelPowerAtChannel = getFromSettingsChannelPowerAtChannelOption();
        this.channelPowerAtChannelOption = getFromSettingsChannelPowerAtChannelValue();
        this.noiseType = getFromSettingsNoiseType();
        this.noiseOption = getFromSettingsNoiseOption();
        this.noiseAtChannel = getFromSettingsNoiseAtChannel();
        this.throughputMode = getFromSettingsThroughputMode();
        this.dataRateMode = getFromSettingsDataRateMode();
    }

    public SpeedVsAccuracy getSpeedVsAccuracy() {
        return speedVsAccuracy;
    }

    public Opacity getOpacity() {
        return opacity;
    }

    public SignalPredictionMode getSignalPredictionMode() {
        return signalPredictionMode;
    }

    public String getAdapterName() {
        return adapterName;
    }

    /**
     * Returns null for a band outside FrequencyBand.KNOWN_VALUES; unboxing that result into an int
     * would throw NullPointerException.
     */
    public Integer getNoiseFloorValue(FrequencyBand frequencyBand) {
        return noiseFloorValueBandMap.get(frequencyBand);
    }

    public boolean isViewAsMobileDevice() {
        return isViewAsMobileDevice;
    }

    public int getChannelOverlapMinSigStrLimit() {
        return channelOverlapMinSigStrLimit;
    }

    public int getChannelBandwidthMinSigStrLimit() {
        return channelBandwidthMinSigStrLimit;
    }

    public int getChannelInterfenceAssociationLimit() {
        return channelOverlapAssociationLimit;
    }

    public int getNumApsMinSigStrLimit() {
        return numApsMinSigStrLimit;
    }

    public int getBluetoothSigStrLimit() {
        return bluetoothSigStrLimit;
    }

    public AssociationMode getAssociationMode() {
        return associationMode;
    }

    public NetworkHealthPassConditionType.NetworkHealthPassConditionValue getNetworkHealthPassConditionValue() {
        return networkHealthPassConditionValue;
    }

    public int getChannelInterferenceChannelToShow() {
        return channelInterferenceChannelToShow;
    }

    public ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue getChannelOverlapModeEnumTypeValue() {
        return channelOverlapModeEnumTypeValue;
    }

    public ChannelViewModeEnumType.ChannelViewModeEnumTypeValue getChannelViewModeEnumTypeValue() {
        return channelViewModeEnumTypeValue;
    }

    public ValueChannelOption getSpectrumUtilChannelOption() {
        return spectrumUtilChannelOption;
    }

    public Channel getSettingsSpectrumUtilChannelValue() {
        return settingsSpectrumUtilChannelValue;
    }

    public ValueChannelOption getChannelPowerAtChannel() {
        return channelPowerAtChannel;
    }

    public Channel getChannelPowerAtChannelOption() {
        return channelPowerAtChannelOption;
    }

    public NoiseType getNoiseType() {
        return noiseType;
    }

    public NoiseOption getNoiseOption() {
        return noiseOption;
    }

    public Channel getNoiseAtChannel() {
        return noiseAtChannel;
    }

    public ThroughputMode getThroughputMode() {
        return throughputMode;
    }

    public DataRateMode getDataRateMode() {
        return dataRateMode;
    }

    /**
     * Falls back to SpeedVsAccuracy.DEFAULT_SELECTION when nothing is stored and also when
     * fromName returns null for an unrecognised name.
     */
    private SpeedVsAccuracy getFromSettingsSpeedVsAccuracy() {
        SpeedVsAccuracy speedVsAccuracySettings = SpeedVsAccuracy.DEFAULT_SELECTION;
        if (!currentDisplaySettings.getSpeedToAccuracy().isEmpty()) {
            SpeedVsAccuracy speedVsAccuracy = SpeedVsAccuracy.fromName(currentDisplaySettings.getSpeedToAccuracy());
            if (speedVsAccuracy != null) {
                speedVsAccuracySettings = speedVsAccuracy;
            }
        }
        return speedVsAccuracySettings;
    }

    /**
     * Any non-empty string goes straight to the Opacity constructor, so interpreting or rejecting
     * it is left to Opacity.
     */
    private Opacity getFromSettingsOpacity() {
        Opacity opacitySettings = Opacity.DEFAULT_OPACITY;
        if (!currentDisplaySettings.getVisualizationOpacity().isEmpty()) {
            String opacityValue = currentDisplaySettings.getVisualizationOpacity();
            opacitySettings = new Opacity(opacityValue);
        }
        return opacitySettings;
    }

    /**
     * Defaults to ONE_FLOOR and uses the same empty-or-unrecognised fallback as the speed versus
     * accuracy setting.
     */
    private SignalPredictionMode getFromSettingsSignalPredictionMode() {
        SignalPredictionMode signalPredictionModeSettings = SignalPredictionMode.ONE_FLOOR;
        if (!currentDisplaySettings.getSignalPrediction().isEmpty()) {
            SignalPredictionMode signalPredictionMode = SignalPredictionMode.fromName(currentDisplaySettings.getSignalPrediction());
            if (signalPredictionMode != null) {
                signalPredictionModeSettings = signalPredictionMode;
            }
        }
        return signalPredictionModeSettings;
    }

    /**
     * Returns the empty string, not null, when no adapter is stored.
     */
    private String getFromSettingsAdapterName() {
        String adapterNameSettings = "";
        if (!currentDisplaySettings.getAdapter().isEmpty()) {
            adapterNameSettings = currentDisplaySettings.getAdapter();
        }
        return adapterNameSettings;
    }

    private boolean getFromSettingsViewAsMobileDevice() {
        return currentDisplaySettings.isViewAsMobileDevice();
    }

    /**
     * Uses Integer.parseInt, unlike the signal strength limits below, so a decimal such as "-92.5"
     * throws NumberFormatException out of the constructor instead of being truncated.
     */
    private int getFromSettingsNoiseFloor(FrequencyBand frequencyBand) {
        int noiseFloorValueBandMapSettings = 0;
        if (!currentDisplaySettings.getNoiseFloor(frequencyBand).isEmpty()) {
            noiseFloorValueBandMapSettings = Integer.parseInt(currentDisplaySettings.getNoiseFloor(frequencyBand));
        }
        return noiseFloorValueBandMapSettings;
    }

    /**
     * Defaults to -85. Stored text is read as a double and truncated toward zero by intValue, so
     * "-85.9" gives -85; malformed text throws NumberFormatException, which is not caught here.
     */
    private int getFromSettingsChannelInterferenceMinSigStrLimit() {
        int channelOverlapMinimumSignalStrengthSettings = -85;
        if (!currentDisplaySettings.getChannelOverlapMinimumSignalStrength().isEmpty()) {
            channelOverlapMinimumSignalStrengthSettings = (Double.valueOf(currentDisplaySettings.getChannelOverlapMinimumSignalStrength())).intValue();
        }
        return channelOverlapMinimumSignalStrengthSettings;
    }

    /**
     * Defaults to -75 and uses the same double-then-truncate parsing, so "-74.6" becomes -74.
     */
    private int getFromSettingsChannelInterferenceAssociationLimit() {
        int channelInterferenceAssociationLimitDBm = -75;
        if (!currentDisplaySettings.getChannelInterferenceAssociationLimitDBm().isEmpty()) {
            channelInterferenceAssociationLimitDBm = (Double.valueOf(currentDisplaySettings.getChannelInterferenceAssociationLimitDBm())).intValue();
        }
        return channelInterferenceAssociationLimitDBm;
    }

    /**
     * Defaults to -80 and uses the same parsing as the limits above.
     */
    private int getFromSettingsChannelBandwidthMinSigStrLimit() {
        int channelBandwidthMinimumSignalStrengthSettings = -80;
        if (!currentDisplaySettings.getChannelBandwidthMinimumSignalStrength().isEmpty()) {
            channelBandwidthMinimumSignalStrengthSettings = (Double.valueOf(currentDisplaySettings.getChannelBandwidthMinimumSignalStrength())).intValue();
        }
        return channelBandwidthMinimumSignalStrengthSettings;
    }

    /**
     * Defaults to -75 and uses the same parsing as the limits above.
     */
    private int getFromSettingsNumApsMinSigStrLimit() {
        int numApsMinimumSignalStrengthSettings = -75;
        if (!currentDisplaySettings.getNumApsMinimumSignalStrength().isEmpty()) {
            numApsMinimumSignalStrengthSettings = (Double.valueOf(currentDisplaySettings.getNumApsMinimumSignalStrength())).intValue();
        }
        return numApsMinimumSignalStrengthSettings;
    }

    /**
     * Defaults to -80 and uses the same parsing as the limits above.
     */
    private int getFromSettingsBluetoothSigStrLimit() {
        int bluetoothCoverageMinimumSignalStrengthSettings = -80;
        if (!currentDisplaySettings.getBluetoothCoverageMinimumSignalStrength().isEmpty()) {
            bluetoothCoverageMinimumSignalStrengthSettings = (Double.valueOf(currentDisplaySettings.getBluetoothCoverageMinimumSignalStrength())).intValue();
        }
        return bluetoothCoverageMinimumSignalStrengthSettings;
    }

    /**
     * Starts from the global ASSOCIATION_MODE default. A non-empty stored string is handed to
     * AssociationMode.fromString together with that same default as its second argument.
     */
    private AssociationMode getFromSettingsAssociationMode() {
        AssociationMode associationModeSettings = ApplicationVisualizationVariables.ASSOCIATION_MODE.getGlobalDefaultValue().get();
        if (!currentDisplaySettings.getAssociationMode().isEmpty()) {
            associationModeSettings = AssociationMode.fromString(currentDisplaySettings.getAssociationMode(), ApplicationVisualizationVariables.ASSOCIATION_MODE.getGlobalDefaultValue().get());
            // Runs whenever a stored association mode string is present, whatever fromString made
            // of it, and never when the string is empty.
            controller.configureAssociation();
        }
        return associationModeSettings;
    }

    private NetworkHealthPassConditionType.NetworkHealthPassConditionValue getFromSettingsNetworkHealthPassConditionValue() {
        NetworkHealthPassConditionType.NetworkHealthPassConditionValue networkHealthPassConditionValueSettings = VisualizationVariables.NETWORK_HEALTH_PASS_CONDITION_BOTH_BANDS.getGlobalDefaultValue();
        if (!currentDisplaySettings.getNetworkHealthPassCondition().isEmpty()) {
            // A fresh NetworkHealthPassConditionType parses the stored text; an empty string keeps
            // the NETWORK_HEALTH_PASS_CONDITION_BOTH_BANDS global default.
            networkHealthPassConditionValueSettings = new NetworkHealthPassConditionType().parse(currentDisplaySettings.getNetworkHealthPassCondition());
        }
        return networkHealthPassConditionValueSettings;
    }

    /**
     * The only numeric helper that catches NumberFormatException: "6.0" gives 6, while empty or
     * malformed text leaves 0.
     */
    private int getFromSettingsChannelInterferenceChannel() {
        int channelOverlapChannel = 0;
        if (!currentDisplaySettings.getChannelOverlapChannel().isEmpty()) {
            try {
                channelOverlapChannel = Double.valueOf(currentDisplaySettings.getChannelOverlapChannel()).intValue();
            }
            catch (NumberFormatException e) {
            }
        }
        return channelOverlapChannel;
    }

    /**
     * Accepts a stored name only if it exactly and case-sensitively equals the name() of one of
     * the options the controller's model offers. The loop stops at the first such option. Any
     * other text keeps the CHANNEL_OVERLAP_MODE global default.
     */
    private ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue getFromSettingsChannelInterferenceModeTypeValue() {
        ChannelInterferenceModeModel channelInterferenceModeModel = controller.getChannelInterferenceModeModel();
        ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue channelOverlapModeEnumTypeValueSettings = VisualizationVariables.CHANNEL_OVERLAP_MODE.getGlobalDefaultValue();
        if (!currentDisplaySettings.getSelectedChannelOverlapMode().isEmpty()) {
            String selectedChannelViewModeString = currentDisplaySettings.getSelectedChannelOverlapMode();
            for (ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue channelOverlapModeEnumTypeValue : channelInterferenceModeModel.getOptions()) {
                if (channelOverlapModeEnumTypeValue.name().equals(selectedChannelViewModeString)) {
                    channelOverlapModeEnumTypeValueSettings = channelOverlapModeEnumTypeValue;
                    break;
                }
            }
        }
        return channelOverlapModeEnumTypeValueSettings;
    }

    /**
     * Uses the same name matching as the channel overlap mode, against the channel view mode
     * model's options, with CHANNEL_VIEW_MODE as the default.
     */
    private ChannelViewModeEnumType.ChannelViewModeEnumTypeValue getFromSettingsChannelViewModeTypeValue() {
        ChannelViewModeModel channelViewModeModel = controller.getChannelViewModeModel();
        ChannelViewModeEnumType.ChannelViewModeEnumTypeValue channelViewModeEnumTypeValue = VisualizationVariables.CHANNEL_VIEW_MODE.getGlobalDefaultValue();
        if (!currentDisplaySettings.getSelectedChannelViewMode().isEmpty()) {
            String selectedChannelViewModeString = currentDisplaySettings.getSelectedChannelViewMode();
            for (ChannelViewModeEnumType.ChannelViewModeEnumTypeValue channelViewModeEnumType : channelViewModeModel.getOptions()) {
                if (channelViewModeEnumType.name().equals(selectedChannelViewModeString)) {
                    channelViewModeEnumTypeValue = channelViewModeEnumType;
                    break;
                }
            }
        }
        return channelViewModeEnumTypeValue;
    }

    /**
     * Chooses between two options of the spectrum utilisation model. It takes the selected-channel
     * option when that option's toString() equals the stored text, and the max-over-all-channels
     * option otherwise, including when nothing is stored.
     */
    private ValueChannelOption getFromSettingsSpectrumUtilChannelOption() {
        ValueChannelOptionsModel utilChannelOptionsModel = view.getSpectrumUtilizationOption().getUtilizationChannelOptionsModel();
        ValueChannelOption spectrumUtilChannelOptionSettings = utilChannelOptionsModel.getMaxOverAllChannelsOption();
        SelectedChannelOptionModel selectedChannelOptionModel = utilChannelOptionsModel.getSelectedChannelOptionModel();
        if (selectedChannelOptionModel.toString().equals(currentDisplaySettings.getSpectrumUtilChannelOption())) {
            spectrumUtilChannelOptionSettings = selectedChannelOptionModel;
        }
        return spectrumUtilChannelOptionSettings;
    }

    /**
     * Makes the same two-way choice for the spectrum channel power model, compared against the
     * stored power channel option text.
     */
    private ValueChannelOption getFromSettingsChannelPowerAtChannelOption() {
        ValueChannelOptionsModel channelPowerAtChannelOptionsModel = view.getSpectrumChannelPowerOption().getChannelPowerAtChannelOptionsModel();
        ValueChannelOption channelPowerAtChannelSettings = channelPowerAtChannelOptionsModel.getMaxOverAllChannelsOption();
        SelectedChannelOptionModel selectedChannelOptionModel = channelPowerAtChannelOptionsModel.getSelectedChannelOptionModel();
        if (selectedChannelOptionModel.toString().equals(currentDisplaySettings.getSpectrumPowerChannelOption())) {
            channelPowerAtChannelSettings = selectedChannelOptionModel;
        }
        return channelPowerAtChannelSettings;
    }

    /**
     * Returns null when nothing is stored and otherwise the narrow ChannelParser result. The
     * channel is read even when the utilisation option resolved to max over all channels.
     */
    private Channel getFromSettingsSpectrumUtilChannelValue() {
        Channel channelSettings = null;
        if (!currentDisplaySettings.getSpectrumUtilChannelValue().isEmpty() )
        {
            channelSettings = ChannelParser.narrow().parse(currentDisplaySettings.getSpectrumUtilChannelValue());
        }
        return channelSettings;
    }

    /**
     * Same as the utilisation channel, for the stored spectrum power channel value.
     */
    private Channel getFromSettingsChannelPowerAtChannelValue() {
        Channel channelPowerSettings = null;
        if (!currentDisplaySettings.getSpectrumPowerChannelValue().isEmpty() )
        {
            channelPowerSettings = ChannelParser.narrow().parse(currentDisplaySettings.getSpectrumPowerChannelValue());
        }
        return channelPowerSettings;
    }
    /**
     * Returns null when nothing is stored, so callers of getNoiseType must allow for a missing
     * value.
     */
    private NoiseType getFromSettingsNoiseType() {
        if (!currentDisplaySettings.getNoiseType().isEmpty()) {
            return NoiseType.fromSerializableName(currentDisplaySettings.getNoiseType());
        }
        return null;
    }

    /**
     * Picks the first model item whose toString() equals the stored text. With no match or nothing
     * stored, it falls back to the model's max noise option. orElse evaluates getMaxNoiseOption()
     * even when a match is found.
     */
    private NoiseOption getFromSettingsNoiseOption() {
        NoiseOptionsModel noiseOptionsModel = model.getNoiseOptionsModel();
        Optional<NoiseOption> optNoiseOption = Optional.empty();
        if (!currentDisplaySettings.getNoiseOption().isEmpty()) {
            String noiseOptionStr = currentDisplaySettings.getNoiseOption();
            optNoiseOption = noiseOptionsModel.streamItems()
                    .filter(option -> option.toString().equals(noiseOptionStr))
                    .findFirst();
        }
        return optNoiseOption.orElse(noiseOptionsModel.getMaxNoiseOption());
    }

    private Channel getFromSettingsNoiseAtChannel() {
        SelectedChannelNoiseOptionModel noiseAtChannelModel = view.getMeasuredNoiseOption().getNoiseAtChannelModel();
        Optional<Channel> optChannelNoise = Optional.empty();
        if (!currentDisplaySettings.getNoiseAtChannel().isEmpty()) {
            // The parsed channel is kept only if the model's items include an equal channel.
            // Otherwise, or when nothing is stored, channel 1 of FrequencyBand.TWO is returned, so
            // this helper does not yield null.
            Channel noiseAtChannelSettings = ChannelParser.narrow().parse(currentDisplaySettings.getNoiseAtChannel());
            optChannelNoise = noiseAtChannelModel.streamItems()
                    .filter(channel -> channel.equals(noiseAtChannelSettings))
                    .findFirst();
        }
        return optChannelNoise.orElse(Channel.fromNumber(FrequencyBand.TWO, 1));
    }

    /**
     * Matches the stored text against each item's name() and takes the first hit; unknown or empty
     * text falls back to AUTOMATIC.
     */
    private ThroughputMode getFromSettingsThroughputMode() {
        ThroughputModeModel throughputModeModel = model.getThroughputModeModel();
        Optional<ThroughputMode> optThroughputMode = Optional.empty();
        if (!currentDisplaySettings.getThroughputMode().isEmpty()) {
            String throughputModeStr = currentDisplaySettings.getThroughputMode();
            optThroughputMode = throughputModeModel.streamItems()
                    .filter(item -> item.name().equals(throughputModeStr))
                    .findFirst();
        }
        return optThroughputMode.orElse(ThroughputMode.AUTOMATIC);
    }

    /**
     * Uses the same name matching against the data rate model's items; unknown or empty text falls
     * back to SIMULATED.
     */
    private DataRateMode getFromSettingsDataRateMode() {
        DataRateModeModel dataRateModeModel = model.getDataRateModeModel();
        Optional<DataRateMode> optDataRateMode = Optional.empty();
        if (!currentDisplaySettings.getDataRateMode().isEmpty()) {
            String dataRateMode = currentDisplaySettings.getDataRateMode();
            optDataRateMode = dataRateModeModel.streamItems()
                    .filter(item -> item.name().equals(dataRateMode))
                    .findFirst();
        }
        return optDataRateMode.orElse(DataRateMode.SIMULATED);
    }
}
