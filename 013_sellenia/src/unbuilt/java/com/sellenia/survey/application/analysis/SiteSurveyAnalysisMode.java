package com.sellenia.survey.application.analysis;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.heatmap.AnalysisModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.FireVisualizationChangedEventController;
import com.sellenia.sitesurvey.heatmap.SignalPredictionModeSelection;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;
import com.sellenia.accesspoint.ThreeDeeController;
import com.sellenia.accesspoint.WlanAdapterSelection;

/**
 * Site survey mode. saveConfiguration records the adapter and fill distance, and
 * performConfiguration puts them back.
 */
public class SiteSurveyAnalysisMode extends AnalysisMode {
    private final ThreeDeeController threeDeeMode;
    private final ObjectSelection<ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> extrapolationModelSelection;
    private final AnalysisModelServiceFactory factory;

    private final WlanAdapterSelection wlanAdapterSelection;
    /**
     * Stays null until saveConfiguration runs. While it is null, performConfiguration selects the
     * raw adapter.
     */
    private WlanAdapter selectedAdapter;
    private final FireVisualizationChangedEventController visualizationState;
    private FillDistanceSetting currentFillDistanceSetting;
    private WlanAdapterService wlanAdapterService;
    private final ReceiverHeightOption receiverHeightControl;
    private final VisualizationModes visualizationModeSelection;

    public SiteSurveyAnalysisMode(ObjectSelection<HeatmapType> heatmapTypeSelection,
                                  VisualizationModes visualizationModes,
                                  AnalysisModelServiceFactory factory,
                                  SignalPredictionModeSelection signalPredictionModeSelection,
                                  ThreeDeeController threeDeeMode,
                                  ObjectSelection<ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> extrapolationModelSelection,
                                  WlanAdapterSelection wlanAdapterSelection,
                                  AdjustableGranularityPolicy granularityPolicy,
                                  FireVisualizationChangedEventController visualizationState,
                                  ActiveMapSelection activeMapControl,
                                  WlanAdapterService wlanAdapterService,
                                  ReceiverHeightOption receiverHeightControl) {

        super(Messages.getString("SiteSurveyAnalysisMode.name"),
                heatmapTypeSelection, activeMapControl, signalPredictionModeSelection, granularityPolicy);

        this.visualizationModeSelection = visualizationModes;
        this.factory = factory;
        this.threeDeeMode = threeDeeMode;
        this.extrapolationModelSelection = extrapolationModelSelection;
        this.wlanAdapterSelection = wlanAdapterSelection;
        this.visualizationState = visualizationState;
        this.wlanAdapterService = wlanAdapterService;
        this.receiverHeightControl = receiverHeightControl;
        this.selectedAdapter = null;

        // Registered once at construction. Every change of signal prediction mode then sets the 3D
        // level and the extrapolation mode again.
        getSignalPredictionModeSelection().addSelectionUpdateListener(createUpdateListener());
    }

    private UpdateListener createUpdateListener() {
        return new UpdateListener() {
            public void editingStateChanged(boolean editing) {

            }

            @Override
            public void stateUpdated() {
                configureExtrapolationAndThreeDee();
            }
        };
    }

    public ObjectSelection<ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> getExtrapolationModelSelection() {
        return extrapolationModelSelection;
    }

    @Override
    public ModelService createModelService() {
        // Every input is read at call time, so the service reflects the selections as they stand
        // when it is created.
        SignalPredictionMode signalPredictionMode = getSignalPredictionModeSelection().getSelectedObject();
        boolean hasSelectedSelectedThreeDee = threeDeeMode.isActive();

        return factory.createSiteSurveyModelService(
                getHeatmapTypeSelection().getSelectedObject(),
                signalPredictionMode, hasSelectedSelectedThreeDee,
                getActiveMap(),
                getGranularityPolicy(),
                getSiteSurveyConversionFunctionProvider(),
                receiverHeightControl.getReceiverHeightMeters(),
                getPredictionNormalization());
    }

    private RssiConversionFunctionSet getPredictionNormalization() {
        return PropagationService.getPredictionNormalization(wlanAdapterSelection.getSelectedObject());
    }

    private ConversionFunctionProvider getSiteSurveyConversionFunctionProvider() {
        return wlanAdapterService.getWlanAdapterBasedConversionFunctionProvider();
    }

    @Override
    public void performConfiguration() {
        configureExtrapolationAndThreeDee();

        // Before any save there is no adapter to restore, so the raw adapter is used.
        if (selectedAdapter == null) {
            wlanAdapterSelection.select(WlanAdapter.RAW_ADAPTER);
        } else if (selectedAdapter != null){
            wlanAdapterSelection.select(selectedAdapter);
        }

        // The granularity factor is set only for the visualization mode selected now.
        final VisualizationModeEnum modeEnum = visualizationModeSelection.getSelectedObject().getModeEnum();

        // Null until saveConfiguration runs. Until then the default speed versus accuracy fill
        // distance is used.
        if (currentFillDistanceSetting == null) {
            getGranularityPolicy().setGranularityFactor(modeEnum, SpeedVsAccuracy.DEFAULT_SELECTION.getFillDistanceSetting());
        } else {
            getGranularityPolicy().setGranularityFactor(modeEnum, currentFillDistanceSetting);
        }
    }

    void configureExtrapolationAndThreeDee() {
        try {
            // Both changes run inside one operation sequence. The finally block closes the
            // sequence even when setLevel or select throws, so it is never left open.
            visualizationState.startOperationSequence();

            SignalPredictionMode signalPredictionMode = getSignalPredictionModeSelection().getSelectedObject();

            // The propagation-between-floors level and the extrapolation mode both come from the
            // selected signal prediction mode.
            threeDeeMode.setLevel(signalPredictionMode.getPropagationBetweenFloorsMode());

            extrapolationModelSelection.select(signalPredictionMode.getExtrapolationMode());
        } finally {
            visualizationState.endOperationSequenceAndUpdateIfNeeded();
        }

    }

    @Override
    public void saveConfiguration() {
        // These values are what performConfiguration restores later, so this must run before the
        // selections are changed elsewhere.
        selectedAdapter = wlanAdapterSelection.getSelectedObject();
        currentFillDistanceSetting = getGranularityPolicy().getGlobalFillDistanceSetting();
    }
}
