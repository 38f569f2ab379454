/*
 * Reads the saved display settings once, in the constructor, and turns each stored string into a
 * typed value for the heatmap visualization options. The getters then return those values
 * unchanged. Each getFromSettings helper starts from a default and replaces it only when the saved
 * string is non-empty and can be matched or parsed. Several helpers also read option lists from
 * the controller, the model or the view, so those references are assigned before any helper runs.
 * Malformed numeric limits and unmatched noise-option, throughput or data-rate names throw out of
 * the constructor, while many other lookups keep their default instead.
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
import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;
import com.sellenia.visualization.options.ChannelViewModeEnumType.ChannelViewModeEnumTypeValue;
import com.sellenia.visualization.options.EnumTypeValue;
import com.sellenia.visualization.options.NetworkHealthPassConditionType;
import com.sellenia.visualization.options.NetworkHealthPassConditionType.NetworkHealthPassConditionValue;
import com.sellenia.wifi.channel.Channel;

/**
 * A read-only snapshot: every option field is final and set exactly once by the constructor, and
 * nothing here writes values back into CurrentDisplaySettings.
 */
public class VisualizationOptionsSettings {
    
    /**
     * Collaborators the helpers read option lists from. The controller is also called back once
     * when a saved association mode exists.
     */
    private final VisualizationOptionsController controller;
    private final VisualizationOptionsModel model;
    /**
     * Not passed in; taken from the model in the constructor.
     */
    private final VisualizationOptionsView view;
    private final CurrentDisplaySettings currentDisplaySettings;

    private final SpeedVsAccuracy speedVsAccuracy;
    private final Opacity opacity;
    private final SignalPredictionMode signalPredictionMode;
    private final String adapterName;
    private final boolean isViewAsMobileDevice;
    /**
     * Noise floor values for the two bands, 0 when nothing was saved.
     */
    private final int twoPointFourGhzValue;
    private final int fiveGhzValue;
    /**
     * Signal and association limits, truncated to whole numbers. Each has its own default (-85,
     * -70, -80, -75, -80) when unset.
     */
    private final int channelOverlapMinSigStrLimit;
    private final int channelOverlapAssociationLimit;
    private final int channelBandwidthMinSigStrLimit;
    private final int numApsMinSigStrLimit;
    private final int bluetoothSigStrLimit;
    private final AssociationMode associationMode;
    private final NetworkHealthPassConditionValue networkHealthPassConditionValue;
    /**
     * 0 when the saved channel is empty or cannot be parsed as a number.
     */
    private final int channelInterferenceChannelToShow;
    private final ChannelOverlapModeEnumTypeValue channelOverlapModeEnumTypeValue;
    private final ChannelViewModeEnumTypeValue channelViewModeEnumTypeValue;
    private final ValueChannelOption spectrumUtilChannelOption;
    /**
     * Null when no spectrum utilization channel was saved.
     */
    private final Channel settingsSpectrumUtilChannelValue;
    /**
     * Despite its name, this field holds the option object, and the next field holds the parsed
     * Channel, which is null when unset.
     */
    private final ValueChannelOption channelPowerAtChannel;
    private final Channel channelPowerAtChannelOption;
    private final NoiseType noiseType;
    private final NoiseOption noiseOption;
    /**
     * Always a non-null channel: the model's matching item, or channel 1.
     */
    private final Channel noiseAtChannel;
    private final ThroughputMode throughputMode;
    private final DataRateMode dataRateMode;

    public VisualizationOptionsSettings(VisualizationOptionsController controller,
            VisualizationOptionsModel model,
            CurrentDisplaySettings currentDisplaySettings) {
        this.controller = controller;
        this.model = model;
        // Must be set before the spectrum and noise-at-channel helpers run, since they read option
        // models from the view.
        this.view = model.getVisualizationOptionsView();
        this.currentDisplaySettings = currentDisplaySettings;

        // Every helper below reads currentDisplaySettings and some read controller, model or view,
        // so these assignments must stay after the four above.
        this.speedVsAccuracy = getFromSettingsSpeedVsAccuracy();
        this.opacity = getFromSettingsOpacity();
        this.signalPredictionMode = getFromSettingsSignalPredictionMode();
        this.adapterName = getFromSettingsAdapterName();
        this.isViewAsMobileDevice = getFromSettingsViewAsMobileDevice();
        this.twoPointFourGhzValue = getFromSettingsNoiseFloorTwoPointFourGhz();
        this.fiveGhzValue = getFromSettingsNoiseFloorFiveGhz();
        this.channelOverlapMinSigStrLimit = getFromSettingsChannelInterferenceMinSigStrLimit();
        this.channelOverlapAssociationLimit = getFromSettingsChannelInterferenceAssociationLimit();
        this.channelBandwidthMinSigStrLimit = getFromSettingsChannelBandwidthMinSigStrLimit();
        this.numApsMinSigStrLimit = getFromSettingsNumApsMinSigStrLimit();
        this.bluetoothSigStrLimit = getFromSettingsBluetoothSigStrLimit();
        // When a saved association mode exists, this call also invokes
        // controller.configureAssociation while the remaining fields of this object are still
        // unset.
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

    public boolean isViewAsMobileDevice() {
        return isViewAsMobileDevice;
    }

    public int getTwoPointFourGhzValue() {
        return twoPointFourGhzValue;
    }

    public int getFiveGhzValue() {
        return fiveGhzValue;
    }

    public int getChannelOverlapMinSigStrLimit() {
        return channelOverlapMinSigStrLimit;
    }

    public int getChannelBandwidthMinSigStrLimit() {
        return channelBandwidthMinSigStrLimit;
    }

    /**
     * Returns the association limit that the constructor filled from the channel interference
     * association setting.
     */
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

    public NetworkHealthPassConditionValue getNetworkHealthPassConditionValue() {
        return networkHealthPassConditionValue;
    }

    public int getChannelInterferenceChannelToShow() {
        return channelInterferenceChannelToShow;
    }

    public ChannelOverlapModeEnumTypeValue getChannelOverlapModeEnumTypeValue() {
        return channelOverlapModeEnumTypeValue;
    }

    public ChannelViewModeEnumTypeValue getChannelViewModeEnumTypeValue() {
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
     * Keeps DEFAULT_SELECTION when the saved name is empty or when fromName returns null for an
     * unknown name.
     */
    private SpeedVsAccuracy getFromSettingsSpeedVsAccuracy() {
        SpeedVsAccuracy speedvsAccuracy = SpeedVsAccuracy.DEFAULT_SELECTION;
        
        if (!currentDisplaySettings.getSpeedToAccuracy().isEmpty()) {
            SpeedVsAccuracy savedAccuracy = SpeedVsAccuracy.fromName(currentDisplaySettings.getSpeedToAccuracy());
            
            if (savedAccuracy != null) {
                speedvsAccuracy = savedAccuracy;
            }
        }
        return speedvsAccuracy;
    }

    /**
     * Any non-empty string goes straight to the Opacity constructor, so how it is parsed or
     * rejected is up to Opacity.
     */
    private Opacity getFromSettingsOpacity() {
        Opacity opacity = Opacity.DEFAULT_OPACITY;
        
        if (!currentDisplaySettings.getVisualizationOpacity().isEmpty()) {
            String visualizationOpacity = currentDisplaySettings.getVisualizationOpacity();
            opacity = new Opacity(visualizationOpacity);
        }
        return opacity;
    }

    /**
     * Defaults to ONE_FLOOR; an unknown saved name, for which fromName returns null, also keeps
     * that default.
     */
    private SignalPredictionMode getFromSettingsSignalPredictionMode() {
        SignalPredictionMode savedMode = SignalPredictionMode.ONE_FLOOR;
        
        if (!currentDisplaySettings.getSignalPrediction().isEmpty()) {
            SignalPredictionMode predictionMode = SignalPredictionMode.fromName(currentDisplaySettings.getSignalPrediction());
            
            if (predictionMode != null) {
                savedMode = predictionMode;
            }
        }
        return savedMode;
    }

    /**
     * Returns the saved adapter name, or an empty string meaning no adapter was chosen.
     */
    private String getFromSettingsAdapterName() {
        String adapterName = "";
        
        if (!currentDisplaySettings.getAdapter().isEmpty()) {
            adapterName = currentDisplaySettings.getAdapter();
        }
        return adapterName;
    }

    private boolean getFromSettingsViewAsMobileDevice() {
        return currentDisplaySettings.isViewAsMobileDevice();
    }

    /**
     * Parsed with Integer.valueOf, so "-92" gives -92, while a decimal such as "-92.5" throws
     * NumberFormatException. The signal limits below accept decimals.
     */
    private int getFromSettingsNoiseFloorTwoPointFourGhz() {
        int savedTwoPointFourGhzValue = 0;
        
        if (!currentDisplaySettings.getNoiseFloor2_4GHz().isEmpty()) {
            savedTwoPointFourGhzValue = Integer.valueOf(currentDisplaySettings.getNoiseFloor2_4GHz());
        }
        return savedTwoPointFourGhzValue;
    }

    /**
     * Same rule as the 2.4 GHz value: empty gives 0, and only whole-number text parses.
     */
    private int getFromSettingsNoiseFloorFiveGhz() {
        int fiveGhzValue = 0;
        
        if (!currentDisplaySettings.getNoiseFloor5GHz().isEmpty()) {
            fiveGhzValue = Integer.valueOf(currentDisplaySettings.getNoiseFloor5GHz());
        }
        return fiveGhzValue;
    }

    /**
     * Parsed as a double and then truncated toward zero, so "-85.7" gives -85. Non-numeric text
     * throws NumberFormatException out of the constructor.
     */
    private int getFromSettingsChannelInterferenceMinSigStrLimit() {
        int minSigStrLimit = -85;
    
        if (!currentDisplaySettings.getChannelOverlapMinimumSignalStrength().isEmpty()) {
            minSigStrLimit = Double.valueOf(currentDisplaySettings.getChannelOverlapMinimumSignalStrength()).intValue();
        }
        return minSigStrLimit;
    }

    /**
     * Default -70 dBm when unset; a saved "-67.9" becomes -67.
     */
    private int getFromSettingsChannelInterferenceAssociationLimit() {
        int associationLimit = -70;
        
        if (!currentDisplaySettings.getChannelInterferenceAssociationLimitDBm().isEmpty()) {
            associationLimit = Double.valueOf(currentDisplaySettings.getChannelInterferenceAssociationLimitDBm()).intValue();
        }
        return associationLimit;
    }

    /**
     * Default -80 when unset; saved values are truncated the same way as the other limits.
     */
    private int getFromSettingsChannelBandwidthMinSigStrLimit() {
        int minSigStrLimit = -80;
        
        if (!currentDisplaySettings.getChannelBandwidthMinimumSignalStrength().isEmpty()) {
            minSigStrLimit = Double.valueOf(currentDisplaySettings.getChannelBandwidthMinimumSignalStrength()).intValue();
        }
        return minSigStrLimit;
    }

    /**
     * Default -75 when unset.
     */
    private int getFromSettingsNumApsMinSigStrLimit() {
        int minSigStrLimit = -75;
        
        if (!currentDisplaySettings.getNumApsMinimumSignalStrength().isEmpty()) {
            minSigStrLimit = Double.valueOf(currentDisplaySettings.getNumApsMinimumSignalStrength()).intValue();
        }
        return minSigStrLimit;
    }

    /**
     * Default -80 when unset.
     */
    private int getFromSettingsBluetoothSigStrLimit() {
        int sigMinStrLimit = -80;
        
        if (!currentDisplaySettings.getBluetoothCoverageMinimumSignalStrength().isEmpty()) {
            sigMinStrLimit = Double.valueOf(currentDisplaySettings.getBluetoothCoverageMinimumSignalStrength()).intValue();
        }
        return sigMinStrLimit;
    }

    private AssociationMode getFromSettingsAssociationMode() {
        // Both the unset case and the fallback passed to fromString use the same global default of
        // ASSOCIATION_MODE.
        AssociationMode associationMode = (AssociationMode) ApplicationVisualizationVariables.ASSOCIATION_MODE.<EnumTypeValue<?>>getGlobalDefaultValue().get();
        
        if (!currentDisplaySettings.getAssociationMode().isEmpty()) {
            associationMode = AssociationMode.fromString(currentDisplaySettings.getAssociationMode(), 
                    (AssociationMode) ApplicationVisualizationVariables.ASSOCIATION_MODE.<EnumTypeValue<?>>getGlobalDefaultValue().get());
            // Runs only when a saved mode string exists, whether or not it matched a known mode.
            controller.configureAssociation();
        }
        return associationMode;
    }

    private NetworkHealthPassConditionValue getFromSettingsNetworkHealthPassConditionValue() {
        NetworkHealthPassConditionValue networkHealthPassConditionValue = 
                VisualizationVariables.NETWORK_HEALTH_PASS_CONDITION_BOTH_BANDS.getGlobalDefaultValue();

        // Any exception from parsing is swallowed, so a malformed saved value silently keeps the
        // both-bands global default.
        if (!currentDisplaySettings.getNetworkHealthPassCondition().isEmpty()) {
            try {
                networkHealthPassConditionValue = (NetworkHealthPassConditionValue) new NetworkHealthPassConditionType().parse(currentDisplaySettings.getNetworkHealthPassCondition());
            } catch (Exception e) {}
        }
        return networkHealthPassConditionValue;
    }

    /**
     * Truncates like the limits, so "6.0" gives 6. Unlike them, a parse failure is caught and
     * leaves 0.
     */
    private int getFromSettingsChannelInterferenceChannel() {
        int channelInterferenceChannelToShow = 0;
        
        if (!currentDisplaySettings.getChannelOverlapChannel().isEmpty()) {
            try {
                channelInterferenceChannelToShow = Double.valueOf(currentDisplaySettings.getChannelOverlapChannel()).intValue();
            } catch(Exception e) {}
        }
        return channelInterferenceChannelToShow;
    }

    /**
     * Matches the saved string against the enum name of each option the controller's channel
     * interference model offers. The first match wins, and no match keeps the global default.
     */
    private ChannelOverlapModeEnumTypeValue getFromSettingsChannelInterferenceModeTypeValue() {
        ChannelInterferenceModeModel channelInterferenceModeModel = controller.getChannelInterferenceModeModel();
        ChannelOverlapModeEnumTypeValue channelMode = VisualizationVariables.CHANNEL_OVERLAP_MODE.getGlobalDefaultValue();

        if(!currentDisplaySettings.getSelectedChannelOverlapMode().isEmpty()) {
            String channelModeEnumName = currentDisplaySettings.getSelectedChannelOverlapMode();
            
            for (ChannelOverlapModeEnumTypeValue value : channelInterferenceModeModel.getOptions()) {
                if(value.name().equals(channelModeEnumName)) {
                    channelMode = value;
                    break;
                }
            }
        }
        return channelMode;
    }

    /**
     * Same matching as the overlap mode, but over the options of the controller's channel view
     * mode model.
     */
    private ChannelViewModeEnumTypeValue getFromSettingsChannelViewModeTypeValue() {
        ChannelViewModeModel channelViewModeModel = controller.getChannelViewModeModel();
        ChannelViewModeEnumTypeValue viewModeTypeValue = VisualizationVariables.CHANNEL_VIEW_MODE.getGlobalDefaultValue();
        
        if(!currentDisplaySettings.getSelectedChannelViewMode().isEmpty()) {
            String channelViewModeEnumName = currentDisplaySettings.getSelectedChannelViewMode();
            
            for (ChannelViewModeEnumTypeValue value : channelViewModeModel.getOptions()) {
                if(value.name().equals(channelViewModeEnumName)) {
                    viewModeTypeValue = value;
                    break;
                }
            }
        }
        return viewModeTypeValue;
    }

    /**
     * Chooses between two options of the view's utilization model. The selected-channel option
     * wins only when its toString equals the saved string. Anything else, including an empty or
     * null saved value, gives the max-over-all-channels option.
     */
    private ValueChannelOption getFromSettingsSpectrumUtilChannelOption() {
        ValueChannelOptionsModel utilizationChannelOptions = view.getSpectrumUtilizationOption()
                .getUtilizationChannelOptionsModel();
        
        ValueChannelOption utilChannelOption = utilizationChannelOptions.getMaxOverAllChannelsOption();
        SelectedChannelOptionModel selectedChannelOptionModel = utilizationChannelOptions.getSelectedChannelOptionModel();
        
        if (selectedChannelOptionModel.toString().equals(currentDisplaySettings.getSpectrumUtilChannelOption()) ) {
            utilChannelOption = selectedChannelOptionModel;
        }
        return utilChannelOption;
    }

    /**
     * Same choice as the utilization option, but against the saved spectrum power channel option
     * and the channel power model.
     */
    private ValueChannelOption getFromSettingsChannelPowerAtChannelOption() {
        ValueChannelOptionsModel channelPowerAtChannelOptions = view.getSpectrumChannelPowerOption()
                .getChannelPowerAtChannelOptionsModel();
        
        ValueChannelOption powerChannelOption = channelPowerAtChannelOptions.getMaxOverAllChannelsOption();
        SelectedChannelOptionModel selectedChannelOptionModel = channelPowerAtChannelOptions.getSelectedChannelOptionModel();
        
        if (selectedChannelOptionModel.toString().equals(currentDisplaySettings.getSpectrumPowerChannelOption())) {
            powerChannelOption = selectedChannelOptionModel;
        }
        return powerChannelOption;
    }

    /**
     * Null when unset. A saved string is handed to Channel.parse as is, without checking it
     * against any model's items.
     */
    private Channel getFromSettingsSpectrumUtilChannelValue() {
        Channel spectrumUtilChannelValue = null;
        
        if (!currentDisplaySettings.getSpectrumUtilChannelValue().isEmpty()) {
            spectrumUtilChannelValue = Channel.parse(currentDisplaySettings.getSpectrumUtilChannelValue());
        }
        return spectrumUtilChannelValue;
    }

    /**
     * Same as the utilization channel value, read from the saved spectrum power channel string.
     */
    private Channel getFromSettingsChannelPowerAtChannelValue() {
        Channel channelPowerAtChannel = null;

        if (!currentDisplaySettings.getSpectrumPowerChannelValue().isEmpty()) {
            channelPowerAtChannel = Channel.parse(currentDisplaySettings.getSpectrumPowerChannelValue());
        }
        return channelPowerAtChannel;
    }

    /**
     * Null when unset; for a non-empty value the result is whatever fromSerializableName returns.
     */
    private NoiseType getFromSettingsNoiseType() {
        if (!currentDisplaySettings.getNoiseType().isEmpty()) {
            return NoiseType.fromSerializableName(currentDisplaySettings.getNoiseType());
        }
        return null;
    }

    private NoiseOption getFromSettingsNoiseOption() {
        // Reads its options from the model, not from the view.
        NoiseOptionsModel noiseOptionsModel = model.getNoiseOptionsModel();
        NoiseOption noiseOption;
        
        if (!currentDisplaySettings.getNoiseOption().isEmpty()) {
            String currentNoiseOption = currentDisplaySettings.getNoiseOption();
            // Takes the first model item whose toString equals the saved string. If none matches,
            // get() throws NoSuchElementException out of the constructor.
            noiseOption = noiseOptionsModel.streamItems().filter(opt -> 
                (opt.toString().equals(currentNoiseOption))).findFirst().get();
        } else {
            // An empty saved value selects the model's max noise option.
            noiseOption = noiseOptionsModel.getMaxNoiseOption();
        }
        return noiseOption;
    }

    private Channel getFromSettingsNoiseAtChannel() {
        // Reads its channel list from the view's measured noise option, which the constructor has
        // already assigned.
        SelectedChannelNoiseOptionModel channelNoiseOptionModel = view.getMeasuredNoiseOption().getNoiseAtChannelModel();
        
        Channel savedNoiseAtChannel;
        
        if (!currentDisplaySettings.getNoiseAtChannel().isEmpty()) {
            Channel noiseAtChannelSavedOption = Channel.parse(currentDisplaySettings.getNoiseAtChannel());
            // The parsed channel must equal one of the model's items. No match falls back to
            // channel 1. The returned value is the model's own item, not the parsed
            // one.
            savedNoiseAtChannel = channelNoiseOptionModel.streamItems().filter(opt -> 
                (opt.equals(noiseAtChannelSavedOption))).findFirst().orElse(Channel.fromNumber(1));
        } else {
            // An empty saved value gets the same channel 1 default as a saved channel that no
            // model item matches.
            savedNoiseAtChannel = Channel.fromNumber(1);
        }
        return savedNoiseAtChannel;
    }

    private ThroughputMode getFromSettingsThroughputMode() {
        ThroughputModeModel throughputModeModel = model.getThroughputModeModel();
        ThroughputMode savedMode;
        
        if (!currentDisplaySettings.getThroughputMode().isEmpty()) {
            String savedModeValue = currentDisplaySettings.getThroughputMode();
            // Matches the saved string against each model item's enum name; an unknown name makes
            // get() throw NoSuchElementException.
            savedMode = throughputModeModel.streamItems().filter(speedMode -> 
                (speedMode.name().equals(savedModeValue))).findFirst().get();
        } else {
            // AUTOMATIC is used only when nothing was saved, not when the saved name fails to
            // match.
            savedMode = ThroughputMode.AUTOMATIC;
        }
        return savedMode;
    }
    
    private DataRateMode getFromSettingsDataRateMode() {
        DataRateModeModel dataRateModeModel = model.getDataRateModeModel();
        DataRateMode savedMode;

        if(!currentDisplaySettings.getDataRateMode().isEmpty()) {
            String savedModeValue = currentDisplaySettings.getDataRateMode();
            // Same name matching as the throughput mode: an unknown name throws, and only an empty
            // value selects SIMULATED.
            savedMode = dataRateModeModel.streamItems().filter(rateMode -> 
                (rateMode.name().equals(savedModeValue))).findFirst().get();
        } else {
            savedMode = DataRateMode.SIMULATED;
        }
        return savedMode;
    }
}
