/*
 * Keeps the heatmap visualization options panel, its option models and the persisted display
 * settings in step with each other and with the heatmap system. Loading runs from the display
 * settings into the option models and view on the JavaFX thread, while the listeners installed by
 * start write each user change back into the display settings and push opacity, granularity and
 * visualization-mode changes into the heatmap system. Whenever the heatmap type, length unit,
 * extrapolation mode or receiver-height visibility changes, the panel is cleared and rebuilt with
 * only the options that fit the selected heatmap type. The constructor wires just the refresh
 * listeners; settings loading and all other listeners exist only after start has run.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.SignalPredictionModeSelection;
import com.sellenia.sitesurvey.heatmap.VisualizationLogger;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationSupportsPointMode;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.heatmap.options.AdapterSelectionModel;
import com.sellenia.sitesurvey.heatmap.options.ChannelViewModeModel;
import com.sellenia.sitesurvey.heatmap.options.NetworkHealthPassConditionModel;
import com.sellenia.sitesurvey.heatmap.options.NthStrongestSignalStrengthModel;
import com.sellenia.sitesurvey.heatmap.options.SignalStrengthLimitSlider;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.channeloverlap.ChannelInterferenceChannelModel;
import com.sellenia.sitesurvey.heatmap.options.channeloverlap.ChannelInterferenceModeModel;
import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateMode;
import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateModeModel;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseTypeModel;
import com.sellenia.sitesurvey.heatmap.options.noise.SelectedChannelNoiseOptionModel;
import com.sellenia.sitesurvey.heatmap.options.signalstrength.SignalStrengthChannelModel;
import com.sellenia.sitesurvey.heatmap.options.spectrum.SelectedChannelOptionModel;
import com.sellenia.sitesurvey.heatmap.options.spectrum.ValueChannelOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputMode;
import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputModeModel;
import com.sellenia.sitesurvey.heatmap.type.AbstractSignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.BluetoothCoverageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelColoringHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.DataRateHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.MaximumChannelBandwidthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SecondarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.TertiarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ThroughputJitterHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityDistributionHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.MaxThroughputHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumChannelPowerHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumUtilizationHeatmapType;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.survey.application.analysis.SiteSurveyAnalysisMode;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.survey.application.ui.analysis.options.AssociationLimitOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseFloorOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseTypeOption;
import com.sellenia.survey.application.ui.analysis.options.PredictionModeOption;
import com.sellenia.survey.application.ui.analysis.options.SpectrumChannelPowerOption;
import com.sellenia.survey.application.ui.analysis.options.SpectrumUtilizationOption;
import com.sellenia.survey.application.ui.analysis.options.VisualizationModeOption;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.WlanAdapterSelection;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.slf4j.Logger;

/**
 * Controller behind the options panel; as an AdapterSelectionHeatmapOptionSupport it also reports
 * whether the adapter selection should be shown and whether the raw or offset adapter is the
 * current choice.
 */
public class VisualizationOptionsController implements AdapterSelectionHeatmapOptionSupport {

    /**
     * Used only to report when the granularity of the latest visualization differs from the chosen
     * speed-versus-accuracy setting.
     */
    private static final Logger LOGGER = VisualizationLogger.getLogger();

    private final HeatmapSystem heatmapSystem;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final VisualizationOptionsView view;
    /**
     * Taken from the heatmap system and used as the source of nearly every option model and
     * slider; the view itself is obtained from it in the constructor.
     */
    private final VisualizationOptionsModel model;
    private final SiteSurveyDomainNoiseType sitesurveyDomainNoiseType;
    /**
     * Queried through isMeasuredNoiseType to decide which noise, noise-floor and adapter controls
     * are enabled and whether the simulated noise button shows as selected.
     */
    private final EffectiveNoiseType effectiveNoiseType;


    /**
     * Receives the adapter combo box, association mode option and display settings both in start
     * and whenever an association-capable heatmap type is shown.
     */
    private final AssociationModeController associationModeControllerList;
    private final CurrentDisplaySettings currentDisplaySettings;
    /**
     * Its state decides whether addVisualizationOptionsToView appends the receiver height option;
     * the same object is handed out as the pre-dialog-open mouse listener, and a change to it
     * rebuilds the panel.
     */
    private final HiddenReceiverHeightOptionVisibleState hiddenReceiverHeightOptionVisibleState;
    private final HiddenAdapterSelectionOptionVisibleState hiddenAdapterSelectionOptionVisibleState;
    private final LengthUnitSetting lengthUnitSelection;
    private final VisualizationModes visualizationModeSelection;

    /**
     * Reset to false at the start of every rebuild and set to true by
     * addVisualizationOptionsToView for the heatmap types that offer adapter selection;
     * isShowAdapterSelection reads it, so its value describes the most recently built panel.
     */
    private final AtomicBoolean adapterSelectionShowState = new AtomicBoolean(false);

    /**
     * All dependent objects are derived from the heatmap system here, so the model, view,
     * visualization modes and effective noise type all belong to that one heatmap system instance.
     */
    public VisualizationOptionsController(HeatmapSystem heatmapSystem,
                                          LengthUnitSetting lengthUnitSelection,
                                          AdjustableGranularityPolicy granularityPolicy,
                                          SiteSurveyDomainNoiseType sitesurveyDomainNoiseType,
                                          AssociationModeController associationModeControllerList,
                                          CurrentDisplaySettings currentDisplaySettings) {
        this.heatmapSystem = heatmapSystem;
        this.model = heatmapSystem.getVisualizationOptionsModel();
        this.view = model.getVisualizationOptionsView();
        this.granularityPolicy = granularityPolicy;
        this.lengthUnitSelection = lengthUnitSelection;
        this.associationModeControllerList = associationModeControllerList;
        this.currentDisplaySettings = currentDisplaySettings;
        this.visualizationModeSelection = heatmapSystem.getVisualizationModes();
        this.effectiveNoiseType = model.getEffectiveNoiseType();
        this.sitesurveyDomainNoiseType = sitesurveyDomainNoiseType;
        // Both visibility states wrap objects from the model, so they observe the same receiver
        // height option and adapter selection that the panel shows.
        this.hiddenReceiverHeightOptionVisibleState = new HiddenReceiverHeightOptionVisibleState(model.getReceiverHeightOption());
        this.hiddenAdapterSelectionOptionVisibleState = new HiddenAdapterSelectionOptionVisibleState(
                model.getVisualizationAdapterSelection());
        // Registered before start so that a length unit or extrapolation mode change rebuilds the
        // panel even before settings are loaded; the length unit is passed to addBasicOptions and
        // the extrapolation mode decides simulated-only mode in refreshVisualizationOptionsView.
        lengthUnitSelection.addUpdateListener(() -> refreshVisualizationOptionsView());

        heatmapSystem.getVisualizationUpdater().getExtrapolationModeObservable().addUpdateListener(
                () -> refreshVisualizationOptionsView());
    }


    @Override
    public VisualizationOptionsView getView(){
        return view;
    }

    /**
     * Order matters: the stored settings are queued for loading first, the display settings
     * listener is registered so later changes reload them, and only then are the controller
     * listeners attached, the granularity factor set, association wiring started and the panel
     * built.
     */
    public void start() {
        refreshValuesFromDisplaySettings();
        currentDisplaySettings.addUpdateListener(this::refreshValuesFromDisplaySettings);
        initiateControllerListeners();
        heatmapSystem.getVisualizationState().smoothVisualizationModeEdgeUpdated();

        // The granularity factor is keyed by the current visualization mode; the slider value is
        // cast to an int index and mapped through SpeedVsAccuracy to its fill distance setting.
        VisualizationModeEnum modeEnum = heatmapSystem.getVisualizationModes().getSelectedObject().getModeEnum();
        granularityPolicy.setGranularityFactor(
                modeEnum, SpeedVsAccuracy.fromIndex((int) view.getSpeedVsAccuracySlider().getValue()).getFillDistanceSetting());
        // Association wiring needs the combo box and option created by the view, so it runs after
        // the listeners are attached and before the first panel rebuild.
        associationModeControllerList.start(view.getAdapterSelectionComboBox(), view.getAssociationModeOption(), currentDisplaySettings);
        refreshVisualizationOptionsView();
    }

    /**
     * The settings object is built on the calling thread as a snapshot, then applied on the JavaFX
     * thread because it touches view controls.
     */
    private void refreshValuesFromDisplaySettings(){
        VisualizationOptionsSettings settings = new VisualizationOptionsSettings(this, model, currentDisplaySettings);
        JavaFXUtil.runLaterInJfxThread(() -> {
            setSettingsValuesToModel(settings);
            // After every reload the visualization mode is reset to the default, so a display
            // settings change also discards any mode the user picked in the panel.
            selectVisualizationMode(VisualizationModes.DEFAULT_MODE);
        });
    }

    /**
     * Pushes every stored setting into the view and models; individual steps choose defaults when
     * the stored value is empty, zero or null.
     */
    private void setSettingsValuesToModel(VisualizationOptionsSettings settings){

        view.getSpeedVsAccuracySlider().setSpeedVsAccuracyValue(settings.getSpeedVsAccuracy(), false);

        // Opacity goes both to the heatmap system, which renders it, and to the slider, so the
        // picture and the control agree after loading.
        Opacity opacity = settings.getOpacity();
        heatmapSystem.applyOpacity(opacity);
        model.getVisualizationOpacitySlider().setOpacity(opacity.getIntValue());

        // The prediction buttons are updated directly here instead of relying on the selection
        // listener, which initPredictionModeListenerAndActions installs only during start.
        SignalPredictionModeSelection signalPredictionModeSelection = getSignalPredictionModeSelection();
        signalPredictionModeSelection.select(settings.getSignalPredictionMode());
        updateSignalPredictionView(signalPredictionModeSelection.getSelectedObject());



        // These helpers write to separate groups of options and do not read each other's results.
        setAdapterSettingsValuesToModel(settings);
        setNoiseFloorSettingsValuesToModel(settings);
        setSigStrLimitSettingsValuesToModel(settings);
        setChannelSettingsValuesToModel(settings);
        setSpectrumSettingsValuesToModel(settings);
        setNoiseSettingsValuesToModel(settings);
    }

    /**
     * An explicit adapter name wins; with an empty name the mobile-device flag chooses between the
     * view-as-mobile-device adapter and the raw adapter.
     */
    private void setAdapterSettingsValuesToModel(VisualizationOptionsSettings settings){
        AdapterSelectionModel adapterSelectionModel = model.getAdapterSelectionModel();
        String adapterName = settings.getAdapterName();
        if (!adapterName.isEmpty()) {
            adapterSelectionModel.selectAdapterByName(adapterName);
        } else {
            if (settings.isViewAsMobileDevice()) {
                adapterSelectionModel.selectViewAsMobileDeviceAdapter();
            } else {
                adapterSelectionModel.selectRawAdapter();
            }
        }
    }
    /**
     * Each band is handled on its own: a stored 0 means the band falls back to its default, any
     * other value is applied as is, so 0 itself can never be kept as an explicit noise floor.
     */
    private void setNoiseFloorSettingsValuesToModel(VisualizationOptionsSettings settings){
        // Set defaults unless the default value has been overridden in display settings
        NoiseFloorOption noiseFloorOption = getNoiseFloorOption();
        int twoPointFourGhzValue = settings.getTwoPointFourGhzValue();
        if (twoPointFourGhzValue == 0) {
            noiseFloorOption.setDefaultTwoPointFourGhz();
        } else {
            noiseFloorOption.setTwoPointFourGhzValue(twoPointFourGhzValue);
        }
        int fiveGhzValue = settings.getFiveGhzValue();
        if (fiveGhzValue == 0) {
            noiseFloorOption.setDefaultFiveGhz();
        } else {
            noiseFloorOption.setFiveGhzValue(fiveGhzValue);
        }
    }

    /**
     * Loads the minimum signal strength limits for channel interference, channel bandwidth, number
     * of access points and Bluetooth coverage, plus the association mode and the network health
     * pass condition.
     */
    private void setSigStrLimitSettingsValuesToModel(VisualizationOptionsSettings settings){
        getChannelInterferenceSignalStrengthLimitSlider().setSignalStrengthLimit(settings.getChannelOverlapMinSigStrLimit());
        getChannelInterferenceAssociationLimitOption().getSlider().setSignalStrengthLimit(settings.getChannelInterfenceAssociationLimit());
        getChannelBandwidthSignalStrengthLimitModel().setSignalStrengthLimit(settings.getChannelBandwidthMinSigStrLimit());
        getNumberOfApsSignalStrengthLimitModel().setSignalStrengthLimit(settings.getNumApsMinSigStrLimit());
        model.getBluetoothSignalStrengthLimitSlider().setSignalStrengthLimit(settings.getBluetoothSigStrLimit());
        model.getAssociationModeModel().select(settings.getAssociationMode());
        getNetworkHealthPassConditionModel().select(settings.getNetworkHealthPassConditionValue());
    }

    /**
     * Restores channel related choices; the signal strength channel is always reset to all
     * channels, whatever the stored settings hold.
     */
    private void setChannelSettingsValuesToModel(VisualizationOptionsSettings settings){
        ChannelInterferenceChannelModel channelInterferenceChannelModel = getChannelInterferenceChannelModel();
        SignalStrengthChannelModel signalStrengthChannelModel = getSignalStrengthChannelModel();

        signalStrengthChannelModel.setAllChannels();
        int channelInterferenceChannelToShow = settings.getChannelInterferenceChannelToShow();
        // A stored channel of 0 stands for all associated channels; any other number selects that
        // channel directly.
        if (channelInterferenceChannelToShow == 0) {
            channelInterferenceChannelModel.setAllAssoicatedChannels();
        } else {
            channelInterferenceChannelModel.setSelectedItem(channelInterferenceChannelToShow);
        }

        getChannelInterferenceModeModel().select(settings.getChannelOverlapModeEnumTypeValue());
        getChannelViewModeModel().select(settings.getChannelViewModeEnumTypeValue());

    }
    /**
     * Spectrum utilization and channel power are loaded the same way: first the option kind, then
     * the specific channel, with a null stored channel resetting the channel model to its default.
     */
    private void setSpectrumSettingsValuesToModel(VisualizationOptionsSettings settings){
        SpectrumUtilizationOption spectrumUtilizationOption = view.getSpectrumUtilizationOption();
        SelectedChannelOptionModel utilizationAtChannelModel = spectrumUtilizationOption.getUtilizationAtChannelModel();
        SpectrumChannelPowerOption spectrumChannelPowerOption = view.getSpectrumChannelPowerOption();
        SelectedChannelOptionModel channelPowerAtChannelModel = spectrumChannelPowerOption.getChannelPowerAtChannelModel();

        spectrumUtilizationOption.getUtilizationChannelOptionsModel().select(settings.getSpectrumUtilChannelOption());
        Channel settingsSpectrumUtilChannelValue = settings.getSettingsSpectrumUtilChannelValue();
        if (settingsSpectrumUtilChannelValue != null) {
            utilizationAtChannelModel.select(settingsSpectrumUtilChannelValue);
        } else {
            utilizationAtChannelModel.resetToDefaultChannel();
        }

        spectrumChannelPowerOption.getChannelPowerAtChannelOptionsModel().select(settings.getChannelPowerAtChannel());
        Channel channelPowerAtChannelOption = settings.getChannelPowerAtChannelOption();
        if (channelPowerAtChannelOption != null) {
            channelPowerAtChannelModel.select(channelPowerAtChannelOption);
        } else {
            channelPowerAtChannelModel.resetToDefaultChannel();
        }
    }
    /**
     * A null stored noise type selects automatic noise type detection instead of a fixed type.
     */
    private void setNoiseSettingsValuesToModel(VisualizationOptionsSettings settings){
        NoiseTypeModel noiseTypeSelectionModel = model.getNoiseTypeSelectionModel();
        NoiseType noiseType = settings.getNoiseType();
        if (noiseType != null) {
            noiseTypeSelectionModel.select(noiseType);
        } else {
            noiseTypeSelectionModel.selectAutomaticNoiseType();
        }
        // Derived from the effective noise type after selection rather than from the stored value,
        // so an automatic choice that resolves to measured noise leaves the simulated button
        // unselected.
        view.getNoiseTypeSelectionOption().setSimulatedTypeSelected(! this.effectiveNoiseType.isMeasuredNoiseType());

        // The measured noise option, noise channel, throughput mode and data rate mode are
        // restored unconditionally, even when the current heatmap type does not show them.
        view.getMeasuredNoiseOption().getNoiseOptionsModel().select(settings.getNoiseOption());
        view.getMeasuredNoiseOption().getNoiseAtChannelModel().select(settings.getNoiseAtChannel());
        model.getThroughputModeModel().select(settings.getThroughputMode());
        model.getDataRateModeModel().select(settings.getDataRateMode());
    }

    /**
     * Installs every listener that keeps models, view and display settings in step; called once
     * from start, so calling start again would register each listener a second time.
     */
    private void initiateControllerListeners(){
        initHeatmapListeners();
        initVisualizationModeListenerAndActions();
        initNetworkHealthPassConditionListener();
        initChannelInterferenceListeners();

        NthStrongestSignalStrengthModel nthStrongestSignalStrengthModel = getNthStrongestSignalStrengthModel();
        // The n-th strongest signal choice is persisted as text; the other model listeners below
        // follow the same pattern of writing the selected value into the display settings.
        nthStrongestSignalStrengthModel.addUpdateListener(
                () -> currentDisplaySettings.setStrongestSignalStrength(String.valueOf(nthStrongestSignalStrengthModel.getIntValue())));

        SignalStrengthChannelModel signalStrengthChannelModel = getSignalStrengthChannelModel();
        signalStrengthChannelModel.addUpdateListener(
                () -> currentDisplaySettings.setSignalsStrengthChannel(
                        String.valueOf(signalStrengthChannelModel.getSelectedChannelNumber())));

        ChannelViewModeModel channelViewModeModel = getChannelViewModeModel();
        channelViewModeModel.addUpdateListener(
                () -> currentDisplaySettings.setSelectedChannelViewMode(channelViewModeModel.getSelectedItem().name()));

        initSpeedVsAccuracyListener();
        initOpacityListener();

        initPredictionModeListenerAndActions();

        // Persists both the adapter name and its mobile-device offset flag, which are the two
        // values setAdapterSettingsValuesToModel reads back on load.
        WlanAdapterSelection wlanAdapterSelection = model.getVisualizationAdapterSelection();
        wlanAdapterSelection.addSelectionUpdateListener(() -> {
            WlanAdapter selectedAdapter = wlanAdapterSelection.getSelectedObject();
            currentDisplaySettings.setAdapter(selectedAdapter.getName());
            currentDisplaySettings.setViewAsMobileDevice(selectedAdapter.isMobileDeviceOffset());
        });

        initNoiseFloorListener();
        initSigStrLimitListeners();

        // A change in receiver height visibility rebuilds the panel so the receiver height option
        // is added or removed.
        hiddenReceiverHeightOptionVisibleState.addListener(this::refreshVisualizationOptionsView);

        // The extrapolation mode selection comes from the site survey analysis mode; its listener
        // keeps the signal prediction mode consistent with it.
        ObjectSelection<ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> extrapolationModeSelection =
                heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode().getExtrapolationModelSelection();

        extrapolationModeSelection.addSelectionUpdateListener(
                createExtrapolationModeSelectionListener(getSignalPredictionModeSelection(), extrapolationModeSelection));
        initNoiseListeners();
        initSpectrumUtilizationListeners();
        initSpectrumChannelPowerListeners();
    }

    /**
     * Installs the heatmap type and heatmap output listeners: point mode compatibility before a
     * type change, a panel rebuild after it, and granularity logging whenever a new heatmap is
     * published.
     */
    private void initHeatmapListeners(){
        // Runs before the heatmap type change, so the new type is checked for the point mode
        // annotation before the visualization is rebuilt with it.
        heatmapSystem.getPreHeatmapTypeChangeUpdateSupport().addUpdateListener(() -> {
            boolean supportsPointMode = heatmapSystem.getTypeSelection().getSelectedObject().isAnnotatedAs(VisualizationSupportsPointMode.class);
            if (!supportsPointMode) {
                VisualizationMode visualizationMode = visualizationModeSelection.getSelectedObject();
                // When the selected type lacks point mode support while point mode is active, both
                // the view buttons and the mode selection are moved back to the default mode, so
                // the two never disagree.
                if (visualizationMode.isPointMode()) {
                    // point mode is not supported by the selected heatmap type
                    view.selectVisualizationMode(VisualizationModes.DEFAULT_MODE);
                    selectVisualizationMode(VisualizationModes.DEFAULT_MODE);
                }
            }
            // Point mode button availability follows the annotation on the selected heatmap type.
            view.setPointModeEnabledState(supportsPointMode);
        });

        heatmapSystem.getTypeSelection().addSelectionUpdateListener(this::refreshVisualizationOptionsView);

        // Only compares granularity when a heatmap has been produced and its slot size is finite;
        // an empty heatmap or a non-finite slot size skips the check.
        heatmapSystem.getHeatmapPublisher().addUpdateListener(() -> {
            boolean heatmapExists = !heatmapSystem.getHeatmapPublisher().getHeatmap().isEmpty();
            double slotSizeForLatestVisualization = heatmapSystem.getSlotSizeForLatestVisualization();
            if (heatmapExists && Double.isFinite(slotSizeForLatestVisualization)) {
                SpeedVsAccuracy actualGranularity = SpeedVsAccuracy
                        .findClosestWithSlotSize(slotSizeForLatestVisualization);
                // For point mode, granularity factor doesn't matter. For other visualization modes, check
                // if actual granularity differs from setting value and log it.
                if (!granularityPolicy.getVisualizationMode().isPointMode()) {
                    double globalFillDistanceSetting = granularityPolicy.getGlobalFillDistanceSetting().getSlotSize();
                    SpeedVsAccuracy settingGranularity = SpeedVsAccuracy
                            .findClosestWithSlotSize(globalFillDistanceSetting);
                    if (!actualGranularity.equals(settingGranularity)){
                        LOGGER.info("Visualization accuracy was dropped from " + settingGranularity
                                        + " to " + actualGranularity);
                    }
                }
            }
        });
    }
    /**
     * Besides toggling the accuracy slider with point mode, each mode button is bound to
     * selectVisualizationMode, which also updates granularity and invalidates the visualization.
     */
    private void initVisualizationModeListenerAndActions(){
        // Speed vs accuracy slider is disabled in point mode
        heatmapSystem.getVisualizationModes()
                .addPushSelectionListener(
                        mode -> view.setSpeedVsAccuracyDisabled(mode.isPointMode()));

        VisualizationModes visualizationModes = getVisualizationModes();
        VisualizationModeOption visualizationModeOption = this.view.getVisualizationModeOption();
        // The mode instances come from the shared VisualizationModes selection, so the buttons
        // select the same objects that selectVisualizationMode compares against.
        visualizationModeOption.getSmoothButton()
                .setOnAction(e -> selectVisualizationMode(visualizationModes.getSmoothVisualizationMode()));
        visualizationModeOption.getPointButton()
                .setOnAction(e -> selectVisualizationMode(visualizationModes.getPointVisualizationMode()));
        visualizationModeOption.getDetailedButton()
                .setOnAction(e -> selectVisualizationMode(visualizationModes.getDetailedVisualizationMode()));
        visualizationModeOption.getZoneButton()
                .setOnAction(e -> selectVisualizationMode(visualizationModes.getZoneVisualizationMode()));

    }
    /**
     * Persists the pass condition as text and sets the option's enabled state once from the
     * current band selection.
     */
    private void initNetworkHealthPassConditionListener(){
        NetworkHealthPassConditionModel networkHealthPassConditionModel = getNetworkHealthPassConditionModel();
        networkHealthPassConditionModel.addUpdateListener(
                () -> currentDisplaySettings.setNetworkHealthPassCondition(
                        networkHealthPassConditionModel.getSelectedItem().toString()));
        // Runs only at listener setup and on each panel rebuild, not when the band selection alone
        // changes.
        setNetworkHealthRequiresBothBandsComboBoxState();
    }

    private void initChannelInterferenceListeners(){
        ChannelInterferenceChannelModel channelInterferenceChannelModel = getChannelInterferenceChannelModel();
        channelInterferenceChannelModel.addUpdateListener(
                () -> currentDisplaySettings.setChannelOverlapChannel(
                        String.valueOf(channelInterferenceChannelModel.getSelectedChannelNumber())));

        // The association limit option is usable only while all associated channels are shown;
        // selecting a single channel disables it.
        channelInterferenceChannelModel.addUpdateListener(
                () -> view.getChannelInterferenceAssociationLimitOption()
                        .disable(!channelInterferenceChannelModel.isAllAssociated()));

        ChannelInterferenceModeModel channelInterferenceModeModel = getChannelInterferenceModeModel();
        channelInterferenceModeModel.addUpdateListener(
                () -> currentDisplaySettings.setSelectedChannelOverlapMode(
                        channelInterferenceModeModel.getSelectedItem().name()));

        AssociationLimitOption associationLimitOption = getChannelInterferenceAssociationLimitOption();
        associationLimitOption.addUpdateListener(
                () -> currentDisplaySettings.setChannelInterferenceAssociationLimitDBm(
                        String.valueOf(associationLimitOption.getSlider().getValue())));

    }

    /**
     * A slider change updates the granularity factor for the currently selected visualization mode
     * and persists the step name; other modes keep their own factor until chosen.
     */
    private void initSpeedVsAccuracyListener(){
        view.getSpeedVsAccuracySlider().addListener(speedVsAccuracy -> {
            granularityPolicy.setGranularityFactor(
                    heatmapSystem.getVisualizationModes().getSelectedObject().getModeEnum(),
                    speedVsAccuracy.getFillDistanceSetting());
            currentDisplaySettings.setSpeedToAccuracy(speedVsAccuracy.name());
        });
    }

    private void initOpacityListener() {
        // The pushed slider value becomes an Opacity object whose integer form is stored in the
        // display settings, and the same object is applied to the heatmap system.
        model.getVisualizationOpacitySlider().addValuePushUpdateListener(opacityValue -> {
            Opacity newOpacity = new Opacity(opacityValue.doubleValue());
            currentDisplaySettings.setVisualizationOpacity(newOpacity.getIntValue());
            heatmapSystem.applyOpacity(newOpacity);
        });
    }

    /**
     * The selection listener is the single path that updates the prediction buttons and persists
     * the mode; the buttons only change the selection through select, which then triggers that
     * listener.
     */
    private void initPredictionModeListenerAndActions(){
        SignalPredictionModeSelection signalPredictionModeSelection = getSignalPredictionModeSelection();
        signalPredictionModeSelection.addSelectionUpdateListener(() -> {
            updateSignalPredictionView(signalPredictionModeSelection.getSelectedObject());
            currentDisplaySettings.setSignalPrediction(
                    signalPredictionModeSelection.getSelectedObject().name());
        });

        PredictionModeOption predictionModeOption = view.getPredictionModeOption();
        // Each button maps to exactly one SignalPredictionMode, matching the cases handled by
        // updateSignalPredictionView.
        predictionModeOption.getOffButton().setOnAction(e -> select(SignalPredictionMode.OFF));
        predictionModeOption.getCurrentMapButton().setOnAction(e -> select(SignalPredictionMode.CURRENT_FLOOR));
        predictionModeOption.getOneFloorButton().setOnAction(e -> select(SignalPredictionMode.ONE_FLOOR));
        predictionModeOption.getTwoFloorsButton().setOnAction(e -> select(SignalPredictionMode.TWO_FLOORS));
        predictionModeOption.getAllFloorsButton().setOnAction(e -> select(SignalPredictionMode.ALL_FLOORS));
    }

    private void initNoiseFloorListener(){
        NoiseFloorOption noiseFloorOption = getNoiseFloorOption();
        // Both band values are read when the scheduled listener fires and captured as text, so the
        // JavaFX thread later writes the values from that moment even if the option changes again
        // before it runs.
        noiseFloorOption.addScheduledUpdateListener(() -> {
            final String twoPointFourGhzNoiseFloor = String.valueOf(noiseFloorOption.getTwoPointFourGhzValue());
            final String fiveGhzNoiseFloor = String.valueOf(noiseFloorOption.getFiveGhzValue());
            JavaFXUtil.runLaterInJfxThread(() -> {
                currentDisplaySettings.setNoiseFloor2_4GHz(twoPointFourGhzNoiseFloor);
                currentDisplaySettings.setNoiseFloor5GHz(fiveGhzNoiseFloor);
            });
        });
    }

    /**
     * Persists each signal strength limit slider on change; these are the same sliders
     * setSigStrLimitSettingsValuesToModel loads.
     */
    private void initSigStrLimitListeners(){
        SignalStrengthLimitSlider numberOfApsSignalStrengthLimitSlider = getNumberOfApsSignalStrengthLimitModel();
        SignalStrengthLimitSlider channelBandwidthSignalStrengthLimitSlider =
                model.getChannelBandwidthSignalStrengthLimitSlider();
        SignalStrengthLimitSlider channelInterferenceSignalStrengthLimitSlider =
                model.getChannelInterferenceSignalStrengthLimitSlider();

        numberOfApsSignalStrengthLimitSlider.addUpdateListener(
                () -> currentDisplaySettings.setNumApsMinimumSignalStrength(
                        String.valueOf(numberOfApsSignalStrengthLimitSlider.getSignalStrengthLimit())));

        channelInterferenceSignalStrengthLimitSlider.addUpdateListener(
                () -> currentDisplaySettings.setChannelOverlapMinimumSignalStrength(
                        String.valueOf(channelInterferenceSignalStrengthLimitSlider.getSignalStrengthLimit())));

        channelBandwidthSignalStrengthLimitSlider.addUpdateListener(
                () -> currentDisplaySettings.setChannelBandwidthMinimumSignalStrength(
                        String.valueOf(channelBandwidthSignalStrengthLimitSlider.getSignalStrengthLimit())));

        SignalStrengthLimitSlider bluetoothSignalStrengthLimitSlider = model.getBluetoothSignalStrengthLimitSlider();
        bluetoothSignalStrengthLimitSlider.addUpdateListener(
                () -> currentDisplaySettings.setBluetoothCoverageMinimumSignalStrength(
                        bluetoothSignalStrengthLimitSlider.getSignalStrengthLimit()));
    }

    /**
     * Wires the noise, throughput and data rate controls so their enabled states follow the noise
     * type, heatmap type and measured modes, and installs the adapter delegate that depends on
     * them.
     */
    private void initNoiseListeners(){
        NoiseTypeModel noiseTypeModel = view.getNoiseTypeOption().getNoiseTypeModel();
        SelectedChannelNoiseOptionModel selectedChannelNoiseOptionModel =
                view.getMeasuredNoiseOption().getNoiseAtChannelModel();
        NoiseOptionsModel measuredNoiseOptionsModel =
                view.getMeasuredNoiseOption().getNoiseOptionsModel();
        ThroughputModeModel throughputModeModel = model.getThroughputModeModel();
        DataRateModeModel dataRateModeModel = model.getDataRateModeModel();

        selectedChannelNoiseOptionModel.addUpdateListener(
                () -> currentDisplaySettings.setNoiseAtChannel(
                        selectedChannelNoiseOptionModel.getName()));

        // Enable Channel selection of Noise option is only for the measured noise types
        UpdateListener channelSelectionOnForMeasureNoiseOnly = () -> selectedChannelNoiseOptionModel.disable(
                !effectiveNoiseType.isMeasuredNoiseType() || !measuredNoiseOptionsModel.isSelectedChannelNoiseOptionSelected());

        // The same listener reacts to both the noise option and the noise type, and is run once
        // now so the channel selector starts in the correct state before any change arrives.
        measuredNoiseOptionsModel.addNoiseOptionsUpdateListener(channelSelectionOnForMeasureNoiseOnly);
        noiseTypeModel.addUpdateListener(channelSelectionOnForMeasureNoiseOnly);
        channelSelectionOnForMeasureNoiseOnly.stateUpdated();

        measuredNoiseOptionsModel.addValueUpdateListener(
                noiseOption -> currentDisplaySettings.setNoiseOption(noiseOption.toString()));

        // Recomputes which noise, noise floor and adapter controls are enabled; it is attached to
        // the noise type, the site survey noise type, the heatmap type and, below, to the
        // throughput and data rate modes.
        UpdateListener setNoiseAndRelateddOptionsEnabled = () ->
                noiseDataRateModeOrThroughputModeChanged(throughputModeModel, dataRateModeModel);

        noiseTypeModel.addUpdateListener(setNoiseAndRelateddOptionsEnabled);
        sitesurveyDomainNoiseType.addUpdateListener(setNoiseAndRelateddOptionsEnabled);
        heatmapSystem.getTypeSelection().addSelectionUpdateListener(setNoiseAndRelateddOptionsEnabled);
        // A new choice in the selection model is forwarded to selectNoiseType, which copies it
        // into the noise type model, persists it and updates the simulated button.
        model.getNoiseTypeSelectionModel().addValueUpdateListener(
                selectedNoiseType -> selectNoiseType(selectedNoiseType));

        // Throughput and data rate modes each carry two listeners: one recomputes enabled states,
        // the other persists the selected mode name.
        throughputModeModel.addUpdateListener(
                () -> noiseDataRateModeOrThroughputModeChanged(throughputModeModel, dataRateModeModel));

        throughputModeModel.addUpdateListener(
                () -> currentDisplaySettings.setThroughputMode(throughputModeModel.getSelectedThroughputMode().name()));

        dataRateModeModel.addUpdateListener(
                () -> noiseDataRateModeOrThroughputModeChanged(throughputModeModel, dataRateModeModel));
        dataRateModeModel.addUpdateListener(
                () -> currentDisplaySettings.setDataRateMode(dataRateModeModel.getSelectedDataRateMode().name()));

        // The active adapter is resolved from the measured noise options, the adapter selection,
        // the heatmap type and the effective noise type, so all four must already exist when this
        // delegate is set.
        model.getActiveWlanAdapter().setDelegate(new OptionsBasedActiveWlanAdapter(
                     measuredNoiseOptionsModel,
                     model.getVisualizationAdapterSelection(),
                     heatmapSystem.getTypeSelection(),
                     effectiveNoiseType));
    }

    /**
     * The specific channel is persisted only while the selected-channel option is active; the
     * option kind itself is persisted on every change.
     */
    private void initSpectrumUtilizationListeners(){
        ValueChannelOptionsModel utilizationShowChannelOptionModel = model.getUtilizationShowChannelOptionModel();
        SelectedChannelOptionModel selectedChannelOptionModel =
                utilizationShowChannelOptionModel.getSelectedChannelOptionModel();
        selectedChannelOptionModel.addValueUpdateListener(value -> {
            if (utilizationShowChannelOptionModel.isSelectedChannelOptionSelected()) {
                currentDisplaySettings.setSpectrumUtilChannelValue(
                        String.valueOf(selectedChannelOptionModel.getValue().get()));
            }
        });
        utilizationShowChannelOptionModel.addUpdateListener(
                () -> currentDisplaySettings.setSpectrumUtilChannelOption(
                        utilizationShowChannelOptionModel.getSelectedOption().toString()));
    }

    /**
     * Mirrors the spectrum utilization wiring for channel power, writing to the channel power keys
     * of the display settings.
     */
    private void initSpectrumChannelPowerListeners(){
        ValueChannelOptionsModel channelPowerChannelOptionModel = model.getChannelPowerChannelOptionModel();
        SelectedChannelOptionModel selectedChannelOptionModel =
                channelPowerChannelOptionModel.getSelectedChannelOptionModel();
        selectedChannelOptionModel.addValueUpdateListener(value -> {
            if (channelPowerChannelOptionModel.isSelectedChannelOptionSelected()) {
                currentDisplaySettings.setSpectrumPowerChannelValue(
                        String.valueOf(selectedChannelOptionModel.getValue().get()));
            }
        });
        channelPowerChannelOptionModel.addUpdateListener(
                () -> currentDisplaySettings.setSpectrumPowerChannelOption(
                        channelPowerChannelOptionModel.getSelectedOption().toString()));
    }

    /**
     * Persists the serializable name of the type, the form that setNoiseSettingsValuesToModel
     * reads back through the settings object.
     */
    private void selectNoiseType(NoiseType noiseType) {
        model.getNoiseTypeModel().select(noiseType);
        currentDisplaySettings.setNoiseType(noiseType.getSerializableName());
        view.getNoiseTypeSelectionOption().setSimulatedTypeSelected(! this.effectiveNoiseType.isMeasuredNoiseType());
    }

    /**
     * True only when the selected heatmap is the max throughput type, matched by name, and its
     * resolved throughput mode is measured.
     */
    private boolean isMeasuredThroughput(ThroughputModeModel throughputModeModel){
        return MaxThroughputHeatmapType.NAME.equals(heatmapSystem.getTypeSelection().getSelectedObject().getName())
                && throughputModeModel.getSelectedThroughputModeResolved() == ThroughputMode.MEASURED;
    }
    /**
     * True only when the selected heatmap is the data rate type, matched by name, and its resolved
     * data rate mode is measured.
     */
    private boolean isMeasuredDataRate(DataRateModeModel dataRateModeModel){
        return DataRateHeatmapType.NAME.equals(heatmapSystem.getTypeSelection().getSelectedObject().getName())
                    && dataRateModeModel.getSelectedDataRateModeResolved() == DataRateMode.MEASURED;
    }

    /**
     * Two cases: with neither measured throughput nor measured data rate, enablement follows the
     * effective noise type; otherwise noise floor, measured noise, noise type and adapter
     * selection are all disabled.
     */
    private void noiseDataRateModeOrThroughputModeChanged(ThroughputModeModel throughputModeModel,
                                                          DataRateModeModel dataRateModelModel) {
        AdapterSelectionModel adapterSelectionModel = view.getAdapterSelectionOption().getAdapterSelectionModel();
        NoiseOptionsModel measuredNoiseOptionsModel = view.getMeasuredNoiseOption().getNoiseOptionsModel();
        NoiseTypeModel noiseTypeModel = view.getNoiseTypeOption().getNoiseTypeModel();

        if (!isMeasuredThroughput(throughputModeModel) && !isMeasuredDataRate(dataRateModelModel)) {
            // For the associated access point type the method returns early, leaving every enabled
            // state as it was.
            if ( getCurrentHeatmapType() instanceof AssociatedAccessPointHeatmapType) {
                return;
            }
            // Measured noise disables the manual noise floor and enables the measured noise
            // options; simulated noise does the reverse.
            setNoiseFloorOptionDisabled(effectiveNoiseType.isMeasuredNoiseType());
            measuredNoiseOptionsModel.disable(!effectiveNoiseType.isMeasuredNoiseType());
            noiseTypeModel.disable(false);
            // For interference heatmaps, measured noise also disables adapter selection; every
            // other type keeps adapter selection enabled in this branch.
            if (isInterferenceHeatmapTypeSelected()){
                // Adapter selection is disabled while the noise is measured
                boolean adapterSelectionMustBeDisabled = effectiveNoiseType.isMeasuredNoiseType();
                adapterSelectionModel.disable(adapterSelectionMustBeDisabled);
            } else {
                adapterSelectionModel.disable(false);
            }

        } else {
            // Measured throughput or data rate: noise and adapter options are disabled
            setNoiseFloorOptionDisabled(true);
            measuredNoiseOptionsModel.disable(true);
            noiseTypeModel.disable(true);
            adapterSelectionModel.disable(true);
        }
    }

    /**
     * Returns the selected heatmap type as held by the selection, without the getType unwrapping
     * that isInterferenceHeatmapTypeSelected and the rebuild perform.
     */
    public HeatmapType getCurrentHeatmapType() {
        return heatmapSystem.getTypeSelection().getSelectedObject();

    }

    /**
     * Tests getType of the selection, so a selection whose type resolves to an interference type
     * counts as interference here.
     */
    private boolean isInterferenceHeatmapTypeSelected() {
        HeatmapType currentHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject();
        return currentHeatmapType.getType() instanceof InterferenceHeatmapType;
    }

    private void setNoiseFloorOptionDisabled(boolean disabled){
        NoiseFloorOption noiseFloorOption = view.getNoiseFloorOption();
        noiseFloorOption.disable(disabled);
    }

    /**
     * The listener acts only while a SiteSurveyAnalysisMode is selected; under any other analysis
     * mode extrapolation changes leave the prediction mode alone.
     */
    private UpdateListener createExtrapolationModeSelectionListener(
            SignalPredictionModeSelection predictionModel,
            ObjectSelection<ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> extrapolationModeModel) {
        return () -> {
            if (heatmapSystem.getAnalysisModeSelection().getSelectedObject() instanceof SiteSurveyAnalysisMode) {
                changeSignalPredictionModeBasedOnExtrapolationMode(predictionModel,
                                                                   extrapolationModeModel.getSelectedObject());
            }
        };
    }

    /**
     * Only when the current prediction mode uses a different extrapolation mode, the first
     * SignalPredictionMode in declaration order with the new extrapolation mode is selected; if
     * none matches, the selection stays unchanged.
     */
    private void changeSignalPredictionModeBasedOnExtrapolationMode(
            SignalPredictionModeSelection signalPredictionModeSelection,
            ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue extrapolationModel) {
        if (!signalPredictionModeSelection.getSelectedObject().getExtrapolationMode().equals(extrapolationModel)) {
            for (SignalPredictionMode mode : SignalPredictionMode.values()) {
                if (mode.getExtrapolationMode().equals(extrapolationModel)) {
                    signalPredictionModeSelection.select(mode);
                    return;
                }
            }
        }
    }

    /**
     * Marks the button for the given mode as selected; any other mode value leaves the buttons as
     * they are.
     */
    private void updateSignalPredictionView(SignalPredictionMode mode) {
        PredictionModeOption predictionModeOption = this.view.getPredictionModeOption();
        switch (mode) {
            case OFF:
                predictionModeOption.getOffButton().setSelected(true);
                break;
            case CURRENT_FLOOR:
                predictionModeOption.getCurrentMapButton().setSelected(true);
                break;
            case ONE_FLOOR:
                predictionModeOption.getOneFloorButton().setSelected(true);
                break;
            case TWO_FLOORS:
                predictionModeOption.getTwoFloorsButton().setSelected(true);
                break;
            case ALL_FLOORS:
                predictionModeOption.getAllFloorsButton().setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Goes through the same selection that getSignalPredictionModeSelection returns, so its
     * listener updates the buttons and the display settings.
     */
    private void select(SignalPredictionMode mode) {
        heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode().getSignalPredictionModeSelection().select(mode);
    }


    @Override
    public HiddenAdapterSelectionOptionVisibleState getHiddenAdapterSelectionOptionVisibleState() {
        return hiddenAdapterSelectionOptionVisibleState;
    }

    /**
     * Also called during a rebuild for types that add the association mode option, so the combo
     * box and option are rewired each time they are shown.
     */
    public void configureAssociation() {
        associationModeControllerList.configureAssociation(
                view.getAdapterSelectionComboBox(), view.getAssociationModeOption(), this.currentDisplaySettings);
    }

    /**
     * The granularity policy always learns the new mode, and the visualization state is told the
     * options changed; leaving or entering point mode uses the call that also requests the extra
     * invalidation named in it.
     */
    private void selectVisualizationMode(VisualizationMode visualizationMode) {
        VisualizationMode oldVisualizationMode = this.visualizationModeSelection.getSelectedObject();
        this.visualizationModeSelection.select(visualizationMode);
        granularityPolicy.setVisualizationMode(visualizationMode.getModeEnum());
        // Compares the old mode with the new one, so switching from point mode to a non-point mode
        // still takes the extra invalidation path.
        if (oldVisualizationMode.getModeEnum().isPointMode() || visualizationMode.getModeEnum().isPointMode()) {
            heatmapSystem.getVisualizationState().visualizationOptionsHaveChangedAndPosSysNeedsInvalidation();
        } else {
            heatmapSystem.getVisualizationState().visualizationOptionsHaveChanged();
        }
        refreshVisualizationOptionsView();
    }

    private VisualizationModes getVisualizationModes(){
        return visualizationModeSelection;
    }


    private NthStrongestSignalStrengthModel getNthStrongestSignalStrengthModel() {
        return model.getNthStrongestSignalStrengthModel();
    }

    private SignalStrengthChannelModel getSignalStrengthChannelModel() {
        return model.getSignalStrengthChannelModel();
    }

    ChannelInterferenceModeModel getChannelInterferenceModeModel() {
        return model.getChannelInterferenceModeModel();
    }

    private ChannelInterferenceChannelModel getChannelInterferenceChannelModel() {
        return model.getChannelInterferenceChannelModel();
    }

    ChannelViewModeModel getChannelViewModeModel() {
        return model.getChannelViewModeModel();
    }

    private NetworkHealthPassConditionModel getNetworkHealthPassConditionModel() {
        return model.getNetworkHealthPassConditionModel();
    }

    /**
     * The option ends up disabled unless both the 2.4 GHz and the 5 GHz bands are selected; with
     * both selected the computed value is false and the option stays enabled.
     */
    private void setNetworkHealthRequiresBothBandsComboBoxState() {
        boolean enabled = !currentDisplaySettings.isTwoPointFourGhzBandSelected()
                || !currentDisplaySettings.isFiveGhzBandSelected();
        view.getNetworkHealthPassConditionOption().disable(enabled);
    }

    private SignalPredictionModeSelection getSignalPredictionModeSelection() {
        return heatmapSystem.getAnalysisModeSelection()
                .getSiteSurveyAnalysisMode().getSignalPredictionModeSelection();
    }
    private NoiseFloorOption getNoiseFloorOption(){
        return model.getNoiseFloorOption();
    }

    private SignalStrengthLimitSlider getChannelBandwidthSignalStrengthLimitModel() {
        return model.getChannelBandwidthSignalStrengthLimitSlider();
    }
    private SignalStrengthLimitSlider getChannelInterferenceSignalStrengthLimitSlider() {
        return model.getChannelInterferenceSignalStrengthLimitSlider();
    }
    private AssociationLimitOption getChannelInterferenceAssociationLimitOption() {
        return model.getChannelInterferenceAssociationLimitOption();
    }
    private SignalStrengthLimitSlider getNumberOfApsSignalStrengthLimitModel() {
        return model.getNumberOfApsSignalStrengthLimitSlider();
    }

    /**
     * The receiver height visibility state also serves as a Consumer of Boolean, so whatever this
     * listener is attached to drives whether the receiver height option appears.
     */
    public Consumer<Boolean> getPreDialogOpenMouseListener() {
        return this.hiddenReceiverHeightOptionVisibleState;
    }

    @Override
    public boolean isShowAdapterSelection() {
        return adapterSelectionShowState.get();
    }

    /**
     * Reads the adapter selection held by the model, so it reflects the most recent selection even
     * when the panel hides adapter selection.
     */
    @Override
    public boolean isDefaultAdapterSelected() {
        return model.getAdapterSelectionModel().getAdapterSelection().isRawOrOffsetSelected();
    }

    /**
     * Rebuilds the panel from scratch: state is read on the calling thread, then the options are
     * cleared and re-added on the JavaFX thread.
     */
    private void refreshVisualizationOptionsView() {
        HeatmapType originalType = this.heatmapSystem.getTypeSelection().getSelectedObject().getType();
        HeatmapType unwrappedType;
        boolean isDiff;
        // A difference heatmap that names a basic type is built with that type's options and the
        // difference flag set; without a basic type it is treated as an ordinary type.
        if (originalType.isDifferenceHeatmapType() && originalType.getBasicHeatmapType().isPresent()) {
            unwrappedType = originalType.getBasicHeatmapType().get();
            isDiff =true;
        } else {
            unwrappedType = originalType;
            isDiff=false;
        }
        final HeatmapType heatmapType = unwrappedType;
        final boolean isDiff2 = isDiff;

        boolean notHaveMeasurements = heatmapSystem.getHeatmapPublisher().getHeatmap().isEmpty();
        boolean isHybridVisualization = heatmapSystem.getVisualizationUpdater().isCurrentExtrapolationModeHybrid();
        // Simulated-only mode holds when no heatmap data has been published yet or the
        // extrapolation is hybrid; addBasicOptions then receives false for the measured-data flag.
        final boolean isSimulatedOnlyMode = notHaveMeasurements || isHybridVisualization;
        // Final copies of the unwrapped type and flags are captured because the lambda runs later
        // on the JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            NoiseTypeOption noiseOption = this.view.getNoiseTypeOption();

            setNetworkHealthRequiresBothBandsComboBoxState();
            this.view.selectVisualizationMode(this.visualizationModeSelection.getSelectedObject());

            // The flag is cleared before the rebuild and set again only by branches that offer
            // adapter selection, so a type without adapter selection leaves it false.
            adapterSelectionShowState.set(false);
            this.view.clearOptions();

            addVisualizationOptionsToView(heatmapType, isDiff2, isSimulatedOnlyMode, noiseOption);
        });
    }

    /**
     * Adds the option set for one heatmap type; only the first matching branch in the chain runs,
     * so a type matching several checks gets the options of the earliest one.
     */
    private void addVisualizationOptionsToView(
            HeatmapType heatmapType,
            boolean isDiff,
            boolean isSimulatedOnlyMode,
            NoiseTypeOption noiseOption) {

        // Coverage planning types get only the shared title and opacity, always with adapter
        // selection, instead of the basic options that take the measured-data flag and length
        // unit.
        if(heatmapType.isCoveragePlanning()) {
            adapterSelectionShowState.set(true);
            this.view.addSharedOptionsTitle();
            this.view.addVisualizationOpacityOption();
        } else {
            this.view.addBasicOptions(!isSimulatedOnlyMode, lengthUnitSelection.getLengthUnit());
        }


        // Check if this visualization type shows signal strength heat map
        if (heatmapType instanceof AbstractSignalStrengthHeatmapType) {
            // Every signal strength variant offers adapter selection and adds no type-specific
            // options.
            adapterSelectionShowState.set(true);
            if (heatmapType instanceof SecondarySignalStrengthHeatmapType) {
            } else if (heatmapType instanceof TertiarySignalStrengthHeatmapType) {
            } else if (heatmapType instanceof SignalStrengthHeatmapType) {
            }
        }else if (heatmapType instanceof ChannelOverlapHeatmapType) {
            adapterSelectionShowState.set(true);
            this.view.addChannelInterferenceOptions();
        } else if (heatmapType instanceof ChannelColoringHeatmapType) {
            adapterSelectionShowState.set(true);
            this.view.addChannelViewModeOption();
        } else if (heatmapType instanceof InterferenceHeatmapType) {
            this.view.addNoiseOptions(isDiff);
            adapterSelectionShowState.set(true);
        } else if (heatmapType instanceof NumberOfAccessPointsHeatmapType) {
            adapterSelectionShowState.set(true);
            this.view.addNumberOfApsMinSigStrOption();
        } else if (heatmapType instanceof SignalToNoiseHeatmapType) {
            this.view.addAssociationModeOption();
            this.view.addCalculationModeOption();
            this.view.addNoiseTypeOption();
            noiseOption.enable();
            adapterSelectionShowState.set(true);
            configureAssociation();
            this.view.addNoiseFloorOption();
        } else if (heatmapType instanceof NetworkHealthHeatmapType) {
            this.view.addNetworkHealthPassConditionOption();
            this.view.addNoiseTypeOption();
            noiseOption.enable();
            adapterSelectionShowState.set(true);
            this.view.addNoiseFloorOption();
        } else if (heatmapType instanceof NetworkIssuesHeatmapType) {
            this.view.addNetworkHealthPassConditionOption();
            this.view.addNoiseTypeOption();
            noiseOption.enable();
            adapterSelectionShowState.set(true);
            this.view.addNoiseFloorOption();
        } else if (heatmapType instanceof DataRateHeatmapType) {
            this.view.addDataRateModeOption();
            this.view.addNoiseTypeOption();
            noiseOption.enable();
            adapterSelectionShowState.set(true);
            this.view.addNoiseFloorOption();
            this.view.addCalculationModeOption();
        } else if (heatmapType instanceof MaxThroughputHeatmapType) {
            this.view.addThroughputModeOption();
            this.view.addNoiseTypeOption();
            noiseOption.enable();
            adapterSelectionShowState.set(true);
            this.view.addNoiseFloorOption();
            this.view.addCalculationModeOption();
        } else if (heatmapType instanceof ThroughputJitterHeatmapType) {
            // no extra options for throughput jitter
        } else if (heatmapType instanceof UniformApplMediumUsageHeatmapType) {
            this.view.addNoiseTypeOption();
            noiseOption.enable();
            this.view.addNoiseFloorOption();
        } else if (heatmapType instanceof CapacityHealthHeatmapType) {
            this.view.addNoiseTypeOption();
            noiseOption.enable();
            this.view.addNoiseFloorOption();

        } else if (heatmapType instanceof CapacityDistributionHeatmapType) {
            this.view.addNoiseTypeOption();
            noiseOption.enable();
            this.view.addNoiseFloorOption();

        } else if (heatmapType instanceof AssociatedAccessPointHeatmapType) {
            this.view.addAssociationModeOption();
            adapterSelectionShowState.set(true);
            configureAssociation();

        } else if (heatmapType instanceof MaximumChannelBandwidthHeatmapType) {
            adapterSelectionShowState.set(true);
            this.view.addChannelBandwidthMinSigStrOption();
        } else if (heatmapType instanceof SpectrumUtilizationHeatmapType) {
            this.view.addSpectrumUtilizationOption();
        } else if (heatmapType instanceof SpectrumChannelPowerHeatmapType) {
            this.view.addSpectrumChannelPowerOption();
        } else if (heatmapType instanceof BluetoothCoverageHeatmapType) {
            this.view.addBluetoothCoverageSignalStrengthLimitOption();
        }
        // The receiver height option is appended last, after the type-specific options, whenever
        // its visibility state is set, for any heatmap type.
        if (hiddenReceiverHeightOptionVisibleState.getState()) {
            this.view.addReceiverHeightOption();
        }
    }

}
