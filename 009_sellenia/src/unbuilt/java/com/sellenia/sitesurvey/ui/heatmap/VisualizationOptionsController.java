/*
 * Keeps the heatmap visualization options panel in step with the stored display settings and with
 * the selected heatmap type. `start` loads every option value from the display settings,
 * subscribes so each later settings update reloads them, and wires listeners that write each user
 * change back to the settings as strings. `refreshVisualizationOptions` clears the view and adds
 * the options that fit the selected heatmap type. Several events (length unit, extrapolation mode,
 * heatmap type, receiver height state) only close an open options popup through
 * `hideVisualizationOptionsForRefresh`. The model, both views and the display settings are shared
 * with the heatmap system and with the listeners registered here. The legend linker has to be set
 * before `start` for the first load to use requirement limits.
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
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ThroughputJitterHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityClientViewHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityDistributionHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.MaxThroughputHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.rf.LocationRFMetricHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumChannelPowerHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumUtilizationHeatmapType;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.requirements.ChannelOverlapFunction;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.model.requirements.NumberOfAccessPointsFunction;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendHeatmapSystemLinker;
import com.sellenia.survey.application.analysis.SiteSurveyAnalysisMode;
import com.sellenia.survey.application.ui.analysis.SpectrumVisualizationOptionsView;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.survey.application.ui.analysis.options.AssociationLimitOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseFloorOption;
import com.sellenia.survey.application.ui.analysis.options.NoiseTypeOption;
import com.sellenia.survey.application.ui.analysis.options.PredictionModeOption;
import com.sellenia.survey.application.ui.analysis.options.SpectrumChannelPowerOption;
import com.sellenia.survey.application.ui.analysis.options.SpectrumUtilizationOption;
import com.sellenia.survey.application.ui.analysis.options.SpeedVsAccuracyOption.AdvancedPropagationModeUpdater;
import com.sellenia.survey.application.ui.analysis.options.VisualizationModeOption;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationTweakControls;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;
import com.sellenia.visualization.options.SelectedChannelType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.support.WlanAdapterSelection;
import com.sellenia.support.LengthUnitSetting;

import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Controller for visualization options. Controls the contents of the view according to the currently selected
 * heatmap/visualization type.
 *
 * <ul>
 *     <li>Model - visualization options model.</li>
 *     <li>View - visualization options panel including opacity, speed vs accuracy, and basic options etc.</li>
 * </ul>
 *
 * The option values are loaded from the current display settings on start and reloaded whenever those settings change.
 *
 */
public class VisualizationOptionsController {

    /**
     * Shared visualization logger; in this class it is used only to report when the achieved
     * accuracy is lower than the speed vs accuracy setting.
     */
    private static final Logger LOGGER = VisualizationLogger.getLogger();
    /**
     * Source of the options model, type selection, heatmap state and visualization state; nearly
     * every listener below reads through it.
     */
    private final HeatmapSystem heatmapSystem;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final VisualizationOptionsView view;
    private final SpectrumVisualizationOptionsView spectrumView;
    /**
     * Taken from the heatmap system rather than created here; `view` and `spectrumView` below come
     * from this model, so controller and model work on the same view instances.
     */
    private final VisualizationOptionsModel model;
    /**
     * Bound to the heatmap system's visualization state; only the speed vs accuracy listener
     * switches its propagation mode.
     */
    private final AdvancedPropagationModeUpdater advancedPropagationModeUpdater;
    /**
     * Domain-level noise type; a change to it re-runs the rules that enable or disable the noise,
     * noise floor and adapter options.
     */
    private final SiteSurveyDomainNoiseType sitesurveyDomainNoiseType;
    /**
     * Effective noise type read from the model; its measured / simulated answer decides which
     * noise related options are enabled.
     */
    private final EffectiveNoiseType effectiveNoiseType;
    /**
     * Started in `start` and reconfigured by `configureAssociation` with the adapter combo box and
     * association mode option.
     */
    private final AssociationModeController associationModeControllerList;

    /**
     * Both the source of option values (on start and on each update) and the sink that every
     * option listener writes back to.
     */
    private final CurrentDisplaySettings currentDisplaySettings;
    /**
     * Wraps the receiver height option; its state decides whether that option is added at the end
     * of `addVisualizationOptionsToView`, and its changes close the popup.
     */
    private final HiddenReceiverHeightOptionVisibleState hiddenReceiverHeightOptionVisibleState;
    /**
     * Wraps the visualization adapter selection; its state is passed to `addAdapterOption`, and
     * several heatmap types set it to false before that call.
     */
    private final HiddenAdapterSelectionOptionVisibleState hiddenAdapterSelectionOptionVisibleState;
    private final LengthUnitSetting lengthUnitSelection;

    /**
     * Null until `bindToPopupController` is called; `hideVisualizationOptionsForRefresh` does
     * nothing while it is null.
     */
    private PopupPanelController optionsPopupController;

    /**
     * Null until `setupLegendHeatmapSystemLinker` is called; `updateRequirementSliderOptions`
     * returns at once while it is null.
     */
    private LegendHeatmapSystemLinker legendHeatmapSystemLinker = null;

    /**
     * Only collects collaborators and registers two popup-closing listeners; option values are not
     * loaded and no other listeners exist until `start` runs.
     */
    public VisualizationOptionsController(HeatmapSystem heatmapSystem, LengthUnitSetting lengthUnitSelection,
                                          AdjustableGranularityPolicy granularityPolicy,
                                          SiteSurveyDomainNoiseType sitesurveyDomainNoiseType,
                                          AssociationModeController associationModeControllerList,
                                          CurrentDisplaySettings currentDisplaySettings) {
        this.heatmapSystem = heatmapSystem;
        // The model must be read first, since the two views, the effective noise type and both
        // hidden-state holders are taken from it.
        this.model = heatmapSystem.getVisualizationOptionsModel();
        this.view = model.getVisualizationOptionsView();
        this.spectrumView = model.getSpectrumVisualizationOptionsView();
        this.granularityPolicy = granularityPolicy;
        // The updater gets the visualization state so that the speed vs accuracy listener can
        // change the propagation algorithm without reaching into the heatmap system.
        this.advancedPropagationModeUpdater = new AdvancedPropagationModeUpdater(heatmapSystem.getVisualizationState());
        this.lengthUnitSelection = lengthUnitSelection;
        this.associationModeControllerList = associationModeControllerList;
        this.currentDisplaySettings = currentDisplaySettings;
        effectiveNoiseType = model.getEffectiveNoiseType();
        this.sitesurveyDomainNoiseType = sitesurveyDomainNoiseType;
        // Each hidden-state holder is created here around its model option and stays for the life
        // of the controller.
        this.hiddenReceiverHeightOptionVisibleState = new HiddenReceiverHeightOptionVisibleState(model.getReceiverHeightOption());
        this.hiddenAdapterSelectionOptionVisibleState = new HiddenAdapterSelectionOptionVisibleState(model.getVisualizationAdapterSelection());
        // `addBasicOptions` receives the length unit when options are built, so an open popup
        // would show the old unit; closing is handed to `runLaterInJfxThread` so it runs on the
        // JavaFX thread.
        lengthUnitSelection.addUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(this::hideVisualizationOptionsForRefresh));
        // `refreshVisualizationOptions` reads whether the current extrapolation mode is hybrid, so
        // a mode change makes an open popup stale and it is closed the same way.
        heatmapSystem.getVisualizationUpdater().getExtrapolationModeObservable().addUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(this::hideVisualizationOptionsForRefresh));
    }

    /**
     * Binds this controller to the legend heatmap system linker, which provides heatmap specific data in context
     * of the options.
     *
     * @param legendHeatmapSystemLinker legend heatmap system linker for the visualization options controller.
     */
    public void setupLegendHeatmapSystemLinker(LegendHeatmapSystemLinker legendHeatmapSystemLinker) {
        // Only stores the linker; it is consulted by `updateRequirementSliderOptions`, which runs
        // on every reload of the display settings.
        this.legendHeatmapSystemLinker = legendHeatmapSystemLinker;
    }

    public void start() {
        // The first load runs before any controller listener is registered, so none of those
        // listeners can write values back to the settings while it runs.
        refreshValuesFromDisplaySettings();
        // Every later settings update reloads all option values and resets the visualization mode
        // to the default.
        currentDisplaySettings.addUpdateListener(this::refreshValuesFromDisplaySettings);
        // Listeners are registered only after the first load so they react to changes from then
        // on.
        initiateControllerListeners();
        heatmapSystem.getVisualizationState().smoothVisualizationModeEdgeUpdated(); // Trigger initial update to visualization state
        // Trigger initial update to sampling
        final VisualizationModeEnum modeEnum = heatmapSystem.getHeatmapState().getSelectedVisualizationMode().getModeEnum();
        // The speed vs accuracy slider listener did not exist when the slider was loaded, so its
        // fill distance is applied here; the slider's double value is cast to an int index, e.g.
        // 2.0 gives `SpeedVsAccuracy.fromIndex(2)`.
        granularityPolicy.setGranularityFactor(modeEnum, SpeedVsAccuracy.fromIndex((int) view.getSpeedVsAccuracySlider().getValue()).getFillDistanceSetting());
        // The association controller gets the adapter combo box, the association mode option and
        // the shared settings.
        associationModeControllerList.start(view.getAdapterSelectionComboBox(), view.getAssociationModeOption(), currentDisplaySettings);
        // Closes a popup that may have been opened before start so it cannot show pre-load values.
        hideVisualizationOptionsForRefresh();
    }

    /**
     * Runs once from `start` and again on each display settings update.
     */
    private void refreshValuesFromDisplaySettings() {
        // Runs first because it can write the number of APs or channel overlap minimum into the
        // settings, and the settings wrapper is built after that.
        updateRequirementSliderOptions();
        // Wraps the current settings together with this controller and the model; every
        // `set...SettingsValuesToModel` step reads from this one object.
        final VisualizationOptionsSettings visualizationOptionsSettings = new VisualizationOptionsSettings(this, model, currentDisplaySettings);
        // Closes the popup before values change so it is not left showing a mix of old and new
        // values.
        hideVisualizationOptionsForRefresh();
        setSettingsValuesToModel(visualizationOptionsSettings);
        // Every reload returns the visualization mode to the default, so a smooth, point or
        // detailed choice does not survive a settings update.
        selectVisualizationMode(VisualizationModes.DEFAULT_MODE);
    }

    /**
     * Update requirement criterion related visualization options (min signal levels, etc.).
     */
    public void updateRequirementSliderOptions() {
        // Without the linker there is no active criterion or heatmap type to read, so the sliders
        // keep their values.
        if (legendHeatmapSystemLinker == null) return;
        // Limit in dBm used for the number of APs heatmap when no suitable requirement criterion
        // applies.
        int heatmapSelectedSignalLimitValue = -75;
        SignalStrengthLimitSlider selectedSignalStrengthSlider = null;
        RequirementCriterion heatmapRelatedCriterion = legendHeatmapSystemLinker.findActiveHeatmapRelatedCriterion();
        final HeatmapType heatmapType = legendHeatmapSystemLinker.getHeatmapType();
        // A requirement limit is used only when exactly one frequency band is active; with two or
        // more bands the fixed defaults apply.
        boolean onlyBand = legendHeatmapSystemLinker.getActiveFrequencyBands().size() == 1;
        // Only the number of APs and channel overlap heatmap types have a requirement-driven
        // slider; for any other type `selectedSignalStrengthSlider` stays null and nothing
        // changes.
        if (heatmapType instanceof NumberOfAccessPointsHeatmapType) {
            selectedSignalStrengthSlider = getNumberOfApsSignalStrengthLimitModel();
            if (onlyBand && heatmapRelatedCriterion != null
                    && heatmapRelatedCriterion.getMeasurementListFunction() instanceof NumberOfAccessPointsFunction minFunc) {
                // The power limit is cast to int, which truncates toward zero, e.g. -67.5 dBm
                // becomes -67.
                heatmapSelectedSignalLimitValue = (int) minFunc.getPowerLimitDBm();
            }
            // Written to the settings with `false`, while the slider's own listener writes the
            // same setting with `true`.
            currentDisplaySettings.setNumApsMinimumSignalStrength(String.valueOf(heatmapSelectedSignalLimitValue), false);
        }
        else if (heatmapType instanceof ChannelOverlapHeatmapType) {
            // Channel overlap uses its own slider and its own fallback value.
            selectedSignalStrengthSlider = getChannelInterferenceSignalStrengthLimitSlider();
            if (onlyBand && heatmapRelatedCriterion != null
                    && heatmapRelatedCriterion.getMeasurementListFunction() instanceof ChannelOverlapFunction minFunc) {
                heatmapSelectedSignalLimitValue = (int) minFunc.getPowerLimitDBm();
            }
            else {
                // Fallback for channel overlap is -85 dBm; it is used whenever more than one band
                // is active, no criterion is active, or the criterion uses a different function.
                heatmapSelectedSignalLimitValue = -85;
            }
            currentDisplaySettings.setChannelOverlapMinimumSignalStrength(String.valueOf(heatmapSelectedSignalLimitValue), false);
        }
        if (selectedSignalStrengthSlider != null) {
            // Update listeners are switched off around the write so the model's update listeners
            // are not notified of the new limit, then switched back on.
            model.enableUpdateListeners(false);
            selectedSignalStrengthSlider.setSignalStrengthLimit(heatmapSelectedSignalLimitValue);
            model.enableUpdateListeners(true);
        }
    }

    public VisualizationOptionsView getOptionsView() {
        return view;
    }

    public SpectrumVisualizationOptionsView getSpectrumOptionsView() {
        return spectrumView;
    }

    /**
     * The `set...SettingsValuesToModel` steps below read separate parts of the settings and each
     * writes into its own options.
     */
    private void setSettingsValuesToModel(VisualizationOptionsSettings visualizationOptionsSettings) {
        // The second argument is `false`; the speed vs accuracy listener is not registered during
        // the first load, and `start` applies the granularity itself.
        view.getSpeedVsAccuracySlider().setSpeedVsAccuracyValue(visualizationOptionsSettings.getSpeedVsAccuracy(), false);
        var opacity = visualizationOptionsSettings.getOpacity();
        // Opacity goes straight to the heatmap system as well as to the slider, because during the
        // first load the slider's push listener that would apply it does not exist yet.
        heatmapSystem.applyOpacity(opacity);
        model.getVisualizationOpacitySlider().setOpacity(opacity.getIntValue());

        final SignalPredictionModeSelection signalPredictionModeSelection = getSignalPredictionModeSelection();
        // After the selection, the prediction buttons are synced by hand, since the selection
        // listener that does this is registered later in `start`.
        signalPredictionModeSelection.select(visualizationOptionsSettings.getSignalPredictionMode());
        updateSignalPredictionView(signalPredictionModeSelection.getSelectedObject());

        setAdapterSettingsValuesToModel(visualizationOptionsSettings);
        setNoiseFloorSettingsValuesToModel(visualizationOptionsSettings);
        setSigStrLimitSettingsValuesToModel(visualizationOptionsSettings);
        setChannelSettingsValuesToModel(visualizationOptionsSettings);
        setSpectrumSettingsValuesToModel(visualizationOptionsSettings);
        setNoiseSettingsValuesToModel(visualizationOptionsSettings);
    }

    /**
     * A non-empty adapter name selects that adapter; an empty name falls back to the mobile device
     * view adapter or the raw adapter according to the stored flag.
     */
    private void setAdapterSettingsValuesToModel(VisualizationOptionsSettings visualizationOptionsSettings) {
        final AdapterSelectionModel adapterSelectionModel = model.getAdapterSelectionModel();
        String name = visualizationOptionsSettings.getAdapterName();
        // The name must not be null here, because `isEmpty` is called on it directly.
        if (!name.isEmpty()) {
            adapterSelectionModel.selectAdapterByName(name);
        }
        else {
            if (visualizationOptionsSettings.isViewAsMobileDevice()) {
                adapterSelectionModel.selectViewAsMobileDeviceAdapter();
            }
            else {
                adapterSelectionModel.selectRawAdapter();
            }
        }
    }

    /**
     * Restores each known band separately; a stored value of null or 0 resets that band to its
     * default, so 0 can never be restored as a real noise floor.
     */
    private void setNoiseFloorSettingsValuesToModel(VisualizationOptionsSettings visualizationOptionsSettings) {
        final NoiseFloorOption noiseFloorOption = getNoiseFloorOption();
        FrequencyBand.KNOWN_VALUES.forEach(band -> {
            Integer valueAt = visualizationOptionsSettings.getNoiseFloorValue(band);
            if (valueAt != null && valueAt != 0) {
                noiseFloorOption.setValue(band, valueAt);
            }
            else {
                noiseFloorOption.setDefault(band);
            }
        });
    }

    /**
     * Loads the stored minimum for each signal strength slider, then the association mode and the
     * network health pass condition.
     */
    private void setSigStrLimitSettingsValuesToModel(VisualizationOptionsSettings visualizationOptionsSettings) {
        getNumberOfApsSignalStrengthLimitModel().setSignalStrengthLimit(visualizationOptionsSettings.getNumApsMinSigStrLimit());
        getChannelBandwidthSignalStrengthLimitModel().setSignalStrengthLimit(visualizationOptionsSettings.getChannelBandwidthMinSigStrLimit());
        getChannelInterferenceSignalStrengthLimitSlider().setSignalStrengthLimit(visualizationOptionsSettings.getChannelOverlapMinSigStrLimit());
        getChannelInterferenceAssociationLimitOption().getSlider().setSignalStrengthLimit(visualizationOptionsSettings.getChannelInterfenceAssociationLimit());
        model.getBluetoothSignalStrengthLimitSlider().setSignalStrengthLimit(visualizationOptionsSettings.getBluetoothSigStrLimit());
        model.getAssociationModeModel().select(visualizationOptionsSettings.getAssociationMode());
        getNetworkHealthPassConditionModel().select(visualizationOptionsSettings.getNetworkHealthPassConditionValue());
    }

    /**
     * Signal strength channel model is reset to all channels on every load; only the channel
     * interference channel is restored from the settings.
     */
    private void setChannelSettingsValuesToModel(VisualizationOptionsSettings visualizationOptionsSettings) {
        final ChannelInterferenceChannelModel channelInterferenceChannelModel = getChannelInterferenceChannelModel();
        getSignalStrengthChannelModel().setAllChannels();

        final int channelInterferenceChannelToShow = visualizationOptionsSettings.getChannelInterferenceChannelToShow();

        // A stored 0 or the ordinal of `SELECTED_CHANNEL_ASSOCIATED` both mean the primary
        // associated channel; any other number, e.g. 6, is passed to `setSelectedItem` as the
        // channel to show.
        if (channelInterferenceChannelToShow == 0 ||
            channelInterferenceChannelToShow == SelectedChannelType.SELECTED_CHANNEL_ASSOCIATED.ordinal()) {
            channelInterferenceChannelModel.setPrimaryAssociatedChannel();
        }
        else {
            channelInterferenceChannelModel.setSelectedItem(channelInterferenceChannelToShow);
        }

        getChannelInterferenceModeModel().select(visualizationOptionsSettings.getChannelOverlapModeEnumTypeValue());
        getChannelViewModeModel().select(visualizationOptionsSettings.getChannelViewModeEnumTypeValue());
    }

    /**
     * Handles utilization and channel power the same way: select the stored channel option, then
     * the stored channel, or reset to the default channel when none is stored.
     */
    private void setSpectrumSettingsValuesToModel(VisualizationOptionsSettings visualizationOptionsSettings) {
        final SpectrumUtilizationOption spectrumUtilizationOption = view.getSpectrumUtilizationOption();
        final SelectedChannelOptionModel utilizationAtChannelModel = spectrumUtilizationOption.getUtilizationAtChannelModel();
        final SpectrumChannelPowerOption spectrumChannelPowerOption = view.getSpectrumChannelPowerOption();
        final SelectedChannelOptionModel channelPowerAtChannelModel = spectrumChannelPowerOption.getChannelPowerAtChannelModel();
        spectrumUtilizationOption.getUtilizationChannelOptionsModel().select(visualizationOptionsSettings.getSpectrumUtilChannelOption());
        final Channel settingsSpectrumUtilChannelValue = visualizationOptionsSettings.getSettingsSpectrumUtilChannelValue();
        // A null channel means none is stored, so the model goes back to its default channel
        // rather than keeping the previous one.
        if (settingsSpectrumUtilChannelValue != null) {
            utilizationAtChannelModel.select(settingsSpectrumUtilChannelValue);
        }
        else {
            utilizationAtChannelModel.resetToDefaultChannel();
        }
        spectrumChannelPowerOption.getChannelPowerAtChannelOptionsModel().select(visualizationOptionsSettings.getChannelPowerAtChannel());
        final Channel channelPowerAtChannelOption = visualizationOptionsSettings.getChannelPowerAtChannelOption();
        if (channelPowerAtChannelOption != null) {
            channelPowerAtChannelModel.select(channelPowerAtChannelOption);
        }
        else {
            channelPowerAtChannelModel.resetToDefaultChannel();
        }
    }

    /**
     * A stored noise type is selected directly; a null one means automatic selection.
     */
    private void setNoiseSettingsValuesToModel(VisualizationOptionsSettings visualizationOptionsSettings) {
        final NoiseTypeModel noiseTypeSelectionModel = model.getNoiseTypeSelectionModel();
        NoiseType noiseType = visualizationOptionsSettings.getNoiseType();
        if (noiseType != null) {
            noiseTypeSelectionModel.select(noiseType);
        }
        else {
            noiseTypeSelectionModel.selectAutomaticNoiseType();
        }
        // The simulated flag is read from the effective noise type after the selection above, so
        // it reflects the type just loaded.
        view.getNoiseTypeSelectionOption().setSimulatedTypeSelected(!effectiveNoiseType.isMeasuredNoiseType());
        view.getMeasuredNoiseOption().getNoiseOptionsModel().select(visualizationOptionsSettings.getNoiseOption());
        view.getMeasuredNoiseOption().getNoiseAtChannelModel().select(visualizationOptionsSettings.getNoiseAtChannel());

        // Throughput and data rate modes are loaded here as well; the rules for enabling noise
        // options depend on them.
        model.getThroughputModeModel().select(visualizationOptionsSettings.getThroughputMode());
        model.getDataRateModeModel().select(visualizationOptionsSettings.getDataRateMode());
    }

    /**
     * Called once from `start`, after the first load; most listeners here copy one option's value
     * into the display settings as a string.
     */
    private void initiateControllerListeners() {
        initHeatmapListeners();
        initVisualizationModeListenerAndActions();
        initNetworkHealthPassConditionListener();
        initChannelInterferenceListeners();

        NthStrongestSignalStrengthModel nthStrongestSignalStrengthModel = getNthStrongestSignalStrengthModel();
        // Stores the nth strongest value as its int rendered as a string.
        nthStrongestSignalStrengthModel.addUpdateListener(() -> {
            currentDisplaySettings.setStrongestSignalStrength(String.valueOf(nthStrongestSignalStrengthModel.getIntValue()));
        });

        final SignalStrengthChannelModel signalStrengthChannelModel = getSignalStrengthChannelModel();
        signalStrengthChannelModel.addUpdateListener(() -> {
            // Stores the selected channel number as a string, even though loading always resets
            // this model to all channels.
            currentDisplaySettings.setSignalsStrengthChannel(String.valueOf(signalStrengthChannelModel.getSelectedChannelNumber()));
        });

        final ChannelViewModeModel channelViewModeModel = getChannelViewModeModel();
        channelViewModeModel.addUpdateListener(() -> {
            // The enum name of the selected channel view mode is what the settings keep.
            currentDisplaySettings.setSelectedChannelViewMode(channelViewModeModel.getSelectedItem().name());
        });

        initSpeedVsAccuracyListener();
        initOpacityListener();
        initPredictionModeListenerAndActions();

        final WlanAdapterSelection visualizationAdapterSelection = model.getVisualizationAdapterSelection();
        // Each adapter change stores both the adapter's name and whether it is a mobile device
        // offset, which `setAdapterSettingsValuesToModel` later uses to choose the fallback.
        visualizationAdapterSelection.addSelectionUpdateListener(() -> {
            final WlanAdapter adapter = visualizationAdapterSelection.getSelectedObject();
            // The selected adapter must not be null here, because its name is read directly.
            currentDisplaySettings.setAdapter(adapter.getName());
            currentDisplaySettings.setViewAsMobileDevice(adapter.isMobileDeviceOffset());
        });

        initNoiseFloorListener();
        initSigStrLimitListeners();

        // A change in the receiver height hidden state alters which options
        // `addVisualizationOptionsToView` adds, so the open popup is closed.
        hiddenReceiverHeightOptionVisibleState.addListener(this::hideVisualizationOptionsForRefresh);

        // The extrapolation selection belongs to the site survey analysis mode and is the same one
        // that `select` and `getSignalPredictionModeSelection` reach.
        final ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModelSelection = heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode().getExtrapolationModelSelection();
        extrapolationModelSelection.addSelectionUpdateListener(
                createExtrapolationModeSelectionListener(getSignalPredictionModeSelection(), extrapolationModelSelection));

        initNoiseListeners();
        initSpectrumUtilizationListeners();
        initSpectrumChannelPowerListeners();
    }

    /**
     * Registers three listeners: point mode handling before a type change, closing the popup after
     * a change, and accuracy logging after each heatmap change.
     */
    private void initHeatmapListeners() {
        heatmapSystem.getPreHeatmapTypeChangeUpdateSupport().addUpdateListener(() -> {
            // Only heatmap types annotated with `VisualizationSupportsPointMode` allow point mode.
            final boolean pointModeEnabled = heatmapSystem.getTypeSelection().getSelectedObject().isAnnotatedAs(VisualizationSupportsPointMode.class);
            // If the incoming type lacks point mode while point mode is active, both the view
            // buttons and the heatmap state move to the default mode before the type switches.
            if (!pointModeEnabled && heatmapSystem.getHeatmapState().getSelectedVisualizationMode().isPointMode()) {
                view.selectVisualizationMode(VisualizationModes.DEFAULT_MODE);
                selectVisualizationMode(VisualizationModes.DEFAULT_MODE);
            }
            // Point mode is enabled or disabled in the view on every type change, whether or not
            // the mode was switched.
            view.setPointModeEnabledState(pointModeEnabled);
        });
        heatmapSystem.getTypeSelection().addSelectionUpdateListener(this::hideVisualizationOptionsForRefresh);

        heatmapSystem.getHeatmapState().onHeatmapChange(() -> {
            // Accuracy is compared only when a heatmap is active and the slot size is finite, so
            // an infinite or NaN slot size is skipped.
            final boolean isHeatmapActive = !heatmapSystem.getHeatmapState().getActiveHeatmap().isEmpty();
            double slotSizeForLatestVisualization = heatmapSystem.getSlotSizeForLatestVisualization();
            if (isHeatmapActive && Double.isFinite(slotSizeForLatestVisualization)) {
                // Maps the slot size actually used to the closest speed vs accuracy level, e.g. a
                // slot size nearest to a faster level than the slider's setting logs a drop from
                // the setting to that faster level.
                final SpeedVsAccuracy finalAccuracy = SpeedVsAccuracy.findClosestWithSlotSize(slotSizeForLatestVisualization);
                if (!granularityPolicy.getVisualizationMode().isPointMode()) {
                    // Outside point mode, log when the final accuracy does not match the speed vs accuracy setting.
                    final SpeedVsAccuracy speedVsAccuracySetting = SpeedVsAccuracy.findClosestWithSlotSize(granularityPolicy.getGlobalFillDistanceSetting().getSlotSize());
                    if (!finalAccuracy.equals(speedVsAccuracySetting)) {
                        LOGGER.info("Visualization accuracy was dropped from " + speedVsAccuracySetting + " to " + finalAccuracy);
                    }
                }
            }
        });
    }

    private void initVisualizationModeListenerAndActions() {
        // Speed vs accuracy does not apply in point mode, so its slider is disabled whenever the
        // selected mode is point mode.
        heatmapSystem.getHeatmapState().onModeChange(() -> {
            view.setSpeedVsAccuracyDisabled(heatmapSystem.getHeatmapState().getSelectedVisualizationMode().isPointMode());
        });

        final VisualizationModeOption visualizationModeOption = view.getVisualizationModeOption();
        // Each mode button calls `selectVisualizationMode`, which also updates granularity and
        // decides whether the data model must be invalidated.
        visualizationModeOption.getSmoothButton().setOnAction(actionEvent -> {
            selectVisualizationMode(VisualizationModes.getSmoothVisualizationMode());
        });
        visualizationModeOption.getPointButton().setOnAction(actionEvent -> {
            selectVisualizationMode(VisualizationModes.getPointVisualizationMode());
        });
        visualizationModeOption.getDetailedButton().setOnAction(actionEvent -> {
            selectVisualizationMode(VisualizationModes.getDetailedVisualizationMode());
        });
    }

    /**
     * The pass condition is stored through its `toString` form; the combo box state is set once
     * here and again on every options refresh.
     */
    private void initNetworkHealthPassConditionListener() {
        final NetworkHealthPassConditionModel networkHealthPassConditionModel = getNetworkHealthPassConditionModel();
        networkHealthPassConditionModel.addUpdateListener(() -> {
            currentDisplaySettings.setNetworkHealthPassCondition(networkHealthPassConditionModel.getSelectedItem().toString());
        });
        setNetworkHealthRequiresBothBandsComboBoxState();
    }

    /**
     * Channel interference options: write the channel, mode and association limit back to the
     * settings, and keep two dependent options enabled or disabled.
     */
    private void initChannelInterferenceListeners() {
        final ChannelInterferenceChannelModel channelInterferenceChannelModel = getChannelInterferenceChannelModel();
        channelInterferenceChannelModel.addUpdateListener(() -> {
            currentDisplaySettings.setChannelOverlapChannel(String.valueOf(channelInterferenceChannelModel.getSelectedChannelNumber()));
        });
        channelInterferenceChannelModel.addUpdateListener(() -> {
            // The association limit applies only when the channel model is set to all associated
            // channels, so the option is disabled otherwise.
            view.getChannelInterferenceAssociationLimitOption().disable(!channelInterferenceChannelModel.isAllAssociated());
        });
        // The same rule is applied once right away so the starting state matches before any change
        // arrives.
        view.getChannelInterferenceAssociationLimitOption().disable(!channelInterferenceChannelModel.isAllAssociated());

        model.getChannelInterferenceBssColorAutoModel().addUpdateListener(() -> {
            // While BSS color auto is enabled, the minimum signal strength option is disabled; it
            // is also applied once right away below.
            view.getChannelInterferenceMinimumSignalStrengthOption().disable(model.getChannelInterferenceBssColorAutoModel().isEnabled());
        });
        view.getChannelInterferenceMinimumSignalStrengthOption().disable(model.getChannelInterferenceBssColorAutoModel().isEnabled());

        final ChannelInterferenceModeModel channelInterferenceModeModel = getChannelInterferenceModeModel();
        channelInterferenceModeModel.addUpdateListener(() -> {
            currentDisplaySettings.setSelectedChannelOverlapMode(channelInterferenceModeModel.getSelectedItem().name());
        });

        final AssociationLimitOption channelInterferenceAssociationLimitOption = getChannelInterferenceAssociationLimitOption();
        channelInterferenceAssociationLimitOption.addUpdateListener(() -> {
            // The slider's value is stored as a string in the settings.
            currentDisplaySettings.setChannelInterferenceAssociationLimitDBm(String.valueOf(channelInterferenceAssociationLimitOption.getSlider().getValue()));
        });
    }

    /**
     * Each speed vs accuracy change updates the info text, the propagation algorithm, the
     * granularity for the current mode and the stored setting.
     */
    private void initSpeedVsAccuracyListener() {
        view.getSpeedVsAccuracySlider().addListener(speedVsAccuracy -> {
            view.setViewOptionInformationAreaText(speedVsAccuracy);
            // Only `SUPER_ACCURATE` switches to the experimental prediction algorithm; every other
            // level uses `CURRENT_ESS`.
            if (speedVsAccuracy == SpeedVsAccuracy.SUPER_ACCURATE) {
                advancedPropagationModeUpdater.setAdvancePropagationMode(VisualizationTweakControls.PREDICTION_ALG_IMPL.EXPERIMENTAL);
            }
            else {
                advancedPropagationModeUpdater.setAdvancePropagationMode(VisualizationTweakControls.PREDICTION_ALG_IMPL.CURRENT_ESS);
            }
            // Granularity is applied to the current mode's enum, so switching mode later uses
            // whatever factor the policy holds for that mode.
            granularityPolicy.setGranularityFactor(heatmapSystem.getHeatmapState().getSelectedVisualizationMode().getModeEnum(),
                    speedVsAccuracy.getFillDistanceSetting());
            // The enum name of the level is what the settings keep.
            currentDisplaySettings.setSpeedToAccuracy(speedVsAccuracy.name());
        });
    }

    private void initOpacityListener() {
        // Each pushed slider value becomes an `Opacity`; its int form is stored, and the object
        // itself goes to the heatmap system.
        model.getVisualizationOpacitySlider().addValuePushUpdateListener(value -> {
            var opacity = new Opacity(value.doubleValue());
            currentDisplaySettings.setVisualizationOpacity(opacity.getIntValue());
            heatmapSystem.applyOpacity(opacity);
        });
    }
    /**
     * Selection changes refresh the buttons and store the mode name; button presses only change
     * the selection, which then fires that listener.
     */
    private void initPredictionModeListenerAndActions() {
        final SignalPredictionModeSelection signalPredictionModeSelection = getSignalPredictionModeSelection();
        signalPredictionModeSelection.addSelectionUpdateListener(() -> {
            updateSignalPredictionView(signalPredictionModeSelection.getSelectedObject());
            currentDisplaySettings.setSignalPrediction(signalPredictionModeSelection.getSelectedObject().name());
        });
        final PredictionModeOption predictionModeOption = view.getPredictionModeOption();
        // `select` reaches the same selection as `getSignalPredictionModeSelection`, so a press
        // updates buttons and settings through the listener above.
        predictionModeOption.getOffButton().setOnAction(event -> select(SignalPredictionMode.OFF));
        predictionModeOption.getCurrentMapButton().setOnAction(event -> select(SignalPredictionMode.CURRENT_FLOOR));
        predictionModeOption.getOneFloorButton().setOnAction(event -> select(SignalPredictionMode.ONE_FLOOR));
        predictionModeOption.getTwoFloorsButton().setOnAction(event -> select(SignalPredictionMode.TWO_FLOORS));
        predictionModeOption.getAllFloorsButton().setOnAction(event -> select(SignalPredictionMode.ALL_FLOORS));
    }

    /**
     * Any noise floor change rewrites every known band, not just the changed one.
     */
    private void initNoiseFloorListener() {
        final NoiseFloorOption noiseFloorOption = getNoiseFloorOption();
        // Builds a map from each known band to its value as a string, then passes each entry to
        // `setNoiseFloor(band, value)`.
        noiseFloorOption.addUpdateListener(() -> FrequencyBand.KNOWN_VALUES.stream().collect(Collectors.toMap(
                        band -> band,
                        band -> String.valueOf(noiseFloorOption.getValue(band))
                )).forEach(currentDisplaySettings::setNoiseFloor));
    }

    /**
     * Copies each signal strength limit slider back to the settings when it changes.
     */
    private void initSigStrLimitListeners() {
        SignalStrengthLimitSlider numberOfApsSignalStrengthLimitModel = getNumberOfApsSignalStrengthLimitModel();
        SignalStrengthLimitSlider channelBandwidthSignalStrengthLimitModel = getChannelBandwidthSignalStrengthLimitModel();
        SignalStrengthLimitSlider channelInterferenceSignalStrengthLimitSlider = getChannelInterferenceSignalStrengthLimitSlider();

        numberOfApsSignalStrengthLimitModel.addUpdateListener(() -> {
            // Passed with `true`, while `updateRequirementSliderOptions` writes the same setting
            // with `false`.
            currentDisplaySettings.setNumApsMinimumSignalStrength(String.valueOf(numberOfApsSignalStrengthLimitModel.getSignalStrengthLimit()), true);
        });

        channelInterferenceSignalStrengthLimitSlider.addUpdateListener(() -> {
            currentDisplaySettings.setChannelOverlapMinimumSignalStrength(String.valueOf(channelInterferenceSignalStrengthLimitSlider.getSignalStrengthLimit()), true);
        });
        channelBandwidthSignalStrengthLimitModel.addUpdateListener(() -> {
            // The channel bandwidth setter takes no flag, unlike the two limits above.
            currentDisplaySettings.setChannelBandwidthMinimumSignalStrength(String.valueOf(channelBandwidthSignalStrengthLimitModel.getSignalStrengthLimit()));
        });
        final SignalStrengthLimitSlider bluetoothSignalStrengthLimitSlider = model.getBluetoothSignalStrengthLimitSlider();
        bluetoothSignalStrengthLimitSlider.addUpdateListener(() -> {
            // The Bluetooth limit is passed as returned by the slider, not converted to a string.
            currentDisplaySettings.setBluetoothCoverageMinimumSignalStrength(bluetoothSignalStrengthLimitSlider.getSignalStrengthLimit());
        });
    }

    /**
     * Wires noise, throughput and data rate options: their values go to the settings, and their
     * combination decides which noise and adapter options are enabled.
     */
    private void initNoiseListeners() {

        final NoiseTypeModel noiseTypeModel = view.getNoiseTypeOption().getNoiseTypeModel();

        final SelectedChannelNoiseOptionModel noiseAtChannelModel = view.getMeasuredNoiseOption().getNoiseAtChannelModel();
        final NoiseOptionsModel noiseOptionsModel = view.getMeasuredNoiseOption().getNoiseOptionsModel();

        final ThroughputModeModel throughputModeModel = model.getThroughputModeModel();
        final DataRateModeModel dataRateModeModel = model.getDataRateModeModel();

        noiseAtChannelModel.addUpdateListener(() -> {
            currentDisplaySettings.setNoiseAtChannel(noiseAtChannelModel.getName());
        });

        // Noise at channel is enabled only when measured noise is in effect and the
        // selected-channel noise option is chosen.
        UpdateListener listener = () -> {
            noiseAtChannelModel.disable(!effectiveNoiseType.isMeasuredNoiseType() ||
                    !noiseOptionsModel.isSelectedChannelNoiseOptionSelected());
        };
        // Run once before registration so the option starts in the right state.
        listener.stateUpdated();
        noiseOptionsModel.addNoiseOptionsUpdateListener(listener);
        noiseTypeModel.addUpdateListener(listener);
        listener.stateUpdated();

        noiseOptionsModel.addValueUpdateListener(x-> currentDisplaySettings.setNoiseOption(x.toString()));

        // One shared listener re-evaluates the enabling rules whenever the noise type, the domain
        // noise type or the heatmap type changes.
        UpdateListener noiseModeListener = () -> noiseDataRateModeOrThroughputModeChanged(throughputModeModel, dataRateModeModel);
        noiseTypeModel.addUpdateListener(noiseModeListener);
        sitesurveyDomainNoiseType.addUpdateListener(noiseModeListener);
        heatmapSystem.getTypeSelection().addSelectionUpdateListener(noiseModeListener);

        // The value listener receives a general value, so it is cast to `NoiseType` before
        // `selectNoiseType` applies it.
        model.getNoiseTypeSelectionModel().addValueUpdateListener(n -> selectNoiseType((NoiseType) n));

        // Throughput and data rate changes both re-run the enabling rules and store the enum name
        // of the new mode.
        throughputModeModel.addUpdateListener(()-> noiseDataRateModeOrThroughputModeChanged(throughputModeModel, dataRateModeModel));
        throughputModeModel.addUpdateListener(()-> currentDisplaySettings.setThroughputMode(throughputModeModel.getSelectedThroughputMode().name()));

        dataRateModeModel.addUpdateListener(()-> noiseDataRateModeOrThroughputModeChanged(throughputModeModel, dataRateModeModel));
        dataRateModeModel.addUpdateListener(()-> currentDisplaySettings.setDataRateMode(dataRateModeModel.getSelectedDataRateMode().name()));

        // The active WLAN adapter is delegated to an object built from the noise options, adapter
        // selection, type selection and effective noise type.
        model.getActiveWlanAdapter().setDelegate(
            new OptionsBasedActiveWlanAdapter(noiseOptionsModel, model.getVisualizationAdapterSelection(), heatmapSystem.getTypeSelection(),
                effectiveNoiseType)
        );
    }

    /**
     * The selected channel is written only while the selected-channel option is chosen; the option
     * itself is stored on each change.
     */
    private void initSpectrumUtilizationListeners() {
        final ValueChannelOptionsModel utilizationShowChannelOptionModel = model.getUtilizationShowChannelOptionModel();
        final SelectedChannelOptionModel selectedChannelOptionModel = utilizationShowChannelOptionModel.getSelectedChannelOptionModel();
        selectedChannelOptionModel.addValueUpdateListener(channel -> {
            if (utilizationShowChannelOptionModel.isSelectedChannelOptionSelected()) {
                // `getValue().get()` assumes a value is present when the selected-channel option
                // is chosen.
                currentDisplaySettings.setSpectrumUtilChannelValue(String.valueOf(selectedChannelOptionModel.getValue().get()));
            }
        });
        utilizationShowChannelOptionModel.addUpdateListener(() -> {
            currentDisplaySettings.setSpectrumUtilChannelOption(utilizationShowChannelOptionModel.getSelectedOption().toString());
        });
    }

    /**
     * Mirrors the spectrum utilization wiring for channel power, writing to the spectrum power
     * settings.
     */
    private void initSpectrumChannelPowerListeners() {
        final ValueChannelOptionsModel channelPowerChannelOptionModel = model.getChannelPowerChannelOptionModel();
        final SelectedChannelOptionModel selectedChannelOptionModel = channelPowerChannelOptionModel.getSelectedChannelOptionModel();
        selectedChannelOptionModel.addValueUpdateListener(channel -> {
            if (channelPowerChannelOptionModel.isSelectedChannelOptionSelected()) {
                currentDisplaySettings.setSpectrumPowerChannelValue(String.valueOf(selectedChannelOptionModel.getValue().get()));
            }
        });
        channelPowerChannelOptionModel.addUpdateListener(() -> {
            currentDisplaySettings.setSpectrumPowerChannelOption(channelPowerChannelOptionModel.getSelectedOption().toString());
        });
    }

    /**
     * Applies the chosen noise type to the model, stores its serializable name, and then refreshes
     * the simulated flag from the effective noise type.
     */
    private void selectNoiseType(NoiseType type) {
        model.getNoiseTypeModel().select(type);
        currentDisplaySettings.setNoiseType(type.getSerializableName());
        view.getNoiseTypeSelectionOption().setSimulatedTypeSelected(!effectiveNoiseType.isMeasuredNoiseType());
    }

    /**
     * True only when the selected heatmap's name equals `MaxThroughputHeatmapType.NAME` and the
     * resolved throughput mode is `MEASURED`.
     */
    private boolean isMeasuredThroughput(ThroughputModeModel throughputModeModel) {
        return MaxThroughputHeatmapType.NAME.equals(heatmapSystem.getTypeSelection().getSelectedObject().getName()) &&
                throughputModeModel.getSelectedThroughputModeResolved() == ThroughputMode.MEASURED;
    }

    /**
     * Same rule as the throughput check, using the data rate heatmap name and the resolved data
     * rate mode.
     */
    private boolean isMeasuredDataRate(DataRateModeModel dataRateModel) {
        return DataRateHeatmapType.NAME.equals(heatmapSystem.getTypeSelection().getSelectedObject().getName()) &&
                dataRateModel.getSelectedDataRateModeResolved() == DataRateMode.MEASURED;
    }

    /**
     * The two blocks below are exclusive. The second one runs only when the first one does not
     * apply. For AssociatedAccessPointHeatmapType only the first block can
     * act; if it doesn't apply, all four options keep their previous states.
     */
    private void noiseDataRateModeOrThroughputModeChanged(ThroughputModeModel throughputModeModel, DataRateModeModel dataRateModel) {
        final AdapterSelectionModel adapterSelectionModel = view.getAdapterSelectionOption().getAdapterSelectionModel();
        final NoiseOptionsModel noiseOptionsModel = view.getMeasuredNoiseOption().getNoiseOptionsModel();
        final NoiseTypeModel noiseTypeModel = view.getNoiseTypeOption().getNoiseTypeModel();
        // Measured throughput or measured data rate disables all four options, e.g. the max
        // throughput type with throughput mode `MEASURED`.
        if (isMeasuredThroughput(throughputModeModel) || isMeasuredDataRate(dataRateModel)) {
            setNoiseFloorOptionDisabled(true);
            noiseOptionsModel.disable(true);
            noiseTypeModel.disable(true);
            adapterSelectionModel.disable(true);
        }
        else if(!(getCurrentHeatmapType() instanceof AssociatedAccessPointHeatmapType)) {
            // Measured noise in effect disables the noise floor and enables the noise options;
            // simulated noise does the opposite, while noise type stays enabled.
            setNoiseFloorOptionDisabled(effectiveNoiseType.isMeasuredNoiseType());
            noiseOptionsModel.disable(!effectiveNoiseType.isMeasuredNoiseType());
            noiseTypeModel.disable(false);
            // On interference heatmap types, adapter selection is disabled while measured noise is in effect
            if (isInterferenceHeatmapTypeSelected()) {
                adapterSelectionModel.disable(effectiveNoiseType.isMeasuredNoiseType());
            }
            else {
                adapterSelectionModel.disable(false);
            }
        }
    }

    /**
     * Returns the selected object itself; `isInterferenceHeatmapTypeSelected` instead checks the
     * object's `getType()` result.
     */
    public HeatmapType getCurrentHeatmapType() {
        return heatmapSystem.getTypeSelection().getSelectedObject();
    }

    private boolean isInterferenceHeatmapTypeSelected() {
        return heatmapSystem.getTypeSelection().getSelectedObject().getType() instanceof InterferenceHeatmapType;
    }

    private void setNoiseFloorOptionDisabled(boolean value) {
        view.getNoiseFloorOption().disable(value);
    }

    /**
     * The listener acts only while the selected analysis mode is a `SiteSurveyAnalysisMode`; in
     * other analysis modes the prediction mode is left alone.
     */
    private UpdateListener createExtrapolationModeSelectionListener(SignalPredictionModeSelection signalPredictionModeSelection,
                                                                    ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModelSelection) {
        return ()-> {
            if (heatmapSystem.getAnalysisModeSelection().getSelectedObject() instanceof SiteSurveyAnalysisMode) {
                changeSignalPredictionModeBasedOnExtrapolationMode(signalPredictionModeSelection, extrapolationModelSelection.getSelectedObject());
            }
        };
    }

    /**
     * When the current prediction mode already has this extrapolation mode, nothing changes;
     * otherwise the first matching constant in declaration order is selected, and if none matches
     * the selection stays as it is.
     */
    private void changeSignalPredictionModeBasedOnExtrapolationMode(SignalPredictionModeSelection signalPredictionModeSelection, ExtrapolationModeEnumTypeValue extrapolationMode) {
        if (!signalPredictionModeSelection.getSelectedObject().getExtrapolationMode().equals(extrapolationMode)) {
            for (SignalPredictionMode predictionModeToCheck: SignalPredictionMode.values()) {
                if (predictionModeToCheck.getExtrapolationMode().equals(extrapolationMode)) {
                    signalPredictionModeSelection.select(predictionModeToCheck);
                    return;
                }
            }
        }
    }

    /**
     * Marks the button for the given mode as selected; any value without a case marks no button.
     */
    private void updateSignalPredictionView(final SignalPredictionMode newSignalPredictionMode) {
        final PredictionModeOption predictionModeOption = view.getPredictionModeOption();
        switch (newSignalPredictionMode) {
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
        }
    }

    /**
     * Only changes the selection; the selection listener from
     * `initPredictionModeListenerAndActions` then updates buttons and settings.
     */
    private void select(final SignalPredictionMode newSignalPredictionMode) {
        heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode().getSignalPredictionModeSelection().select(newSignalPredictionMode);
    }

    /**
     * Configures the association for the adapter selection and association mode options.
     */
    public void configureAssociation() {
        // Called from `addVisualizationOptionsToView` for the signal-to-noise and associated
        // access point types after their association option is added.
        associationModeControllerList.configureAssociation(view.getAdapterSelectionComboBox(), view.getAssociationModeOption(), currentDisplaySettings);
    }

    /**
     * Compares old and new modes to choose how strongly the visualization state is notified.
     */
    private void selectVisualizationMode(VisualizationMode newSelectedMode) {
        // The previous mode must be read before `setSelectedVisualizationMode` replaces it.
        final VisualizationMode selectedVisualizationMode = heatmapSystem.getHeatmapState().getSelectedVisualizationMode();
        heatmapSystem.getHeatmapState().setSelectedVisualizationMode(newSelectedMode);
        // The granularity policy is told the new mode so later granularity factors go to that
        // mode.
        granularityPolicy.setVisualizationMode(newSelectedMode.getModeEnum());
        // Moving between two non-point modes, e.g. smooth to detailed, only reports changed
        // options; any step into, out of, or within point mode also invalidates the data model.
        if (!selectedVisualizationMode.getModeEnum().isPointMode() && !newSelectedMode.getModeEnum().isPointMode()) {
            heatmapSystem.getVisualizationState().visualizationOptionsHaveChanged();
        } else {
            heatmapSystem.getVisualizationState().visualizationOptionsHaveChangedAndDataModelNeedsInvalidation();
        }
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
     * The pass condition combo box is enabled only when every known frequency band is selected; a
     * single unselected band disables it.
     */
    private void setNetworkHealthRequiresBothBandsComboBoxState() {
        final boolean activeBands = FrequencyBand.KNOWN_VALUES.stream().allMatch(currentDisplaySettings::isBandSelected);
        view.getNetworkHealthPassConditionOption().disable(!activeBands);
    }

    private SignalPredictionModeSelection getSignalPredictionModeSelection() {
        return heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode().getSignalPredictionModeSelection();
    }

    private NoiseFloorOption getNoiseFloorOption() {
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
     * Set visibility of hidden options manually.
     *
     * @param hidden boolean 'visibility' for hidden options.
     */
    public void setPreDialogHiddenOptionsVisibleState(boolean hidden) {
        // The receiver height state receives the value through `accept`, the adapter state through
        // `updateState`.
        hiddenReceiverHeightOptionVisibleState.accept(hidden);
        hiddenAdapterSelectionOptionVisibleState.updateState(hidden);
    }

    /**
     * Binds the popup panel controller that is hidden when the visualization options need a refresh.
     *
     * @param optionsPopupController Popup panel controller.
     */
    public void bindToPopupController(PopupPanelController optionsPopupController) {
        this.optionsPopupController = optionsPopupController;
    }

    /**
     * Closes the popup only when one is bound and currently open; otherwise it does nothing.
     */
    private void hideVisualizationOptionsForRefresh() {
        if (optionsPopupController != null && optionsPopupController.isOpen()) {
            optionsPopupController.hidePopup();
        }
    }

    /**
     * Refreshes the visualization options to match relevant heatmap type.
     */
    public void refreshVisualizationOptions() {

        final HeatmapType heatmapType;
        final boolean isDifferenceHeatmapType;

        final HeatmapType selectedHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject().getType();
        // A difference type with a basic type is shown with the basic type's options, e.g. a
        // difference of interference heatmaps gets interference noise options with
        // `isDifferenceHeatmapType` true; a difference type without a basic type is treated as
        // itself.
        if (selectedHeatmapType.isDifferenceHeatmapType() && selectedHeatmapType.getBasicHeatmapType().isPresent()) {
            heatmapType = selectedHeatmapType.getBasicHeatmapType().get();
            isDifferenceHeatmapType = true;
        }
        else {
            heatmapType = selectedHeatmapType;
            isDifferenceHeatmapType = false;
        }

        final boolean isNotActiveHeatmap = heatmapSystem.getHeatmapState().getActiveHeatmap().isEmpty();
        final boolean isHybridExtrapolation = heatmapSystem.getVisualizationUpdater().isCurrentExtrapolationModeHybrid();
        // No active heatmap or hybrid extrapolation both count as no extrapolation;
        // `addBasicOptions` receives the negation.
        final boolean isNoExtrapolation = isNotActiveHeatmap || isHybridExtrapolation;

        // Refreshes the pass condition combo box state on each rebuild.
        setNetworkHealthRequiresBothBandsComboBoxState();
        // The view's mode buttons are synced to the heatmap state before the options are cleared
        // and added again.
        view.selectVisualizationMode(heatmapSystem.getHeatmapState().getSelectedVisualizationMode());
        view.clearOptions();
        addVisualizationOptionsToView(heatmapType, isDifferenceHeatmapType, isNoExtrapolation);
    }

    /**
     * The first matching branch wins, so a type that matches an earlier `instanceof` never reaches
     * a later one; unmatched types get only the basic options.
     */
    private void addVisualizationOptionsToView(HeatmapType heatmapType, boolean isDifferenceHeatmapType, boolean isNoExtrapolation) {
        // Coverage planning types get only the opacity option, plus the adapter and receiver
        // height options added at the end.
        if (heatmapType.isCoveragePlanning()) {
            view.addVisualizationOpacityOption();
        } else {
            view.addBasicOptions(!isNoExtrapolation, lengthUnitSelection.getLengthUnit());

            NoiseTypeOption noiseTypeOption = view.getNoiseTypeOption();
            if (heatmapType instanceof AbstractSignalStrengthHeatmapType) {
                // Signal strength heatmaps get no type specific options
            } else if (heatmapType instanceof ChannelOverlapHeatmapType) {
                view.addChannelInterferenceOptions();
            } else if (heatmapType instanceof ChannelColoringHeatmapType) {
                view.addChannelViewModeOption();
            } else if (heatmapType instanceof InterferenceHeatmapType) {
                view.addNoiseOptions(isDifferenceHeatmapType);
            } else if (heatmapType instanceof NumberOfAccessPointsHeatmapType) {
                view.addNumberOfApsMinSigStrOption();
            } else if (heatmapType instanceof SignalToNoiseHeatmapType) {
                view.addAssociationModeOption();
                view.addCalculationModeOption();
                view.addNoiseTypeOption();
                // Noise type is enabled every time the option is added, for each type that shows
                // it.
                noiseTypeOption.enable();
                // Association is configured right after its option is added so it uses the view's
                // current combo box and option.
                configureAssociation();
                view.addNoiseFloorOption();
            } else if (heatmapType instanceof NetworkHealthHeatmapType) {
                view.addNetworkHealthPassConditionOption();
                view.addNoiseTypeOption();
                noiseTypeOption.enable();
                view.addNoiseFloorOption();
            } else if (heatmapType instanceof NetworkIssuesHeatmapType) {
                view.addNetworkHealthPassConditionOption();
                view.addNoiseTypeOption();
                noiseTypeOption.enable();
                view.addNoiseFloorOption();
            } else if (heatmapType instanceof DataRateHeatmapType) {
                view.addDataRateModeOption();
                view.addNoiseTypeOption();
                noiseTypeOption.enable();
                view.addNoiseFloorOption();
                view.addCalculationModeOption();
            } else if (heatmapType instanceof MaxThroughputHeatmapType) {
                view.addThroughputModeOption();
                view.addNoiseTypeOption();
                noiseTypeOption.enable();
                view.addNoiseFloorOption();
                view.addCalculationModeOption();
            } else if (heatmapType instanceof ThroughputJitterHeatmapType) {
                // Throughput jitter adds no options of its own and only sets the adapter hidden
                // state to false before the adapter option is added.
                hiddenAdapterSelectionOptionVisibleState.updateState(false);
            } else if (heatmapType instanceof UniformApplMediumUsageHeatmapType) {
                view.addNoiseTypeOption();
                noiseTypeOption.enable();
                view.addNoiseFloorOption();
                // Each of these capacity types adds the noise type and noise floor options and
                // sets the adapter hidden state to false.
                hiddenAdapterSelectionOptionVisibleState.updateState(false);
            } else if (heatmapType instanceof CapacityHealthHeatmapType) {
                view.addNoiseTypeOption();
                noiseTypeOption.enable();
                view.addNoiseFloorOption();
                hiddenAdapterSelectionOptionVisibleState.updateState(false);
            } else if (heatmapType instanceof CapacityClientViewHeatmapType) {
                view.addNoiseTypeOption();
                noiseTypeOption.enable();
                view.addNoiseFloorOption();
                hiddenAdapterSelectionOptionVisibleState.updateState(false);
            } else if (heatmapType instanceof CapacityDistributionHeatmapType) {
                view.addNoiseTypeOption();
                noiseTypeOption.enable();
                view.addNoiseFloorOption();
                hiddenAdapterSelectionOptionVisibleState.updateState(false);
            } else if (heatmapType instanceof AssociatedAccessPointHeatmapType) {
                view.addAssociationModeOption();
                // Associated access point types show only the association mode, which is
                // configured right away.
                configureAssociation();
            } else if (heatmapType instanceof MaximumChannelBandwidthHeatmapType) {
                view.addChannelBandwidthMinSigStrOption();
            } else if (heatmapType instanceof SpectrumUtilizationHeatmapType) {
                view.addSpectrumUtilizationOption();
                // Spectrum, Bluetooth and RF metric types each add their own option and set the
                // adapter hidden state to false.
                hiddenAdapterSelectionOptionVisibleState.updateState(false);
            } else if (heatmapType instanceof SpectrumChannelPowerHeatmapType) {
                view.addSpectrumChannelPowerOption();
                hiddenAdapterSelectionOptionVisibleState.updateState(false);
            } else if (heatmapType instanceof BluetoothCoverageHeatmapType) {
                view.addBluetoothCoverageSignalStrengthLimitOption();
                hiddenAdapterSelectionOptionVisibleState.updateState(false);
            } else if (heatmapType instanceof LocationRFMetricHeatmapType) {
                view.addLQUseMeasuredOption();
                hiddenAdapterSelectionOptionVisibleState.updateState(false);
            }
        }

        // The adapter option is always added, with the current hidden state; the receiver height
        // option is added only when its state is true.
        view.addAdapterOption(hiddenAdapterSelectionOptionVisibleState.getState());
        if (hiddenReceiverHeightOptionVisibleState.getState()) {
            view.addReceiverHeightOption();
        }
    }

}
