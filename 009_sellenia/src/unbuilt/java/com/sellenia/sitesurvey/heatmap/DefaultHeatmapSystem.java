/*
 * Turns the selected heatmap type and the active map into level-area lists through the heatmap
 * builder, and publishes them to the shared HeatmapState. The constructor wires one site-survey
 * analysis mode, the heatmap type list, the options model and the visualization state together. An
 * interactive refresh hands two tasks to the progress worker: one pushes the network-issues
 * overlay to listeners, and the other publishes the new heatmap on the JavaFX thread. Batch
 * processing for reports and plan evaluation first saves the map, type, prediction mode,
 * resolution, visualization mode and band states. It then builds each map on the calling thread
 * into a result handler and restores the saved values. Per-type limits and color ranges are copied
 * between the types and CurrentDisplaySettings in both directions.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.concurrency.ProgressReportingWorker;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.heatmap.options.DefaultVisualizationOptionsManager;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsManager;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.VisualizationAbility;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationDataCache;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainAutomaticDataRateModeController;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainAutomaticThroughputModeController;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.planning.PlanEvaluationValues;
import com.sellenia.sitesurvey.ui.planning.PlanEvaluationVisualizationResultHandler;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.FloorManager;
import com.sellenia.support.InterfererSelection;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.MeasurementSelection;
import com.sellenia.support.OverridableDataSourcePredicates;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.ThreeDeeModeController;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.application.analysis.AnalysisModeSelection;
import com.sellenia.survey.application.analysis.SiteSurveyAnalysisMode;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationResolutionSetting;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The current type, the published heatmap and the refresh flags live in typeSelection,
 * heatmapState and visualizationState, and other components built in the constructor hold those
 * same objects, so changes made here are seen there.
 */
@SuppressWarnings("deprecation")
public class DefaultHeatmapSystem implements HeatmapSystem {

    /**
     * Dialog title passed to the progress worker for both refresh tasks; it is looked up from the
     * message bundle once, when the class loads.
     */
    public final static String VISUALIZING_PROGRESS_DIALOG_TITLE = Messages.getString( "DefaultHeatmapSystem.visualizingTitle" );

    private static final Logger LOGGER = VisualizationLogger.getLogger();

    /**
     * Analytics tool id; startAnalyticsTask reports a ProjectAction only when the reporting hooks
     * say this id is enabled.
     */
    public static final String taskId = AnalyticsToolUsage.HEATMAP.getTypeAsString();

    /**
     * Taken from analysisModeSelection in the constructor; its update listener forwards every
     * later type change to visualizationState.
     */
    final HeatmapTypeSelection typeSelection;
    private final VisualizationUpdater updater;
    private final FloorManager buildingService;
    /**
     * Gates considerRefreshing; it is switched off during prepareForReporting and
     * processHeatmapDataForMaps so that selection changes made there do not start interactive
     * refreshes.
     */
    private boolean autoRefreshEnabled = true;
    private final VisualizationAbility visualizationAbility;
    /**
     * Passed into every canCreate check so that reasons a type cannot be built are recorded;
     * refresh, getHeatmap and batch processing clear it after starting a build.
     */
    private final VisualizationProblemReporter visualizationProblemReporter;
    final VisualizationState visualizationState;
    private final VisualizationDataCache cache;
    private final ActiveMapSelection activeMapSelection;
    private final ContourVisibilityModel contourVisibilityModel;
    final DefaultHeatmapBuilder heatmapBuilder;
    private final ProgressReportingWorker worker;
    private final VisualizationOptionsModel visualizationOptionsModel;
    /**
     * Fired by setNewLevels and after display settings are reloaded, so that listeners registered
     * through addCurrentModeLimitsUpdateListener see new levels.
     */
    private final UpdateSupport currentModeLimitsUpdateSupport = new UpdateSupport();
    private final WlanAdapterService wlanAdapterService;
    private final AnalysisModeSelection analysisModeSelection;
    /**
     * Fields from here to bandSelectionBeforeReporting hold a single saved snapshot; the prepare
     * methods write it and finishReporting or cleanUpForHeatmapProcessing read it back, so save
     * and restore must be paired and not nested.
     */
    private Map mapSelectedBeforeReporting;
    private HeatmapType heatmapTypeBeforeReporting;
    private SignalPredictionMode predictionModeBeforeReporting;
    private VisualizationResolutionSetting resolutionSettingBeforeReporting;
    private java.util.Map<FrequencyBand,Boolean> bandSelectionBeforeReporting;
    private VisualizationMode visualizationModeBeforeReporting;
    final DefaultVisualizationOptionsManager visualizationOptionsManager;
    private final DefaultHeatmapReportingSystem heatmapReportingSystem;
    private final HeatmapTypeList heatmapTypeList;
    private final RequirementsService requirementsService;
    private final CurrentDisplaySettings currentDisplaySettings;
    /**
     * Null until setCapacityRelatedAreaService is called; makeRequirementLimitsFactory uses an
     * empty area list while it is null.
     */
    private CapacityRelatedAreaService capacityRelatedAreaService;
    private final RequirementGrayoutState requirementGrayOutState;
    private AnalysisModelServiceFactory analysisModelServiceFactory;
    /**
     * Fired on each type change before visualizationState learns of the new type, so its listeners
     * run first.
     */
    final UpdateSupport preHeatmapTypeChangeUpdateSupport = new UpdateSupport();
    private final ReportingHooks analyticsService;
    /**
     * Carries the network-issues overlay; this class replaces a null result with
     * LevelAreaList.EMPTY before pushing.
     */
    private final PushUpdateSupport<LevelAreaList> networkIssuesPushUpdateSupport = new PushUpdateSupport<>();
    /**
     * Called again at each use, so band states and the network description reflect the selection
     * current at that moment.
     */
    private Supplier<OverridableDataSourcePredicates> activeMeasurementSelectionSupplier;

    /**
     * Passed to VisualizationAbility and SiteSurveyAnalysisMode, so the published heatmap and the
     * selected visualization mode are shared with them.
     */
    final HeatmapState heatmapState = new HeatmapState();

    /**
     * Order matters here: the analysis mode selection goes to visualizationState before the first
     * type is reported, visualizations are attached to the types before the default type is
     * selected, and the type listener is added only after that first selection.
     */
    public DefaultHeatmapSystem(
            SiteSurveyDomain siteSurveyModel,
            Supplier<MeasurementSelection> measurementSelectionSupplier,
            Supplier<OverridableDataSourcePredicates> activeMeasurementSelectionSupplier,
            MapCoordinateModel mapCoordinateModel,
            InterfererSelection interfererSelection,
            VisualizationUpdater updater,
            VisualizationDataCache cache,
            VisualizationState visualizationState,
            ProgressReportingWorker worker,
            DefaultHeatmapBuilder heatmapBuilder,
            RequirementsService requirementsService,
            ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection,
            WlanAdapterService wlanAdapterService,
            AdjustableGranularityPolicy granularityPolicy,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> measurementProvider,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleDeviceMeasurementProvider,
            ActiveProject activeProject,
            ThreeDeeModeController threeDeeModeController,
            FloorManager buildingService,
            HeatmapInputProviderSelector heatmapInputProviderSelector,
            CurrentDisplaySettings currentDisplaySettings,
            LengthUnitSetting lengthUnitSetting,
            ReportingHooks analyticsService,
            UserDefinedAreaSelectionService userDefinedAreaSelectionService) {

        // Kept for startAnalyticsTask and for saving and restoring band states around batch
        // processing.
        this.activeMeasurementSelectionSupplier = activeMeasurementSelectionSupplier;

        this.activeMapSelection = mapCoordinateModel.getActiveMapSelection();
        this.buildingService = buildingService;
        this.cache = cache;
        this.visualizationState = visualizationState;
        this.requirementsService = requirementsService;
        this.wlanAdapterService = wlanAdapterService;
        this.updater = updater;
        this.worker = worker;
        this.heatmapBuilder = heatmapBuilder;

        // One prediction-mode selection is shared by VisualizationAbility and
        // SiteSurveyAnalysisMode, so the mode chosen in the analysis mode is the one that
        // canCreate checks against.
        SignalPredictionModeSelection signalPredictionModeSelection = new SignalPredictionModeSelection();
        this.visualizationAbility = new VisualizationAbility(siteSurveyModel, activeMapSelection, heatmapState, signalPredictionModeSelection);
        this.visualizationOptionsModel = new VisualizationOptionsModel(
                extrapolationModeSelection,
                wlanAdapterService,
                new SiteSurveyDomainNoiseType( siteSurveyModel, activeMapSelection ),
                new SiteSurveyDomainAutomaticThroughputModeController( siteSurveyModel, activeMapSelection ),
                new SiteSurveyDomainAutomaticDataRateModeController( siteSurveyModel, activeMapSelection ),
                lengthUnitSetting);
        
        // The lambda wraps the supplier, so the manager asks for the measurement selection afresh
        // on each use.
        this.visualizationOptionsManager = new DefaultVisualizationOptionsManager(
                updater,
                visualizationOptionsModel,
                measurementProvider,
                bleDeviceMeasurementProvider,
                () -> activeMeasurementSelectionSupplier.get(),
                interfererSelection,
                siteSurveyModel );
        this.visualizationProblemReporter = new VisualizationProblemReporter();
        this.heatmapTypeList = new HeatmapTypeList( updater );

        // The type list is handed to display settings before the settings listener below is added.
        currentDisplaySettings.setHeatmapTypeList( heatmapTypeList );
        this.currentDisplaySettings = currentDisplaySettings;

        this.analysisModelServiceFactory = new AnalysisModelServiceFactory(siteSurveyModel, measurementProvider, bleDeviceMeasurementProvider, activeProject);
        SiteSurveyAnalysisMode siteSurveyAnalysisMode = new SiteSurveyAnalysisMode(
                heatmapTypeList.getSiteSurveyHeatmapTypeSelection(),
                heatmapState,
                analysisModelServiceFactory,
                signalPredictionModeSelection,
                threeDeeModeController,
                extrapolationModeSelection,
                wlanAdapterService.getWlanAdapterSelection(),
                granularityPolicy,
                visualizationState.getVisualizationUpdateEventController(),
                activeMapSelection,
                wlanAdapterService,
                visualizationOptionsModel.getReceiverHeightOption(),
                () -> measurementSelectionSupplier.get());
        // The same SiteSurveyAnalysisMode object is passed for both constructor arguments.
        this.analysisModeSelection = new AnalysisModeSelection(siteSurveyAnalysisMode, siteSurveyAnalysisMode);

        // Set before informVisualizationStateAboutHeatmapTypeSelection sends the first
        // heatmapTypeSelected call to this state.
        visualizationState.setModeSelection(analysisModeSelection);

        // Runs on the list from getHeatmapTypes before the loop below walks that list again to
        // attach visualizations.
        workAroundPingPacketLossHeatmapMultipleLevelsIssue(heatmapTypeList.getHeatmapTypes());

        // Each type gets the visualization that the builder initializes for its visualization type
        // name; when the builder returns null, the type keeps whatever visualization it already
        // had.
        for (HeatmapType type : heatmapTypeList.getHeatmapTypes()) {
            String name = type.getVisualizationTypeName();
            NextGenerationVisualization vz = heatmapBuilder.initVisualization( name );
            if ( vz != null) {
                type.setVisualization( vz );
            }
        }

        // The default type is selected before the update listener is added, so
        // preHeatmapTypeChangeUpdateSupport does not fire for it; the initial type reaches
        // visualizationState through the direct call in
        // informVisualizationStateAboutHeatmapTypeSelection.
        this.typeSelection = analysisModeSelection.getHeatmapTypeSelection();
        this.typeSelection.selectHeatmapType(heatmapTypeList.getDefaultHeatmapType());
        updater.initializeVisualizationProgessCallback( new VisualizationProgressListener() );
        contourVisibilityModel = new HeatmapContourVisibilityModel( this, currentDisplaySettings);

        informVisualizationStateAboutHeatmapTypeSelection(visualizationState);
        informVisualizationStateAboutVisualizationOptionsChange(visualizationState, visualizationOptionsModel);
        this.heatmapReportingSystem = new DefaultHeatmapReportingSystem(
                this,
                heatmapBuilder,
                heatmapInputProviderSelector,
                analysisModelServiceFactory,
                siteSurveyModel,
                buildingService,
                wlanAdapterService,
                requirementsService,
                heatmapTypeList,
                cache,
                updater,
                measurementSelectionSupplier);

        // Each display-settings change reloads the levels and color ranges of every type and
        // pushes the beacon minimum into the requirement criteria.
        currentDisplaySettings.addUpdateListener( () -> {
            setValuesFromVisualizationSetting();
            setBluetoothCoverageMinimumNumberOfBeaconsFromVisualizationSetting();
        });
        this.analyticsService = analyticsService;

        // The capacity service field is still unset at this point; setCapacityRelatedAreaService
        // forwards the value to this state later.
        requirementGrayOutState = new RequirementGrayoutState(
                requirementsService,
                typeSelection,
                visualizationOptionsModel.getFrequencyBandSelection(),
                currentDisplaySettings,
                capacityRelatedAreaService,
                activeMapSelection);

        // The listener receives an Object that is cast to Boolean; only false leads to
        // pushCurrentMapNetworkIssuesUpdate, which runs a full refresh when a real map is active.
        userDefinedAreaSelectionService.getSelectedAreasUpdateSupport().addListener(selected -> {
            if(!((Boolean)selected)){
                pushCurrentMapNetworkIssuesUpdate();
            }
        });
    }

    /**
     * Copies the display-settings beacon minimum into the "bluetooth_coverage" criterion of the
     * requirements service's extra gray-out criteria.
     */
    private void setBluetoothCoverageMinimumNumberOfBeaconsFromVisualizationSetting() {
        String criterionName = "bluetooth_coverage";
        int minValue = currentDisplaySettings.getBluetoothCoverageMinimumNumberOfBeacons();
        requirementsService.getRequirementExtraGrayoutCriteriaProvider().setCriterionLimit( criterionName, minValue );
    }

    @Override
    public RequirementGrayoutState getRequirementGrayoutState() {
        return requirementGrayOutState;
    }

    /**
     * Removes only the first entry whose getType() is a PingPacketLossHeatmapType. It iterates
     * over a copy so that removing from the original does not break the iteration, and it stops at
     * the first match. The passed list must be modifiable.
     */
    private void workAroundPingPacketLossHeatmapMultipleLevelsIssue( List<HeatmapType> heatmapTypes) {

        for (HeatmapType type : new ArrayList<>(heatmapTypes)) {
            if (type.getType() instanceof PingPacketLossHeatmapType) {
                heatmapTypes.remove(type);
                break;
            }
        }
    }

    /**
     * While auto-refresh is disabled, an auto-refresh request does nothing at all, so no empty
     * heatmap is published either; the manual branch publishes Heatmap.EMPTY, replacing the shown
     * heatmap until a refresh runs.
     */
    @Override
    public void considerRefreshing() {
        if (visualizationState.shouldAutoRefresh()) {
            LOGGER.debug("refresh logic: auto refresh starting");
            if (autoRefreshEnabled)
                refresh();
        } else {
            if (visualizationState.isManualRefreshEnabled()) {
                LOGGER.debug("refresh logic: enabling manual refresh");
                heatmapState.publishNewHeatmap(Heatmap.EMPTY);
            }
        }
    }

    /**
     * On each selection change the pre-change support fires first and only then is
     * visualizationState told; the direct call at the end reports the initial selection, which no
     * listener saw.
     */
    private void informVisualizationStateAboutHeatmapTypeSelection(final VisualizationState state) {
        typeSelection.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                preHeatmapTypeChangeUpdateSupport.stateUpdated();
                state.heatmapTypeSelected(typeSelection.getSelectedObject());
            }
        });
        state.heatmapTypeSelected(typeSelection.getSelectedObject());
    }

    /**
     * Two channels: ordinary option changes, and changes after which the data model must also be
     * invalidated.
     */
    private void informVisualizationStateAboutVisualizationOptionsChange(
            final VisualizationState state,
            VisualizationOptionsModel optionsModel) {
        optionsModel.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                state.visualizationOptionsHaveChanged();
            }
        });
        optionsModel.addPosSysInvalidationListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                state.visualizationOptionsHaveChangedAndDataModelNeedsInvalidation();
            }
        });
    }

    @Override
    public HeatmapTypeSelection getTypeSelection() {
        return this.typeSelection;
    }

    @Override
    public HeatmapState getHeatmapState() {
        return this.heatmapState;
    }

    @Override
    public VisualizationUpdater getVisualizationUpdater() {
        return this.updater;
    }

    /**
     * Only stores the flag; considerRefreshing reads it the next time it runs.
     */
    @Override
    public void setAutomaticRefreshEnabled(final boolean autoRefreshEnabled) {
        this.autoRefreshEnabled = autoRefreshEnabled;
    }

    /**
     * Builds nothing here; it only fires a change on visualizationState, and any refresh comes
     * from that state's listeners.
     */
    @Override
    public void refreshLater() {
        visualizationState.fireVisualizationChanged();
    }

    /**
     * Rebuilds the selected type's range limits with the current requirement limits inserted. It
     * keeps the existing absolute range, cutout range, fixed width and zero alignment, and its
     * color range, and applies the alpha from display settings. Types without levels or with
     * non-range limits such as FreeLimits are left unchanged.
     */
    private void setRequirementLimitForActiveHeatmapIfApplicable() {

        HeatmapType heatmapType = typeSelection.getSelectedObject();
        WlanAdapter wlanAdapter = wlanAdapterService.getWlanAdapterSelection().getSelectedObject();
        Levels levels = heatmapType.getLevels();
        if (levels == null) {
            return;
        }
        Limits levelList = levels.getLevelList();
        if (!(levelList instanceof RangeLimits)) {
            return; // requirement limits apply only to range limits
        }
        RangeLimits rangeLimits = (RangeLimits) levelList;
        int alpha = getVisualizationAlpha();

        // Requirement limits depend on the gray-out choice, the active bands and the selected WLAN
        // adapter, all read at this moment.
        List requirementLimitsList = makeRequirementLimitsFactory().makeLimits(heatmapType, requirementGrayOutState.isGrayOutSelected(), requirementGrayOutState.getActiveFrequencyBands(), wlanAdapter);
        Limits newLimits = heatmapType.getRangeLimits(
                rangeLimits.getAbsoluteRangeMin(), 
                rangeLimits.getAbsoluteRangeMax(),
                rangeLimits.getCutoutRangeMin(),
                rangeLimits.getCutoutRangeMax(),
                requirementLimitsList, 
                rangeLimits.getFixedRangeWidth(),
                rangeLimits.isAlignFixedRangesToZero());
        heatmapType.setLevels(levels.newLevelsWithNewLimitsWithAlpha(newLimits, levels.getColorRange(), alpha ) );

    }

    /**
     * A new factory is made on each call, so it reflects the active requirement and the active map
     * at that moment; the capacity areas are the user-defined areas on the active map, or an empty
     * list while no service is set.
     */
    private RequirementLimitsFactory makeRequirementLimitsFactory() {
        List capacityAreas;
        if (capacityRelatedAreaService == null) {
            capacityAreas = Collections.emptyList();

        } else {
            capacityAreas = capacityRelatedAreaService.listUserDefinedAreasOnMap((Map)activeMapSelection.getSelectedObject() );

        }
        Requirement activeRequirement = requirementsService.getActiveRequirement();
        RequirementLimitsFactory limitsFactory = new RequirementLimitsFactory(capacityAreas, activeRequirement,
                requirementsService.getRequirementExtraGrayoutCriteriaProvider() );
        return limitsFactory;
    }

    /**
     * Applies requirement limits first, so that the build uses them. The type and map are captured
     * now, so the tasks build what was selected at this call even if the selection changes before
     * they run. Both tasks re-check the type on the worker thread when they start.
     */
    @Override
    public void refresh() {

        setRequirementLimitForActiveHeatmapIfApplicable();

        HeatmapType selectedHeatmap = this.typeSelection.getSelectedObject();
        Map selectedMap = activeMapSelection.getSelectedObject();

        startAnalyticsTask( selectedHeatmap );

        // Evaluated again inside each task; canCreate may record problems in the reporter each
        // time it runs.
        Supplier<Boolean> checkStateSupplier = () -> {
            return !isEmptyType(selectedHeatmap);
        };

        // Coverage-planning and uncreatable types get a placeholder instead of tasks.
        if ( !checkStateSupplier.get() ) {
            publishEmpty(selectedHeatmap);
        } else {

            // The network-issues task is handed to the worker before the main heatmap task.
            Task<LevelAreaList> networkIssuesTask = getCreateNetworkIssuesHeatmapTask(selectedMap, checkStateSupplier);
            worker.run( networkIssuesTask, VISUALIZING_PROGRESS_DIALOG_TITLE, Messages.getString( "DefaultHeatmapWorker.ProgressBarText" ), null);

            // The visualization mode enum is read now, on the calling thread, and captured for the
            // task.
            Task<LevelAreaList> createAndPublishTask = getCreateAndPublishTask(selectedMap, selectedHeatmap, getHeatmapState().getSelectedVisualizationMode().getModeEnum(), checkStateSupplier);
            worker.run( createAndPublishTask, VISUALIZING_PROGRESS_DIALOG_TITLE, Messages.getString( "DefaultHeatmapWorker.ProgressBarText" ), null);

            // Problems recorded by canCreate during this refresh are cleared once both tasks have
            // been handed to the worker.
            visualizationProblemReporter.clearProblems();
        }
    }

    /**
     * call() returns null when the type is no longer creatable; succeeded(), which JavaFX runs on
     * its application thread, pushes the result, and pushNetworkIssues turns null into
     * LevelAreaList.EMPTY.
     */
    private Task<LevelAreaList> getCreateNetworkIssuesHeatmapTask(Map selectedMap, Supplier<Boolean> checkStateSupplier) {

        Task<LevelAreaList> task = new Task<LevelAreaList>() {

            @Override
            protected LevelAreaList call() {
                if (!checkStateSupplier.get() ) {
                    return null;
                }

                LevelAreaList issues = getNetworkIssuesLevelAreaList(selectedMap);
                return issues;
            }
            @Override
            protected void succeeded() {
                LevelAreaList levelAreaList = getValue();
                pushNetworkIssues(levelAreaList);
            }
        };

        return task;
    }

    /**
     * Builds off the JavaFX thread, then publishes on that thread and waits, so heatmapState is
     * changed only from the JavaFX thread. A null build publishes Heatmap.EMPTY without marking
     * the state refreshed. An early null return publishes nothing, so the previous heatmap stays
     * shown.
     */
    private Task<LevelAreaList> getCreateAndPublishTask(Map selectedMap, HeatmapType selectedType, VisualizationModeEnum visualizationMode, Supplier<Boolean> checkStateSupplier) {


        Task<LevelAreaList> task = new Task<LevelAreaList>() {

            @Override
            protected LevelAreaList call() {

                if (!checkStateSupplier.get() ) {
                    return null;
                }

                LevelAreaList result = heatmapBuilder.createLevelAreaList( selectedMap, selectedType, visualizationMode, visualizationOptionsManager);
                JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                    if ( result != null ) {
                        Heatmap newHeatmap = new Heatmap(result, selectedType);
                        heatmapState.publishNewHeatmap(newHeatmap);
                        visualizationState.refreshed();

                    } else {
                        heatmapState.publishNewHeatmap(Heatmap.EMPTY);
                    }
                });

                return result;
            }
        };

        return task;

    }

    /**
     * Coverage-planning types are never built here; isCoveragePlanning is checked first, so
     * canCreate, which records problems, is not consulted for them.
     */
    private boolean isEmptyType(HeatmapType type) {
        return (type.isCoveragePlanning() || !canCreate(type));
    }

    /**
     * A coverage-planning type gets its own placeholder and marks the state refreshed. An
     * uncreatable type gets Heatmap.EMPTY and an empty network-issues list. A creatable,
     * non-coverage type publishes nothing here.
     */
    private void publishEmpty(HeatmapType selectedType) {
        if (selectedType.isCoveragePlanning()) {
            heatmapState.publishNewHeatmap(Heatmap.EMPTY_COVERAGE_PLANNING);
            visualizationState.refreshed();

        } else if (!canCreate(selectedType)) {
            heatmapState.publishNewHeatmap(Heatmap.EMPTY);
            networkIssuesPushUpdateSupport.updated( LevelAreaList.EMPTY );
        }
    }

    /**
     * When enabled, the action carries the trimmed untranslated type name, the network description
     * of the active measurement selection and the name of the selected frequency band; this path
     * expects that selection and band to be non-null.
     */
    private void startAnalyticsTask( HeatmapType selectedHeatmap ) {
        if (analyticsService.isEnabled( taskId )) {

            String heatmapName = selectedHeatmap.getUntranslatedName().trim();
            ProjectAction projectAction = new ProjectAction(heatmapName);
            OverridableDataSourcePredicates selectionSet = activeMeasurementSelectionSupplier.get();
            projectAction.setNetworks( selectionSet.getDisplayDescription() );
            FrequencyBand band = visualizationOptionsModel.getFrequencyBandSelection().get();
            projectAction.setBand( band.name() );
            analyticsService.onProjectAction( projectAction, null );
        }
    }

    /**
     * Runs a full refresh, not only the network-issues task, and skips it when the active map
     * reports isNull().
     */
    private void pushCurrentMapNetworkIssuesUpdate() {
        if ( !((Map)activeMapSelection.getSelectedObject()).isNull() ) {
            refresh();
        }
    }

    /**
     * Disables auto-refresh, saves the map and type for finishReporting, and drops cached data so
     * reporting builds do not reuse interactive results.
     */
    @Override
    public void prepareForReporting() {
        try {
            setAutomaticRefreshEnabled(false);
            this.mapSelectedBeforeReporting = activeMapSelection.getSelectedObject();
            this.heatmapTypeBeforeReporting = typeSelection.getSelectedObject();
            this.cache.invalidateCachedData();
        } finally {

        }
    }

    /**
     * Re-enables auto-refresh even if it was off before prepareForReporting. It reports the saved
     * map and type only to visualizationState, without selecting the map in activeMapSelection,
     * and drops cache data built during reporting.
     */
    @Override
    public void finishReporting() {
        try {
            this.setAutomaticRefreshEnabled(true);
            this.visualizationState.mapSelected(mapSelectedBeforeReporting);
            this.visualizationState.heatmapTypeSelected(heatmapTypeBeforeReporting);
            this.cache.invalidateCachedData();
        } finally {

        }
    }

    /**
     * Runs on the caller's thread. visualizationState is moved to the given type and map, but
     * typeSelection and the active map are not changed. Network issues are pushed before the main
     * build, and the method returns Heatmap.EMPTY for empty types and for null builds.
     */
    @Override
    public Heatmap getHeatmap(HeatmapType type, Map map) {

        prepareVisualizationStateNonInteractively(type, map);

        startAnalyticsTask( type );

        if (isEmptyType(type)) {
            publishEmpty(type);
            return Heatmap.EMPTY;
        } else {
            pushNetworkIssues( getNetworkIssuesLevelAreaList(map) );
            VisualizationMode selectedMode = getHeatmapState().getSelectedVisualizationMode();
            LevelAreaList result = heatmapBuilder.createLevelAreaList(map, type, selectedMode.getModeEnum(), visualizationOptionsManager);
            visualizationProblemReporter.clearProblems();
            if (result != null) {
                visualizationState.refreshed();
                return new Heatmap(result, type);
            }
        }
        return Heatmap.EMPTY;
    }

    /**
     * Always builds the network-issues type in DETAILED mode, whatever mode is selected;
     * findHeatmapTypeByName throws if the current analysis mode has no such type.
     */
    LevelAreaList getNetworkIssuesLevelAreaList( Map map ) {
        return heatmapBuilder.createLevelAreaList(map, findHeatmapTypeByName( NetworkIssuesHeatmapType.NAME ), VisualizationModeEnum.DETAILED, visualizationOptionsManager);
    }

    /**
     * Listeners always receive a list: null results become LevelAreaList.EMPTY.
     */
    void pushNetworkIssues( LevelAreaList result ) {
        if ( result != null ) {
            networkIssuesPushUpdateSupport.updated( result );

        } else {
            networkIssuesPushUpdateSupport.updated( LevelAreaList.EMPTY );
        }
    }

    /**
     * Builds one type for each given map and sends each result to the handler. The steps run in
     * this order: turn off auto-refresh, save and lock settings, run the before-action, drop the
     * cache, and put the analysis mode into reporting. After each map is built, the mode leaves
     * reporting, the after-action runs, settings are restored on the JavaFX thread, the cache is
     * dropped and auto-refresh is restored.
     */
    @Override
    public void processHeatmapDataForMaps(HeatmapType type, Collection<Map> maps, HeatmapProcessingSettings processingSettings,
            VisualizationResultHandler handler, Runnable beforeHeatmapReportingAction, Runnable afterHeatmapReportingAction) {

        AnalysisMode mode = (AnalysisMode) analysisModeSelection.getSelectedObject();
        // Saved so that auto-refresh is turned back on at the end only if it was on when
        // processing started.
        final boolean initialAutoRefreshState = autoRefreshEnabled;
        if (autoRefreshEnabled) {
            setAutomaticRefreshEnabled(false);
        }

        // Settings are saved and locked before the caller's before-action runs, so the action sees
        // the locked settings.
        prepareForHeatmapProcessing(processingSettings);
        
        beforeHeatmapReportingAction.run();

        // The cache is dropped here and again after restoring, so neither the reporting builds nor
        // later interactive builds reuse data built under the other settings.
        cache.invalidateCachedData();

        // The analysis mode receives its own HashSet copy of the maps.
        mode.reporting(new HashSet<>(maps));
        for (Map map : maps) {
            
            // The active map is switched on the JavaFX thread and the call waits for it, so the
            // build below sees the new map; the handler and the mode's reporting selection are
            // pointed at the same map.
            JavaFXUtil.runLaterAndWait(() -> this.activeMapSelection.select(map), Optional.empty());
            handler.setMap(map);
            mode.getReportingActiveMapSelection().select(map);

            prepareVisualizationStateNonInteractively(type, map);
            startAnalyticsTask( type );
            // Empty types publish their placeholder to heatmapState rather than to the handler, so
            // the handler receives nothing for that map.
            if (isEmptyType(type)) {
                publishEmpty(type);
            }
            else {
                VisualizationMode selectedMode = getHeatmapState().getSelectedVisualizationMode();
                LevelAreaList result = heatmapBuilder.createLevelAreaList(map, type, selectedMode.getModeEnum(), visualizationOptionsManager);
                // A null build is passed on as handler.publishEmpty, so the handler gets one call
                // for each creatable map.
                if (result!=null) {
                    handler.publish(result);
                }
                else {
                    handler.publishEmpty();
                }
                visualizationProblemReporter.clearProblems();
            }
        }
        mode.reportingDone();

        afterHeatmapReportingAction.run();

        // Restoring includes selecting the saved active map, so it runs on the JavaFX thread and
        // the call waits for it to finish.
        JavaFXUtil.runLaterAndWait(() -> {
            cleanUpForHeatmapProcessing(processingSettings);
        }, Optional.empty());
        cache.invalidateCachedData();
        if (initialAutoRefreshState && !autoRefreshEnabled) {
            setAutomaticRefreshEnabled(true);
        }
    }

    /**
     * Only visualizationState is moved, type first and then map; typeSelection and
     * activeMapSelection keep their values.
     */
    private void prepareVisualizationStateNonInteractively(HeatmapType type, Map map) {
        visualizationState.heatmapTypeSelected(type); 
        visualizationState.mapSelected(map);
    }

    /**
     * Example: with simulated radios the prediction mode becomes ALL_FLOORS and the visualization
     * mode DETAILED; with frozen radios only, prediction is OFF and the mode DETAILED; with
     * neither, prediction is OFF and the mode POINT. The granularity factor changes only when a
     * speed-versus-accuracy setting is given. Resolution and visualization mode are saved only in
     * the locking case.
     */
    private void prepareForHeatmapProcessing(HeatmapProcessingSettings processingSettings) {
        mapSelectedBeforeReporting = activeMapSelection.getSelectedObject();
        heatmapTypeBeforeReporting = typeSelection.getSelectedObject();            
        predictionModeBeforeReporting = analysisModeSelection.getSiteSurveyAnalysisMode().getSignalPredictionModeSelection().getSelectedObject();
        if (processingSettings.willLockSettingsBeforeProcessing()) {
            SignalPredictionMode preferredPredictionMode = 
                    processingSettings.hasSimulatedRadios ? SignalPredictionMode.ALL_FLOORS : SignalPredictionMode.OFF; 
            analysisModeSelection.getSiteSurveyAnalysisMode().getSignalPredictionModeSelection().select(preferredPredictionMode);
            resolutionSettingBeforeReporting = analysisModeSelection.getSiteSurveyAnalysisMode().getGranularityPolicy().toResolutionSetting();
            visualizationModeBeforeReporting = this.getHeatmapState().getSelectedVisualizationMode();
            VisualizationModeEnum preferredModeEnum = 
                    (processingSettings.hasSimulatedRadios() || processingSettings.hasFrozenRadios()) ? 
                            VisualizationModeEnum.DETAILED : VisualizationModeEnum.POINT;
            if (processingSettings.getSpeedVsAccuracySetting() != null) {
                analysisModeSelection.getSiteSurveyAnalysisMode().getGranularityPolicy().setGranularityFactor(preferredModeEnum, processingSettings.getSpeedVsAccuracySetting().getFillDistanceSetting());
            }
            VisualizationMode preferredMode = 
                    (preferredModeEnum==VisualizationModeEnum.DETAILED) ? VisualizationModes.getDetailedVisualizationMode() : VisualizationModes.getPointVisualizationMode();
            this.getHeatmapState().setSelectedVisualizationMode(preferredMode);
        }
        // The supplier is asked twice; the states saved are those of the selection returned first,
        // and the settings' match bands then replace them.
        bandSelectionBeforeReporting = activeMeasurementSelectionSupplier.get().getBandStates();
        activeMeasurementSelectionSupplier.get().setBandStates(processingSettings.getMatchBands());
    }

    /**
     * Must receive the same settings as the matching prepare call: the locking branch restores the
     * resolution and visualization mode, which were saved only when locking was on.
     */
    private void cleanUpForHeatmapProcessing(HeatmapProcessingSettings processingSettings) {
        activeMapSelection.select(mapSelectedBeforeReporting);
        visualizationState.mapSelected(mapSelectedBeforeReporting);
        visualizationState.heatmapTypeSelected(heatmapTypeBeforeReporting);

        analysisModeSelection.getSiteSurveyAnalysisMode().getSignalPredictionModeSelection().select(predictionModeBeforeReporting);
        if (processingSettings.willLockSettingsBeforeProcessing()) {
            analysisModeSelection.getSiteSurveyAnalysisMode().getGranularityPolicy().setGranularityFactor(
                    resolutionSettingBeforeReporting.getVisualizationMode(), resolutionSettingBeforeReporting.getFillDistanceSetting());
            this.getHeatmapState().setSelectedVisualizationMode(visualizationModeBeforeReporting);
        }
        activeMeasurementSelectionSupplier.get().setBandStates(bandSelectionBeforeReporting);
    }

    /**
     * Both conditions must hold; canCreate also records problems for the selected type while
     * checking.
     */
    @Override
    public boolean isRefreshEnabled() {
        return canCreate(this.typeSelection.getSelectedObject()) && visualizationState.isManualRefreshEnabled();
    }

    /**
     * Unlike the static LOGGER, this logger is named after the runtime class, so subclasses log
     * under their own name.
     */
    protected Logger getLogger() {
        return LoggerFactory.getLogger(getClass());
    }

    private boolean canCreate(HeatmapType type) {
        return type.canCreate(visualizationAbility, visualizationProblemReporter);
    }

    @Override
    public VisualizationProblemReporter getVisualizationProblemReporter() {
        return visualizationProblemReporter;
    }

    /**
     * Unknown type or mode names end in an exception. The mode is set before the type is selected,
     * so type listeners see the new mode. The method blocks in awaitUntilDone until the worker has
     * finished the refresh tasks.
     */
    @Override
    public void selectVisualization(String heatmapName, String modeName) {
        HeatmapType type = findHeatmapTypeByName(heatmapName);
        VisualizationMode mode = VisualizationModes.findByName(modeName);
        if (type == null) {
            throw new IllegalArgumentException("No such type: " + heatmapName);
        }
        if (mode == null) {
            throw new IllegalArgumentException("No such mode: " + modeName);
        }
        getHeatmapState().setSelectedVisualizationMode(mode);

        typeSelection.selectHeatmapType(type);
        invalidateCache();
        refresh();

        worker.awaitUntilDone();
    }

    @Override
    public void invalidateCache() {
        cache.invalidateCachedData();
    }

    @Override
    public VisualizationState getVisualizationState() {
        return visualizationState;
    }

    /**
     * The new levels keep the type's unit format through newLevelsWithNewLimitsWithAlpha and take
     * their alpha from the current display opacity.
     */
    @Override
    public void setCurrentModeLimits(Limits newLimits, ColorRange colorRange) {
        HeatmapType type = typeSelection.getSelectedObject();
        int alpha = getVisualizationAlpha();
        setNewLevels(type, type.getLevels().newLevelsWithNewLimitsWithAlpha(newLimits, colorRange, alpha));
    }

    /**
     * Order: store on the type, write back to display settings, notify limit listeners, then
     * invalidate the current image so it is redrawn with the new levels.
     */
    private void setNewLevels(HeatmapType type, Levels newLevels) {
        type.setLevels(newLevels);
        setValuesToVisualizationSetting(type);
        currentModeLimitsUpdateSupport.stateUpdated();
        visualizationState.invalidateCurrentImageBecauseOfChangedLevels();
    }

    @Override
    public ContourVisibilityModel getContourVisibilityModel() {
        return contourVisibilityModel;
    }

    @Override
    public VisualizationOptionsModel getVisualizationOptionsModel() {
        return visualizationOptionsModel;
    }

    public VisualizationDataModelInitializationState getVisualizationDataModelInitializationState() {
        return visualizationState.getVisualizationDataModelInitializationState();
    }

    @Override
    public void addCurrentModeLimitsUpdateListener(UpdateListener listener) {
        currentModeLimitsUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public AnalysisModeSelection getAnalysisModeSelection() {
        return analysisModeSelection;
    }

    /**
     * Searches only the currently selected analysis mode and never returns null; an unknown name
     * throws NullPointerException with the mode's class name in the message.
     */
    @Override
    public HeatmapType findHeatmapTypeByName(String name) {
        AnalysisMode mode = analysisModeSelection.getSelectedObject();
        HeatmapType result = mode.findHeatmapType(name);
        if ( result == null) {
            throw new NullPointerException("Could not find heatmap " + name + " in mode " + mode.getClass().getSimpleName());
        }
        return result;
    }

    public VisualizationOptionsManager getVisualizationOptionsManager() {
        return visualizationOptionsManager;
    }

    /**
     * The options manager object also serves as the processor.
     */
    @Override
    public VisualizationOptionsProcessor getVisualizationOptionsProcessor() {
        return visualizationOptionsManager;
    }

    @Override
    public HeatmapReportingSystem getReportingSystem() {
        return heatmapReportingSystem;
    }

    /**
     * Releases the type list first, then clears the updater.
     */
    @Override
    public void cleanup() {
        heatmapTypeList.cleanup();
        updater.clear();
    }

    @Override
    public HeatmapTypeList getHeatmapTypeList() {
        return heatmapTypeList;
    }

    /**
     * For each non-empty type, starts from the default levels. The color range is overridden by an
     * index stored in settings, and each range value by a non-empty settings string. Example:
     * defaults -90 to -30 with a stored lower edge "-85" give an absolute range of -85 to -30.
     * Double.valueOf failures are not caught here. Limit listeners are notified once, after all
     * types.
     */
    private void setValuesFromVisualizationSetting() {
        for (final HeatmapType type : heatmapTypeList.getHeatmapTypes()) {
            if (type.isEmpty()) {
                continue;
            }
            String name = type.getName();
            Levels defaultLevels = type.getDefaultLevels();
            Limits defaultLimits = defaultLevels.getLevelList();
            ColorRange colorRange = defaultLevels.getColorRange();
            String colorRangeSelectionName = currentDisplaySettings.getColorSchemeSelection(name);
            if(colorRangeSelectionName != null && !colorRangeSelectionName.isEmpty()) {
                try {
                    // Example: "2" selects DEFAULT_RANGES.get(2) when the list has more than two
                    // entries; "-1" or "abc" only logs a warning and keeps the default color
                    // range.
                    int rangeSelected = Integer.parseInt(colorRangeSelectionName);
                    if(rangeSelected >= 0 && rangeSelected < ColorRange.DEFAULT_RANGES.size()) {
                        colorRange = ColorRange.DEFAULT_RANGES.get(rangeSelected);
                    }else {
                        // Out-of-range indexes are thrown so that they reach the same warning as
                        // unparsable text.
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    LOGGER.warn("Unsupported value for heatmap color range: "+colorRangeSelectionName);
                }
            }
            if(defaultLimits instanceof RangeLimits) {
                RangeLimits limits = (RangeLimits) defaultLimits;
                double valueToStore1= limits.getAbsoluteRangeMin();
                double valueToStore2= limits.getAbsoluteRangeMax();
                double valueToStore3= limits.getCutoutRangeMin();
                double valueToStore4= limits.getCutoutRangeMax();
                double valueToStore5= limits.getFixedRangeWidth();
                // Each of the five range values falls back to the default limit when its setting
                // string is empty.
                if(!currentDisplaySettings.getColorCutoutLowerEdge(name).isEmpty()){
                    valueToStore3= Double.valueOf(currentDisplaySettings.getColorCutoutLowerEdge( name ));
                }
                if(!currentDisplaySettings.getColorCutoutUpperEdge(name).isEmpty()){
                    valueToStore4= Double.valueOf(currentDisplaySettings.getColorCutoutUpperEdge( name));
                }
                if(!currentDisplaySettings.getLegendGranularity(name).isEmpty()){
                    valueToStore5= Double.valueOf(currentDisplaySettings.getLegendGranularity( name));
                }
                if(!currentDisplaySettings.getColorLowerEdge(name).isEmpty()){
                    valueToStore1= Double.valueOf(currentDisplaySettings.getColorLowerEdge( name));
                }
                if(!currentDisplaySettings.getColorUpperEdge( name).isEmpty()){
                    valueToStore2= Double.valueOf(currentDisplaySettings.getColorUpperEdge( name));
                }
                int alpha = getVisualizationAlpha();
                // Requirement limits are rebuilt for every range type, not only the selected one,
                // using the gray-out choice and the selected WLAN adapter.
                List requirementLimitsList = makeRequirementLimitsFactory().makeLimits(type, 
                        requirementGrayOutState.isGrayOutSelected(),
                        requirementGrayOutState.getActiveFrequencyBands(),
                        wlanAdapterService.getWlanAdapterSelection().getSelectedObject() );
                Limits buildLimits = type.getRangeLimits(valueToStore1, valueToStore2, valueToStore3, valueToStore4, requirementLimitsList, valueToStore5, limits.isAlignFixedRangesToZero());

                type.setLevels(defaultLevels.newLevelsWithNewLimitsWithAlpha(buildLimits,
                        colorRange, alpha ));

            }else if(defaultLimits instanceof FreeLimits ) {
                // With no stored level values the type's levels are left as they are, not reset to
                // the defaults, unlike the range branch.
                if (!currentDisplaySettings.getLevelValues(name).isEmpty()) {
                    FreeLimits limits = (FreeLimits) defaultLimits;
                    FreeLimits newLimits = new FreeLimits(currentDisplaySettings.getLevelValues(name));
                    type.setLevels(new DefaultLevels(newLimits,
                            colorRange,
                            defaultLevels.getUnitFormat()));
                }
            }
        }
        currentModeLimitsUpdateSupport.stateUpdated();
    }

    /**
     * Reverse of setValuesFromVisualizationSetting: it writes the five range values or the free
     * level values back, but not the color range.
     */
    private void setValuesToVisualizationSetting(HeatmapType type) {
        if (type.isEmpty()) {
            return;
        }
        String name = type.getName();
        Limits defaultLimits = type.getLevels().getLevelList();
        if(defaultLimits instanceof RangeLimits ) {
            RangeLimits limits = (RangeLimits) defaultLimits;
            currentDisplaySettings.setColorCutoutLowerEdge(name, limits.getCutoutRangeMin());
            currentDisplaySettings.setColorCutoutUpperEdge( name, limits.getCutoutRangeMax());
            currentDisplaySettings.setLegendGranularity( name, limits.getFixedRangeWidth());
            currentDisplaySettings.setColorLowerEdge( name, limits.getAbsoluteRangeMin());
            currentDisplaySettings.setColorUpperEdge( name, limits.getAbsoluteRangeMax());
        }else if(defaultLimits instanceof FreeLimits) {
            FreeLimits limits = (FreeLimits) defaultLimits;
            currentDisplaySettings.setLevelValues(name, limits.listLimits());
        }
    }

    /**
     * The alpha is derived from the opacity string in display settings each time; nothing is
     * cached.
     */
    @Override
    public int getVisualizationAlpha() {
        String visualizationOpacity = currentDisplaySettings.getVisualizationOpacity();
        Opacity opacity = new Opacity( visualizationOpacity );
        return opacity.getAlpha();
    }

    /**
     * Changes the selected type's levels in place; it neither notifies limit listeners nor
     * invalidates the image, and it does not store the opacity in the settings.
     */
    @Override
    public void applyOpacity( Opacity opacity ) {
        HeatmapType type = typeSelection.getSelectedObject();
        Levels levels = type.getLevels();
        levels.applyAlpha( opacity.getAlpha() );
    }

    /**
     * Goes through typeSelection, so its update listeners run as for any other type change.
     */
    @Override
    public void selectEmptyHeatmapType() {
        typeSelection.selectHeatmapType(heatmapTypeList.getEmptyHeatmapType());
    }

    /**
     * The same service is forwarded to the reporting system and the gray-out state, which were
     * created before it was available.
     */
    @Override
    public void setCapacityRelatedAreaService(
            CapacityRelatedAreaService capacityRelatedAreaService) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        heatmapReportingSystem.setCapacityRelatedAreaService( capacityRelatedAreaService );
        requirementGrayOutState.setCapacityRelatedAreaService( capacityRelatedAreaService );
    }

    @Override
    public CapacityRelatedAreaService getCapacityRelatedAreaService() {
        return capacityRelatedAreaService;
    }

    @Override
    public Map getActiveMap() {
        return activeMapSelection.getSelectedObject();
    }

    @Override
    public OpacitySlider getVisualizationOpacityModel() {
        return visualizationOptionsModel.getVisualizationOpacitySlider();
    }

    @Override
    public double getSlotSizeForLatestVisualization() {
        return analysisModelServiceFactory.getSlotSizeForLatestVisualization();
    }

    @Override
    public UpdateSupport getPreHeatmapTypeChangeUpdateSupport() {
        return preHeatmapTypeChangeUpdateSupport;
    }

    @Override
    public void addNetworkIssuesPushUpdateListener( PushUpdateListener<LevelAreaList> listener ) {
        networkIssuesPushUpdateSupport.addListener( listener );
    }

    /**
     * The predicate accepts every fail reason, so all of them are counted.
     */
    @Override
    public PlanEvaluationValues getNetworkHealthPlanEvaluationValues(HeatmapProcessingSettings processingSettings) {
        Predicate<FailReason> failTypeTest = fr -> true;
        return getPlanEvaluationValuesForTargetFailReasons(failTypeTest, processingSettings);
    }

    @Override
    public PlanEvaluationValues getPlanEvaluationValuesForFailReason(Predicate<FailReason> targetFailReasons, HeatmapProcessingSettings processingSettings) {
        return getPlanEvaluationValuesForTargetFailReasons(targetFailReasons, processingSettings);
    }

    /**
     * Uses the network-health type and the settings' enabled bands with a fresh result handler. It
     * runs batch processing with no-op before and after actions. When no maps are found, the
     * handler's values are returned without processing.
     */
    private PlanEvaluationValues getPlanEvaluationValuesForTargetFailReasons(Predicate<FailReason> targetFailReasons, HeatmapProcessingSettings processingSettings) {
        HeatmapType heatmapType = findHeatmapTypeByName(NetworkHealthHeatmapType.NAME);
        Set<FrequencyBand> enabledBands = processingSettings.getEnabledBands();
        PlanEvaluationVisualizationResultHandler vrh = new PlanEvaluationVisualizationResultHandler(getCapacityRelatedAreaService(), 
                enabledBands, targetFailReasons);
        Set<Map> mapsOnPlan = getPlanEvaluationMaps();
        if(!mapsOnPlan.isEmpty()){
            processHeatmapDataForMaps(heatmapType, mapsOnPlan, processingSettings, vrh, () -> {}, () -> {});
        }

        PlanEvaluationValues result = vrh.getPlanEvaluationValues();
        return result;
    }

    /**
     * Uses every map of the active map's building, or only the active map when no floor or
     * building is found for it; the HashSet removes duplicate maps.
     */
    private Set<Map> getPlanEvaluationMaps() {
        Set<Map> mapsOnPlan = new HashSet<>();
        Map selectedMap = activeMapSelection.getSelectedObject();
        Floor selectedFloor = this.buildingService.getFloorForMap(selectedMap);
        if (selectedFloor == null || selectedFloor.getBuilding() == null) {
            mapsOnPlan.add(selectedMap);
        } else {
            mapsOnPlan.addAll(selectedFloor.getBuilding().getAllMaps());
        }
        return mapsOnPlan;
    }

    /**
     * The same worker that runs the refresh tasks, so callers can wait on or reuse it.
     */
    public ProgressReportingWorker getWorker() {
        return worker;
    }

}
