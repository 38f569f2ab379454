/*
 * Site-survey analysis mode: builds a site-survey model service from the state selected when it is
 * called. That state is the heatmap type, prediction mode, 3D flag, active map, granularity
 * policy, adapter-based conversion provider, receiver height, prediction normalization and a fresh
 * set of reset predicates. A listener on the prediction mode selection keeps the 3D mode and
 * extrapolation model in step with the chosen prediction mode. saveConfiguration records the
 * selected adapter and global fill distance. performConfiguration restores them, falling back to
 * the raw adapter and the default speed-versus-accuracy fill distance when nothing was saved.
 */
package com.sellenia.survey.application.analysis;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.heatmap.AnalysisModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.FireVisualizationChangedEventController;
import com.sellenia.sitesurvey.heatmap.HeatmapState;
import com.sellenia.sitesurvey.heatmap.SignalPredictionModeSelection;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.filtering.ResetDataSourcePredicates;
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
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;
import com.sellenia.support.WlanAdapterSelection;
import com.sellenia.support.ThreeDeeModeController;

import java.util.function.Supplier;

public class SiteSurveyAnalysisMode extends AnalysisMode {

    private final ThreeDeeModeController threeDeeMode;
    private final ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModelSelection;
    private final AnalysisModelServiceFactory factory;
    private final WlanAdapterSelection wlanAdapterSelection;
    private final FireVisualizationChangedEventController visualizationState;
    private final ReceiverHeightOption receiverHeightControl;
    private final HeatmapState heatmapState;
    private final Supplier<ResetDataSourcePredicates> resetDataSourcePredicatesSupplier;
    /**
     * Null until the first saveConfiguration; performConfiguration reads null as "select the raw
     * adapter".
     */
    private WlanAdapter selectedAdapter;
    /**
     * Null until the first saveConfiguration; performConfiguration then uses the default
     * speed-versus-accuracy fill distance.
     */
    private FillDistanceSetting currentFillDistanceSetting;
    private WlanAdapterService wlanAdapterService;

    public SiteSurveyAnalysisMode(
            ObjectSelection<HeatmapType> typeSelection,
            HeatmapState heatmapState, AnalysisModelServiceFactory factory,
            SignalPredictionModeSelection signalPredictionModeSelection,
            ThreeDeeModeController threeDeeMode,
            ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModelSelection,
            WlanAdapterSelection wlanAdapterSelection,
            AdjustableGranularityPolicy granularityPolicy,
            FireVisualizationChangedEventController visualizationState,
            ActiveMapSelection activeMapSelection, WlanAdapterService wlanAdapterService,
            ReceiverHeightOption receiverHeightControl,
            Supplier<ResetDataSourcePredicates> resetDataSourcePredicatesSupplier) {
        super(Messages.getString("SiteSurveyAnalysisMode.name"), typeSelection,
                activeMapSelection, signalPredictionModeSelection, granularityPolicy);
        this.heatmapState = heatmapState;
        this.factory = factory;
        this.threeDeeMode = threeDeeMode;
        this.extrapolationModelSelection = extrapolationModelSelection;
        this.wlanAdapterSelection = wlanAdapterSelection;
        this.visualizationState = visualizationState;
        this.wlanAdapterService = wlanAdapterService;
        this.receiverHeightControl = receiverHeightControl;
        this.resetDataSourcePredicatesSupplier = resetDataSourcePredicatesSupplier;
        this.selectedAdapter = null;
        // After this registration, each later change of the selected prediction mode re-runs
        // configureExtrapolationAndThreeDee.
        getSignalPredictionModeSelection().addSelectionUpdateListener(createUpdateListener());
    }

    private UpdateListener createUpdateListener() {
        return new UpdateListener() {

            @Override
            public void stateUpdated() {
                configureExtrapolationAndThreeDee();
            }
        };
    }

    public ObjectSelection<ExtrapolationModeEnumTypeValue> getExtrapolationModelSelection() {
        return extrapolationModelSelection;
    }

    /**
     * Every input is read at call time, and each call gets its own DomainToModelIdMapper and a
     * fresh value from the reset predicates supplier.
     */
    @Override
    public ModelService createModelService() {
        SignalPredictionMode predictionMode =
                getSignalPredictionModeSelection().getSelectedObject();
        boolean isThreeDeeActive = threeDeeMode.isThreeDeeActive();
        return factory.createSiteSurveyModelService(
                getHeatmapTypeSelection().getSelectedObject(), predictionMode,
                isThreeDeeActive, getActiveMap(), getGranularityPolicy(),
                getSiteSurveyConversionFunctionProvider(),
                receiverHeightControl.getReceiverHeightMeters(), getPredictionNormalization(),
                new DomainToModelIdMapper(), resetDataSourcePredicatesSupplier.get());
    }

    @Override
    public void updateModelService(ModelService service,
            VisualizationDataModelInitializationMode initMode) {
        // Hands the factory the supplier rather than one value, leaving when to obtain predicates
        // to the factory.
        factory.updateModelService(service, initMode, resetDataSourcePredicatesSupplier);
    }

    private RssiConversionFunctionSet getPredictionNormalization() {
        // The cast throws ClassCastException if the selected adapter object is not a
        // WlanAdapterInfo.
        return PropagationService
                .getPredictionNormalization((WlanAdapterInfo) wlanAdapterSelection.getSelectedObject());
    }

    private ConversionFunctionProvider getSiteSurveyConversionFunctionProvider() {
        return wlanAdapterService.getWlanAdapterBasedConversionFunctionProvider();
    }

    @Override
    public void performConfiguration() {
        // Prediction-mode-driven settings are applied first, then the adapter, then the
        // granularity for the current visualization mode.
        configureExtrapolationAndThreeDee();
        if (selectedAdapter == null) {
            wlanAdapterSelection.select(WlanAdapter.RAW_ADAPTER);
        } else if (selectedAdapter != null) {
            wlanAdapterSelection.select(selectedAdapter);
        }

        // The granularity factor is set per visualization mode, so a restored fill distance
        // applies only to the mode selected at this moment.
        VisualizationModeEnum modeEnum = heatmapState.getSelectedVisualizationMode().getModeEnum();
        if (currentFillDistanceSetting == null) {
            getGranularityPolicy().setGranularityFactor(modeEnum,
                    SpeedVsAccuracy.DEFAULT_SELECTION.getFillDistanceSetting());
        } else {
            getGranularityPolicy().setGranularityFactor(modeEnum, currentFillDistanceSetting);
        }
    }

    void configureExtrapolationAndThreeDee() {
        try {
            // Brackets both changes in one operation sequence. It is ended in finally so the
            // sequence closes even if a step throws, for example when no prediction mode is
            // selected and the next line throws NullPointerException.
            visualizationState.startOperationSequence();

            SignalPredictionMode predictionMode =
                    getSignalPredictionModeSelection().getSelectedObject();
            // The chosen prediction mode carries both the between-floors propagation mode and the
            // extrapolation mode, so the two selections always follow it together.
            threeDeeMode.setMode(predictionMode.getPropagationBetweenFloorsMode());
            extrapolationModelSelection.select(predictionMode.getExtrapolationMode());
        } finally {
            visualizationState.endOperationSequenceAndUpdateIfNeeded();
        }
    }

    @Override
    public void saveConfiguration() {
        // Snapshot taken when this mode is switched away from. The cast throws ClassCastException
        // if the selected object is not a WlanAdapter.
        selectedAdapter = (WlanAdapter) wlanAdapterSelection.getSelectedObject();
        // Stores the global fill distance, which performConfiguration later writes back for the
        // visualization mode selected at that time.
        currentFillDistanceSetting = getGranularityPolicy().getGlobalFillDistanceSetting();
    }

}
