/*
 * Coordinates heatmap generation for a site survey. It wires visualization state, heatmap type and
 * mode selections, visualization options, a worker and a data cache, and decides when a heatmap is
 * computed and published. Interactive refreshes run from state listeners through
 * considerRefreshing and doRefresh to the worker, and the results come back through a
 * VisualizationResultHandler that publishes the heatmap and its statistics to listeners.
 * Non-interactive paths (getHeatmap, map summaries, selectVisualization) drive the same doRefresh
 * and block on the worker until it is done. Level limits and color ranges of each heatmap type are
 * kept in step with CurrentDisplaySettings in both directions, and reporting and summary runs
 * switch automatic refresh off while they snapshot and later restore the selected map and type.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.progress.TaskService;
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
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.heatmap.modelservice.ModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.modelservice.SwingModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.options.DefaultVisualizationOptionsManager;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsManager;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.VisualizationAbility;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationDataCache;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.heatmap.updater.impl.DefaultVisualizationUpdater;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainAutomaticDataRateModeController;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainAutomaticThroughputModeController;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.application.analysis.AnalysisModeSelection;
import com.sellenia.survey.application.analysis.SiteSurveyAnalysisMode;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;
import com.sellenia.visualization.summary.VisualizationStatistics;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.InterfererSource;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.MeasurementSelection;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.SwingExecutor;
import com.sellenia.accesspoint.ThreeDeeController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.ReadOnlyBooleanWrapper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Shares one HeatmapTypeSelection, one VisualizationModes and one active map selection among its
 * helpers. The UpdateSupport fields below are separate channels, so a listener hears only the kind
 * of change it registered for.
 */
public class DefaultHeatmapSystem implements HeatmapSystem {
    /**
     * Localized title, read once when the class loads from the message bundle key below.
     */
    public static final String VISUALIZING_PROGRESS_DIALOG_TITLE = Messages
            .getString("DefaultHeatmapSystem.visualizingTitle");

    /**
     * Analytics key for heatmap use. doRefresh builds and sends a ProjectAction only when the
     * analytics handler reports this key as supported.
     */
    public static final String taskId = AnalyticsToolUsage.HEATMAP.getTypeAsString();
    /**
     * Shared logger, also used by the static nested result handlers, which have no instance of
     * their own.
     */
    static final Logger LOGGER = VisualizationLogger.getLogger();
    private final HeatmapStatisticsPublisher statisticsPublisher;
    private final VisualizationOptionsModel visualizationOptionsModel;
    private final DefaultVisualizationOptionsManager visualizationOptionsManager;
    private final MeasurementSelection measurementSelection;
    private final ActiveMapSelection activeMapSelection;
    private final VisualizationDataCache cache;
    private final VisualizationState visualizationState;
    /**
     * Fired inside the type-selection listener before the visualization state is told about the
     * new type, so its subscribers run while the state still reflects the previous type.
     */
    final UpdateSupport preHeatmapTypeChangeUpdateSupport = new UpdateSupport();
    /**
     * Subscribers join through addLevelUpdateListener, and getLevelUpdateListener hands out a
     * trigger that fires this same support.
     */
    final UpdateSupport levelUpdateListener = new UpdateSupport();
    /**
     * Fired by broadcastRefreshEnabledState after every refresh decision, every started worker
     * task and every published heatmap, so listeners can re-query isRefreshEnabled.
     */
    private final UpdateSupport refreshAbilityUpdateSupport = new UpdateSupport();
    /**
     * Fired when levels change through setNewLevels, and once after
     * setValuesFromVisualizationSetting has reapplied stored settings to every type.
     */
    private final UpdateSupport currentModeLimitsUpdateSupport = new UpdateSupport();
    /**
     * Fired at the end of every publishHeatmap and whenever the opacity slider reports an update.
     */
    private final UpdateSupport visualizationReadyUpdateSupport = new UpdateSupport();
    /**
     * The same object that analysisModeSelection returns from getHeatmapTypeSelection, read once
     * in the constructor. Later changes to the selected analysis mode do not replace it.
     */
    final HeatmapTypeSelection typeSelection;
    private final VisualizationAbility visualizationAbility;
    private final VisualizationProblemReporter visualizationProblemReporter;
    private final DefaultHeatmapReportingSystem heatmapReportingSystem;
    final HeatmapPublisher publisher;

    private final VisualizationUpdater updater;
    private final ContourVisibilityModel contourVisibilityModel;
    private final VisualizationModes visualizationModeSelection;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final WlanAdapterService wlanAdapterService;
    private final AnalyticsHandler analyticsService;
    private final RequirementsService requirementsService;

    /**
     * Also supplies getSlotSizeForLatestVisualization and is shared with the reporting system.
     */
    private AnalysisModelServiceFactory analysisModelServiceFactory;
    private final HeatmapWorker heatmapWorker;
    /**
     * Gates only doAutoRefresh. refresh(false), getHeatmap, summaries and selectVisualization
     * start work regardless of this flag.
     */
    private boolean autoRefreshEnabled = true;
    private final AnalysisModeSelection analysisModeSelection;
    /**
     * Single snapshot slot shared by prepareForReporting and prepareForSummary. A second prepare
     * call before the matching finish overwrites the saved map and type.
     */
    private Map mapSelectedBeforeReporting;
    private HeatmapType heatmapTypeBeforeReporting;
    /**
     * Stays null until setCapacityRelatedAreaService is called. Until then
     * makeRequirementLimitsFactory uses an empty area list.
     */
    private CapacityRelatedAreaService capacityRelatedAreaService;

    private final HeatmapTypeList heatmapTypeList;
    private final RequirementGrayoutState requirementGrayOutState;
    private final UserDefinedAreaSelectionProvider areaSelectionProvider;


    /**
     * Builds the whole object graph in dependency order: Wi-Fi and BLE measurement providers from
     * the domain, then the visualization state, the input provider, the updater, the worker and
     * finally the system. The one DefaultVisualizationUpdater is passed both as updater and as
     * cache, so the cache this class invalidates is the same object that the worker's updater
     * uses.
     */
    public static DefaultHeatmapSystem createDefaultHeatmapSystem(SiteSurveyDomain domain,
                                                                  MapCoordinateModel mapCoordinateModel, ProgressReportingWorker progressReportingWorker,
                                                                  MeasurementSelection measurementSelection, InterfererSource interfererSource,
                                                                  ActiveProject activeProject, RequirementsService requirementsService,
                                                                  ThreeDeeController threeDeeController, AdjustableGranularityPolicy adjustableGranularityPolicy,
                                                                  ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection,
                                                                  WlanAdapterService wlanAdapterService, TaskService taskService,
                                                                  Executor executor, CapacityRequirementManager capacityRequirementManager,
                                                                  NetworkCapacityConfigurator networkCapacityConfigurator,
                                                                  FloorManager floorManager,
                                                                  CurrentDisplaySettings currentDisplaySettings,
                                                                  ReadOnlyBooleanWrapper growlNotificationsEnabled, LengthUnitSetting lengthUnitSetting,
                                                                  AnalyticsHandler analyticsService,
                                                                  UserDefinedAreaSelectionProvider areaSelectionProvider) {
        // Created fresh here and passed through the constructor only to the
        // SiteSurveyAnalysisMode.
        SignalPredictionModeSelection signalPredictionModeSelection = new SignalPredictionModeSelection();
        RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> accessPointMeasurements = RadioTechnologyUUIDDataProviderUtil
                .createWifi(domain);
        RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleDeviceMeasurements = RadioTechnologyUUIDDataProviderUtil
                .createBle(domain);
        VisualizationInitializationMode visualizationInitializationMode = new VisualizationInitializationMode(
                threeDeeController);
        VisualizationState visualizationState = new VisualizationState(domain,
                visualizationInitializationMode, mapCoordinateModel, measurementSelection, interfererSource,
                requirementsService.getRequirementSelection(), adjustableGranularityPolicy, extrapolationModeSelection,
                networkCapacityConfigurator);
        // Only the input provider receives the wrapped factory from the next line. The state
        // itself is not handed the wrapper here.
        ModelServiceFactory modelServiceFactory = visualizationState.getModelServiceFactory();
        modelServiceFactory = SwingModelServiceFactory.delegateToSwingThread(modelServiceFactory);
        DefaultHeatmapInputProvider inputProvider = new DefaultHeatmapInputProvider(domain, requirementsService,
                mapCoordinateModel, accessPointMeasurements, bleDeviceMeasurements, wlanAdapterService,
                modelServiceFactory, visualizationState.getPositioningSystemInitializationAdvisor());
        HeatmapInputProviderSelector inputProviderSelector = new HeatmapInputProviderSelector(inputProvider);
        DefaultVisualizationUpdater updater = new DefaultVisualizationUpdater(domain, capacityRequirementManager,
                networkCapacityConfigurator, inputProviderSelector);
        // The worker runs visualization tasks through the given ProgressReportingWorker and
        // computes them with the updater created above.
        DefaultHeatmapWorker worker = new DefaultHeatmapWorker(progressReportingWorker, updater,
                growlNotificationsEnabled);
        DefaultHeatmapSystem defaultHeatmapSystem = new DefaultHeatmapSystem(domain,
                mapCoordinateModel, measurementSelection, interfererSource, updater, updater,
                visualizationState, worker, requirementsService, extrapolationModeSelection, wlanAdapterService,
                adjustableGranularityPolicy, accessPointMeasurements, bleDeviceMeasurements, activeProject,
                threeDeeController, floorManager, signalPredictionModeSelection,
                inputProviderSelector, currentDisplaySettings, lengthUnitSetting, analyticsService, areaSelectionProvider);
        return defaultHeatmapSystem;
    }

    /**
     * Construction order matters. The analysis mode selection must exist before typeSelection is
     * read from it, visualizations are attached to each type before the default type is selected,
     * and listeners are added after that selection, which is why the current type is pushed to the
     * state explicitly once.
     */
    public DefaultHeatmapSystem(SiteSurveyDomain domain,
                                MapCoordinateModel mapModel, MeasurementSelection measurementSelection,
                                InterfererSource interfererSource, VisualizationUpdater updater, VisualizationDataCache cache,
                                VisualizationState visualizationState, HeatmapWorker heatmapWorker,
                                RequirementsService requirementsService,
                                ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection,
                                WlanAdapterService wlanAdapterService,
                                AdjustableGranularityPolicy adjustableGranularityPolicy,
                                RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> accessPointMeasurements,
                                RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleDeviceMeasurements,
                                ActiveProject activeProject, ThreeDeeController threeDeeController,
                                FloorManager floorManager, SignalPredictionModeSelection signalPredictionModeSelection,
                                HeatmapInputProviderSelector heatmapInputProviderSelector,
                                CurrentDisplaySettings currentDisplaySettings, LengthUnitSetting lengthUnitSetting, AnalyticsHandler analyticsService,
                                UserDefinedAreaSelectionProvider areaSelectionProvider) {
        // One active map selection taken from the coordinate model and shared by the ability
        // check, the option controllers, the analysis mode and the gray-out state.
        activeMapSelection = mapModel.getActiveMapSelection();

        this.cache = cache;
        this.visualizationState = visualizationState;
        this.requirementsService = requirementsService;
        this.wlanAdapterService = wlanAdapterService;
        this.publisher = new HeatmapPublisher();
        this.statisticsPublisher = new HeatmapStatisticsPublisher();
        this.updater = updater;
        this.heatmapWorker = heatmapWorker;

        visualizationModeSelection = new VisualizationModes();
        visualizationAbility = new VisualizationAbility(domain, activeMapSelection, visualizationModeSelection);
        visualizationOptionsModel = new VisualizationOptionsModel(extrapolationModeSelection,
                wlanAdapterService, new SiteSurveyDomainNoiseType(domain, activeMapSelection),
                new SiteSurveyDomainAutomaticThroughputModeController(domain, activeMapSelection),
                new SiteSurveyDomainAutomaticDataRateModeController(domain, activeMapSelection), lengthUnitSetting);
        visualizationOptionsManager = new DefaultVisualizationOptionsManager(updater, visualizationOptionsModel,
                accessPointMeasurements, bleDeviceMeasurements, measurementSelection, interfererSource, domain);
        visualizationProblemReporter = new VisualizationProblemReporter();
        this.measurementSelection = measurementSelection;

        // The type list is built on the updater and given to the display settings before the
        // analysis mode reads its site survey type selection.
        heatmapTypeList = new HeatmapTypeList(updater);
        currentDisplaySettings.setHeatmapTypeList(heatmapTypeList);
        this.currentDisplaySettings = currentDisplaySettings;
        this.analysisModelServiceFactory = new AnalysisModelServiceFactory(domain, accessPointMeasurements,
                bleDeviceMeasurements, activeProject, activeMapSelection);

        SiteSurveyAnalysisMode siteSurveyAnalysisMode = new SiteSurveyAnalysisMode(
                heatmapTypeList.getSiteSurveyHeatmapTypeSelection(), visualizationModeSelection,
                analysisModelServiceFactory, signalPredictionModeSelection, threeDeeController,
                extrapolationModeSelection, wlanAdapterService.getWlanAdapterSelection(),
                adjustableGranularityPolicy, visualizationState.getVisualizationUpdateEventController(),
                activeMapSelection, wlanAdapterService,
                visualizationOptionsModel.getReceiverHeightOption());
        // The same SiteSurveyAnalysisMode instance is passed for both constructor arguments.
        analysisModeSelection = new AnalysisModeSelection(siteSurveyAnalysisMode, siteSurveyAnalysisMode);
        // The state receives the mode selection here, before any heatmap type is selected further
        // down.
        visualizationState.setModeSelection(analysisModeSelection);
        // Removes that type from the list in place before visualizations are attached, so the loop
        // below never initializes it.
        workAroundPingPacketLossHeatmapMultipleLevelsIssue(heatmapTypeList.getHeatmapTypes());

        // Each remaining type asks the worker for a visualization by its visualization type name.
        // A null result leaves that type's existing visualization untouched.
        for (HeatmapType heatmapType : heatmapTypeList.getHeatmapTypes()) {
            NextGenerationVisualization visualization = heatmapWorker
                    .initVisualization(heatmapType.getVisualizationTypeName());

            if (visualization != null) {
                heatmapType.setVisualization(visualization);
            }
        }

        typeSelection = this.analysisModeSelection.getHeatmapTypeSelection();
        // Selected before any listener is registered on typeSelection, so this selection does not
        // reach the state through the listener; the next call but one covers it.
        typeSelection.selectHeatmapType(heatmapTypeList.getDefaultHeatmapType());
        // Progress reports from the updater go to a VisualizationProgressListener registered once
        // here.
        updater.initializeVisualizationProgessCallback(new VisualizationProgressListener());
        // Needs this system, so it is created only after the selections and options it may read
        // are in place.
        contourVisibilityModel = new HeatmapContourVisibilityModel(this, currentDisplaySettings);
        informVisualizationStateAboutHeatmapTypeSelection(visualizationState);
        informVisualizationStateAboutVisualizationOptionsChange(visualizationState, visualizationOptionsModel);

        // When the positioning system initializes, cached visualization data is dropped so the
        // next run cannot reuse data computed before that.
        visualizationState.addPosSysInitializationListener(() -> {

            LOGGER.debug("data model invalidated");
            invalidateCache();
        });

        // Every visualization action from the state goes through considerRefreshing, which decides
        // between auto refresh, manual refresh and doing nothing.
        visualizationState.addVisualizationActionListener(
                () -> considerRefreshing());

        // The reporting system shares the worker's heatmap builder, the input provider selector,
        // the analysis factory, the cache and the updater with this system.
        heatmapReportingSystem = new DefaultHeatmapReportingSystem(this, heatmapWorker.getHeatmapBuilder(),
                heatmapInputProviderSelector, analysisModelServiceFactory, domain, floorManager,
                wlanAdapterService, requirementsService, heatmapTypeList, cache, updater);

        // Any change to the display settings recomputes the levels of all types and the Bluetooth
        // beacon criterion from the stored values.
        currentDisplaySettings.addUpdateListener(() -> {
            setValuesFromVisualizationSetting();
            setBluetoothCoverageMinimumNumberOfBeaconsFromVisualizationSetting();
        });

        // Opacity changes fire the visualization-ready channel without publishing a new heatmap.
        getVisualizationOpacityModel().addUpdateListener(() -> visualizationReadyUpdateSupport.stateUpdated());
        this.analyticsService = analyticsService;
        // capacityRelatedAreaService is still null at this point. setCapacityRelatedAreaService
        // later forwards a service to the gray-out state.
        this.requirementGrayOutState = new RequirementGrayoutState(requirementsService, typeSelection,
                visualizationOptionsModel.getFrequencyBandSelection(), currentDisplaySettings,
                capacityRelatedAreaService, activeMapSelection);
        this.areaSelectionProvider = areaSelectionProvider;
    }

    /**
     * Copies the minimum beacon count from the display settings into the extra gray-out criteria
     * under the fixed id "bluetooth_coverage". For example, a stored minimum of 3 sets that
     * criterion's limit to 3.
     */
    private void setBluetoothCoverageMinimumNumberOfBeaconsFromVisualizationSetting() {
        String ID = "bluetooth_coverage";
        int minBeacons = currentDisplaySettings.getBluetoothCoverageMinimumNumberOfBeacons();
        this.requirementsService.getRequirementExtraGrayoutCriteriaProvider().setCriterionLimit(ID,
                minBeacons);
    }

    @Override
    public RequirementGrayoutState getRequirementGrayoutState() {
        return this.requirementGrayOutState;
    }

    /**
     * Removes at most one entry, the first whose getType() is a PingPacketLossHeatmapType, from
     * the list it is given, changing that list in place. Iterating over a copy avoids a
     * ConcurrentModificationException, and the break stops after the first match.
     */
    private void workAroundPingPacketLossHeatmapMultipleLevelsIssue(List<HeatmapType> heatmapTypes) {
        final List<HeatmapType> copy = new ArrayList<>(heatmapTypes);

        for (HeatmapType heatmapType : copy) {
            if (heatmapType.getType() instanceof PingPacketLossHeatmapType) {
                heatmapTypes.remove(heatmapType);
                break;
            }
        }
    }

    /**
     * Three outcomes. If the state wants auto refresh, doAutoRefresh runs, and it still does
     * nothing while autoRefreshEnabled is false. Otherwise, if manual refresh is enabled,
     * Heatmap.EMPTY goes to the heatmap publisher only, with no statistics and no refreshed call.
     * Either way, refresh-ability listeners are notified at the end.
     */
    public void considerRefreshing() {
        if (visualizationState.shouldAutoRefresh()) {
            LOGGER.debug("refresh logic: auto refresh starting");
            doAutoRefresh();
        } else if (visualizationState.isManualRefreshEnabled()) {
            LOGGER.debug("refresh logic: enabling manual refresh");
            publisher.publish(Heatmap.EMPTY);
        }

        broadcastRefreshEnabledState();
    }

    /**
     * On each type change the pre-change channel fires first, then the state learns the new type.
     * The direct call after registration syncs the type already selected, which the listener does
     * not see.
     */
    private void informVisualizationStateAboutHeatmapTypeSelection(VisualizationState state) {
        typeSelection.addUpdateListener(() -> {
            preHeatmapTypeChangeUpdateSupport.stateUpdated();
            state.heatmapTypeSelected(typeSelection.getSelectedObject());
        });
        state.heatmapTypeSelected(typeSelection.getSelectedObject());
    }

    /**
     * Routes the two kinds of option change to different state calls: a plain update, or one that
     * also requires the positioning system to be invalidated.
     */
    private void informVisualizationStateAboutVisualizationOptionsChange(
                                                                         VisualizationState visualizationState,
                                                                         VisualizationOptionsModel visualizationOptionsModel) {
        visualizationOptionsModel.addUpdateListener(() -> {
            visualizationState.visualizationOptionsHaveChanged();
        });
        visualizationOptionsModel.addPosSysInvalidationListener(() -> {
            visualizationState.visualizationOptionsHaveChangedAndPosSysNeedsInvalidation();
        });
    }

    /**
     * Overridable hook. Does nothing while reporting or a summary has switched automatic refresh
     * off.
     */
    protected void doAutoRefresh() {
        if (autoRefreshEnabled) {
            doRefresh();
        }
    }

    @Override
    public HeatmapTypeSelection getTypeSelection() {
        return typeSelection;
    }

    @Override
    public HeatmapPublisher getHeatmapPublisher() {
        return publisher;
    }

    @Override
    public HeatmapStatisticsPublisher getHeatmapStatisticsPublisher() {
        return statisticsPublisher;
    }

    @Override
    public void addRefreshAbilityUpdateListener(UpdateListener listener) {
        refreshAbilityUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public VisualizationUpdater getVisualizationUpdater() {
        return updater;
    }

    /**
     * Only stores the flag. Re-enabling does not itself trigger a refresh.
     */
    @Override
    public void setAutomaticRefreshEnabled(boolean enabled) {
        autoRefreshEnabled = enabled;
    }

    /**
     * With clearImage true, nothing is computed here; the state is told the visualization changed
     * and handles the rest. With false, doRefresh runs at once, even when automatic refresh is
     * disabled.
     */
    @Override
    public void refresh(boolean clearImage) {
        if (clearImage) {
            visualizationState.fireVisualizationChanged();
        } else {
            doRefresh();
        }
    }

    /**
     * Rebuilds only the requirement part of the selected type's range limits. For example, current
     * limits with absolute range -90 to -30 keep -90 and -30, the cutouts, the fixed width and the
     * zero-alignment flag, while the requirement limits are remade from the active requirement,
     * the gray-out flag, the active bands and the selected adapter. Types with null levels or
     * FreeLimits are left unchanged.
     */
    private void setRequirementLimitForActiveHeatmapIfApplicable() {
        HeatmapType selectedHeatmapType = typeSelection.getSelectedObject();
        WlanAdapter wlanAdapter = wlanAdapterService.getWlanAdapterSelection()
                .getSelectedObject();
        Levels currentLevel = selectedHeatmapType.getLevels();

        if (currentLevel != null) {
            Limits currentLiveLimits = currentLevel.getLevelList();
            if (currentLiveLimits instanceof RangeLimits) {
                RangeLimits currentRangeLimit = (RangeLimits) currentLiveLimits;
                // Alpha comes from the stored display opacity, not from the current levels, so the
                // rebuilt levels follow the settings.
                int visualizationAlpha = getVisualizationAlpha();
                List<RequirementLimit> levelAreaRequirements = this.makeRequirementLimitsFactory()
                        .makeLimits(selectedHeatmapType, requirementGrayOutState.isGrayOutSelected(),
                                requirementGrayOutState.getActiveFrequencyBands(), wlanAdapter);
                RangeLimits rangeLimits = selectedHeatmapType.getRangeLimits(
                        currentRangeLimit.getAbsoluteRangeMin(), currentRangeLimit.getAbsoluteRangeMax(),
                        currentRangeLimit.getCutoutRangeMin(), currentRangeLimit.getCutoutRangeMax(),
                        levelAreaRequirements, currentRangeLimit.getFixedRangeWidth(),
                        currentRangeLimit.isAlignFixedRangesToZero());
                // The color range is carried over from the current levels. Only the limits and the
                // alpha change.
                Levels newLevels = currentLevel.newLevelsWithNewLimitsWithAlpha(rangeLimits,
                        currentLevel.getColorRange(), visualizationAlpha);
                selectedHeatmapType.setLevels(newLevels);
            }
        }
    }

    /**
     * Builds a fresh factory on each call, so the areas of the currently active map and the
     * current active requirement are always read anew. Without a capacity service the area list is
     * empty.
     */
    private RequirementLimitsFactory makeRequirementLimitsFactory() {
        List<UserDefinedArea> measurableUserDefinedAreas;
        if (capacityRelatedAreaService == null) {
            measurableUserDefinedAreas = Collections.emptyList();
        } else {
            measurableUserDefinedAreas = capacityRelatedAreaService
                    .listUserDefinedAreas(activeMapSelection.getSelectedObject());
        }
        Requirement requirement = requirementsService.getActiveRequirement();

        return new RequirementLimitsFactory(measurableUserDefinedAreas, requirement,
                requirementsService.getRequirementExtraGrayoutCriteriaProvider());
    }

    /**
     * Updates the requirement limits before reading the selection, so a started task uses the
     * current gray-out limits. The result handler publishes through publishHeatmap back to this
     * system's listeners.
     */
    private void doRefresh() {
        LOGGER.debug("refresh logic: doRefresh");
        setRequirementLimitForActiveHeatmapIfApplicable();
        final HeatmapType heatmapType = typeSelection.getSelectedObject();
        final Map map = activeMapSelection.getSelectedObject();
        final VisualizationResultHandler resultHandler = new DefaultVisualizationResultHandler(this,
                heatmapType);

        doRefresh(heatmapType, map, resultHandler);
    }

    /**
     * Shared by interactive and non-interactive refreshes. The visualization mode is read from the
     * current selection, not passed in.
     */
    private void doRefresh(final HeatmapType heatmapType, final Map map,
                           final VisualizationResultHandler resultHandler) {
        // StringUtils.substringBetween returns the text between the first pair of tags, so a
        // description starting "<h2>Office</h2>" yields "Office". It returns null when either tag
        // is missing or the description is null.
        if (analyticsService.isSupported(taskId)) {
            ProjectAction action = new ProjectAction(heatmapType.getName().trim());
            String networks = StringUtils.substringBetween(measurementSelection.getDescription(), "<h2>",
                    "</h2>");
            action.setNetworks(networks);
            action.setBand(visualizationOptionsModel.getFrequencyBandSelection().get().name());
            analyticsService.onProjectAction(action);
        }

        final VisualizationMode mode = visualizationModeSelection.getSelectedObject();
        // Checked in this order: coverage planning types never reach the worker, and canCreate
        // runs only for the others.
        if (heatmapType.isCoveragePlanning()) {
            publishHeatmap(Heatmap.EMPTY_COVERAGE_PLANNING);
        } else if (!canCreate(heatmapType)) {
            // When canCreate fails, an empty heatmap is published directly through publishHeatmap,
            // even on the non-interactive paths whose own handler never receives it.
            publishHeatmap(Heatmap.EMPTY);
        } else {
            heatmapWorker.startVisualizationTask(resultHandler, map, mode.getModeEnum(), heatmapType,
                    visualizationOptionsManager);
            broadcastRefreshEnabledState();
            // Problems are cleared only when a task starts. When canCreate fails, whatever it
            // reported through the reporter stays available from getVisualizationProblemReporter.
            visualizationProblemReporter.clearProblems();
        }
    }

    /**
     * Switches automatic refresh off, snapshots the selected map and type, and drops cached data.
     * Must be paired with finishReporting, which reads the same snapshot.
     */
    @Override
    public void prepareForReporting() {
        try {
            setAutomaticRefreshEnabled(false);
            mapSelectedBeforeReporting = activeMapSelection.getSelectedObject();
            heatmapTypeBeforeReporting = typeSelection.getSelectedObject();
            cache.invalidateCachedData();
        }

        finally {
        }
    }

    /**
     * Re-enables automatic refresh before restoring, then tells the state about the saved map and
     * type. The restore goes through visualizationState, not through typeSelection or
     * activeMapSelection. The cache is dropped again so reporting data is not reused.
     */
    @Override
    public void finishReporting() {
        try {
            setAutomaticRefreshEnabled(true);
            visualizationState.mapSelected(mapSelectedBeforeReporting);
            visualizationState.heatmapTypeSelected(heatmapTypeBeforeReporting);
            cache.invalidateCachedData();
        }

        finally {
        }
    }

    /**
     * Synchronous: tells the state about the type and map, starts work with a handler that only
     * collects, and blocks in awaitUntilDone. If no task starts (coverage planning or canCreate
     * failing), the handler still holds Heatmap.EMPTY and that is returned. Unlike the no-argument
     * doRefresh, this path does not update the requirement limits first.
     */
    @Override
    public Heatmap getHeatmap(HeatmapType heatmapType, Map map,
                              AtomicReference<VisualizationStatisticsData> statisticsContainer) {
        try {
            final SimpleVisualizationResultHandler resultHandler = new SimpleVisualizationResultHandler(
                    heatmapType);
            prepareVisualizationStateNonInteractively(heatmapType, map);
            doRefresh(heatmapType, map, resultHandler);
            heatmapWorker.awaitUntilDone();
            final Heatmap heatmap = resultHandler.getHeatmap();
            visualizationState.refreshed(heatmap.equals(Heatmap.EMPTY));
            // Statistics are copied out only when the caller passes a container. Null means the
            // caller wants only the heatmap.
            if (statisticsContainer != null) {
                statisticsContainer.set(resultHandler.getStatistics());
            }

            return heatmap;
        }

        finally {
        }
    }

    /**
     * Uses whichever analysis mode is selected at the time of the call.
     */
    @Override
    public VisualizationStatistics calculateVisualizationSummaryForMaps(List<Map> selectedMaps,
                                                                        HeatmapType heatmapType) {
        return calculateVisualizationSummaryForMaps(selectedMaps,
                analysisModeSelection.getSelectedObject(), heatmapType);
    }

    /**
     * Runs one blocking visualization per map, accumulating statistics in a single handler. The
     * mode receives the maps as a set, so duplicates collapse there, but the loop visits every
     * list entry. With an empty list nothing is computed, and the fresh statistics object from the
     * updater is returned as is.
     */
    public VisualizationStatistics calculateVisualizationSummaryForMaps(List<Map> maps,
                                                                        AnalysisMode analysisMode, HeatmapType heatmapType) {
        prepareForSummary();

        final SummaryVisualizationResultHandler resultHandler = new SummaryVisualizationResultHandler(
                updater.createVisualizationStatistics());
        analysisMode.reporting(new HashSet<>(maps));

        for (Map map : maps) {
            // The map is selected in the mode's reporting map selection before the state is told
            // about it.
            analysisMode.getReportingActiveMapSelection().select(map);

            prepareVisualizationStateNonInteractively(heatmapType, map);
            doRefresh(heatmapType, map, resultHandler);

            heatmapWorker.awaitUntilDone();
            // Each map is marked as refreshed with an empty result, because the summary handler
            // keeps only statistics, not a heatmap.
            visualizationState.refreshed(true);
        }

        analysisMode.reportingDone();
        finishSummary();

        return resultHandler.getSummary();
    }

    /**
     * Type first, then map. Both go only to the state, not to the interactive selections.
     */
    private void prepareVisualizationStateNonInteractively(HeatmapType heatmapType, Map map) {
        visualizationState.heatmapTypeSelected(heatmapType);
        visualizationState.mapSelected(map);
    }

    /**
     * Same snapshot as prepareForReporting, sharing the same fields.
     */
    private void prepareForSummary() {
        setAutomaticRefreshEnabled(false);
        mapSelectedBeforeReporting = activeMapSelection.getSelectedObject();
        heatmapTypeBeforeReporting = typeSelection.getSelectedObject();
        cache.invalidateCachedData();
    }

    /**
     * Unlike finishReporting, automatic refresh is re-enabled last. Any refresh that the restore
     * triggers through doAutoRefresh is therefore skipped.
     */
    private void finishSummary() {
        visualizationState.mapSelected(mapSelectedBeforeReporting);
        visualizationState.heatmapTypeSelected(heatmapTypeBeforeReporting);
        cache.invalidateCachedData();
        setAutomaticRefreshEnabled(true);
    }

    /**
     * Each call creates its own SwingExecutor and hands it the runnable.
     */
    public static void runInEDTAndWait(Runnable r) {
        SwingExecutor u = new SwingExecutor();
        u.execute(r);
    }

    /**
     * Both the type check and the state's manual-refresh flag must hold. canCreate receives the
     * problem reporter, so this query may record problems.
     */
    @Override
    public boolean isRefreshEnabled() {
        return canCreate(typeSelection.getSelectedObject()) && visualizationState.isManualRefreshEnabled();
    }

    private void broadcastRefreshEnabledState() {
        refreshAbilityUpdateSupport.stateUpdated();
    }

    /**
     * Order: statistics first, then the heatmap, then the state's refreshed flag, then
     * refresh-ability and ready listeners. Only the Heatmap.EMPTY instance itself counts as empty,
     * because the comparison is by identity.
     */
    void publishHeatmap(Heatmap heatmap) {
        statisticsPublisher.publish(heatmap.getVisualizationStatisticsData());
        publisher.publish(heatmap);
        visualizationState.refreshed(heatmap == Heatmap.EMPTY);
        broadcastRefreshEnabledState();
        visualizationReadyUpdateSupport.stateUpdated();
    }

    protected Logger getLogger() {
        return org.slf4j.LoggerFactory.getLogger(getClass());
    }

    /**
     * Delegates to the type with this system's ability and problem reporter.
     */
    private boolean canCreate(HeatmapType heatmapType) {
        return heatmapType.canCreate(visualizationAbility, visualizationProblemReporter);
    }

    @Override
    public VisualizationProblemReporter getVisualizationProblemReporter() {
        return visualizationProblemReporter;
    }

    /**
     * Blocking. An unknown type name makes findHeatmapTypeByName throw a NullPointerException. An
     * unknown mode throws IllegalArgumentException before any selection changes. Then the mode and
     * the type are selected, the cache is dropped so data is recomputed, and refresh(false) runs,
     * with the call waiting for the worker.
     */
    @Override
    public void selectVisualization(String heatmapType, String visualizationMode) {
        HeatmapType type = findHeatmapTypeByName(heatmapType);
        VisualizationMode mode = visualizationModeSelection.findByName(visualizationMode);

        if (type == null) {
            throw new IllegalArgumentException("No such type: " + heatmapType);
        }

        if (mode == null) {
            throw new IllegalArgumentException("No such mode: " + visualizationMode);
        }
        visualizationModeSelection.select(mode);

        typeSelection.selectHeatmapType(type);
        invalidateCache();
        refresh(false);
        heatmapWorker.awaitUntilDone();
    }

    /**
     * Package-visible so the positioning listener and selectVisualization share one invalidation
     * path.
     */
    void invalidateCache() {
        cache.invalidateCachedData();
    }

    @Override
    public VisualizationState getVisualizationState() {
        return visualizationState;
    }

    /**
     * Derives new levels from the selected type's current levels with the given limits and color
     * range and the alpha from the display settings.
     */
    @Override
    public void setCurrentModeLimits(Limits limits, ColorRange newColorRange) {
        HeatmapType heatmapType = typeSelection.getSelectedObject();
        int visualizationAlpha = getVisualizationAlpha();
        setNewLevels(heatmapType, heatmapType.getLevels().newLevelsWithNewLimitsWithAlpha(limits, newColorRange,
                visualizationAlpha));
    }

    @Override
    public void setCurrentLevels(Levels levels) {
        setNewLevels(typeSelection.getSelectedObject(), levels);
    }

    /**
     * Order: store the levels on the type, persist them to the display settings, notify limit
     * listeners, then make the state invalidate the current image.
     */
    private void setNewLevels(HeatmapType heatmapType, Levels levels) {
        heatmapType.setLevels(levels);
        setValuesToVisualizationSetting(heatmapType);
        currentModeLimitsUpdateSupport.stateUpdated();
        visualizationState.invalidateCurrentImageBecauseOfChangedLevels();
    }

    @Override
    public ContourVisibilityModel getContourVisibilityModel() {
        return contourVisibilityModel;
    }

    @Override
    public WlanAdapterService getWlanAdapterService() {
        return wlanAdapterService;
    }

    @Override
    public VisualizationOptionsModel getVisualizationOptionsModel() {
        return visualizationOptionsModel;
    }

    PositioningSystemInitializationAdvisor getPositioningSystemInitializationAdvisor() {
        return visualizationState.getPositioningSystemInitializationAdvisor();
    }

    @Override
    public void addCurrentModeLimitsUpdateListener(UpdateListener listener) {
        currentModeLimitsUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void addLevelUpdateListener(UpdateListener listener) {
        this.levelUpdateListener.addUpdateListener(listener);
    }

    /**
     * Returns a new lambda on each call. Running it fires every listener added through
     * addLevelUpdateListener.
     */
    @Override
    public UpdateListener getLevelUpdateListener() {
        return () -> levelUpdateListener.stateUpdated();
    }

    @Override
    public AnalysisModeSelection getAnalysisModeSelection() {
        return analysisModeSelection;
    }

    @Override
    public VisualizationModes getVisualizationModes() {
        return visualizationModeSelection;
    }

    /**
     * Searches only the analysis mode selected now. Never returns null; a missing name throws a
     * NullPointerException naming the heatmap and the mode's class.
     */
    @Override
    public HeatmapType findHeatmapTypeByName(String heatmapType) {
        AnalysisMode selectedAnalysisMode = analysisModeSelection.getSelectedObject();
        HeatmapType type = selectedAnalysisMode.findHeatmapType(heatmapType);

        if (type == null) {
            throw new NullPointerException(
                    "Could not find heatmap " + heatmapType + " in mode " + selectedAnalysisMode.getClass().getSimpleName());
        }

        return type;
    }

    @Override
    public void addVisualizationReadyListener(UpdateListener listener) {
        this.visualizationReadyUpdateSupport.addUpdateListener(listener);
    }

    /**
     * The same manager object is also returned by getVisualizationOptionsProcessor under its other
     * interface.
     */
    public VisualizationOptionsManager getVisualizationOptionsManager() {
        return visualizationOptionsManager;
    }

    @Override
    public VisualizationOptionsProcessor getVisualizationOptionsProcessor() {
        return visualizationOptionsManager;
    }

    @Override
    public HeatmapReportingSystem getReportingSystem() {
        return heatmapReportingSystem;
    }

    /**
     * Clears the type list first, then the updater's data.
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
     * Starts from each type's default levels, not its current ones, and overrides field by field
     * with the stored settings, so an empty stored string keeps the default for that field. Empty
     * types are skipped. A non-numeric stored edge or granularity makes Double.valueOf throw a
     * NumberFormatException, which is not caught here.
     */
    private void setValuesFromVisualizationSetting() {
        for (HeatmapType type : heatmapTypeList.getHeatmapTypes()) {
            if (!type.isEmpty()) {
                String heatmapIdentifier = type.getName();
                Levels mapDefaultLevels = type.getDefaultLevels();
                Limits mapDefaultLimits = mapDefaultLevels.getLevelList();
                ColorRange mapDefaultColorRange = mapDefaultLevels.getColorRange();
                String colorRangeSelection = currentDisplaySettings.getColorSchemeSelection(heatmapIdentifier);
                ColorRange newColorRange = mapDefaultColorRange;
                int newColorRangeIndex;
                // The stored color scheme is an index into ColorRange.DEFAULT_RANGES. For example,
                // "2" selects entry 2 when there are at least three entries; "-1", an out-of-range
                // value or "abc" logs a warning and keeps the default color range.
                if (colorRangeSelection != null && !colorRangeSelection.isEmpty()) {
                    try {
                        newColorRangeIndex = Integer.parseInt(colorRangeSelection);
                        if (newColorRangeIndex >= 0 && newColorRangeIndex < ColorRange.DEFAULT_RANGES.size()) {
                            newColorRange = ColorRange.DEFAULT_RANGES.get(newColorRangeIndex);
                        } else {
                            // Out-of-range indexes are thrown on purpose so they take the same
                            // warning path as unparsable text.
                            throw new NumberFormatException();
                        }
                    } catch (NumberFormatException e) {
                        LOGGER.warn("Unsupported value for heatmap color range: " + colorRangeSelection);
                    }
                }

                if (mapDefaultLimits instanceof RangeLimits) {
                    RangeLimits mapDefaultRangeLimits = (RangeLimits) mapDefaultLimits;
                    double newAbsoluteRangeMin = mapDefaultRangeLimits.getAbsoluteRangeMin();
                    double newAbsoluteRangeMax = mapDefaultRangeLimits.getAbsoluteRangeMax();
                    double newCutoutRangeMin = mapDefaultRangeLimits.getCutoutRangeMin();
                    double newCutoutRangeMax = mapDefaultRangeLimits.getCutoutRangeMax();
                    double newFixedRangeWidth = mapDefaultRangeLimits.getFixedRangeWidth();

                    if (!currentDisplaySettings.getColorCutoutLowerEdge(heatmapIdentifier).isEmpty()) {
                        newCutoutRangeMin = Double
                                .valueOf(currentDisplaySettings.getColorCutoutLowerEdge(heatmapIdentifier));
                    }
                    if (!currentDisplaySettings.getColorCutoutUpperEdge(heatmapIdentifier).isEmpty()) {
                        newCutoutRangeMax = Double
                                .valueOf(currentDisplaySettings.getColorCutoutUpperEdge(heatmapIdentifier));
                    }
                    if (!currentDisplaySettings.getLegendGranularity(heatmapIdentifier).isEmpty()) {
                        newFixedRangeWidth = Double
                                .valueOf(currentDisplaySettings.getLegendGranularity(heatmapIdentifier));
                    }
                    if (!currentDisplaySettings.getColorLowerEdge(heatmapIdentifier).isEmpty()) {
                        newAbsoluteRangeMin = Double
                                .valueOf(currentDisplaySettings.getColorLowerEdge(heatmapIdentifier));
                    }
                    if (!currentDisplaySettings.getColorUpperEdge(heatmapIdentifier).isEmpty()) {
                        newAbsoluteRangeMax = Double
                                .valueOf(currentDisplaySettings.getColorUpperEdge(heatmapIdentifier));
                    }
                    int visualizationAlpha = getVisualizationAlpha();
                    // Requirement limits are rebuilt from the active requirement and the gray-out
                    // state for every type, not only the selected one.
                    RangeLimits newRangeLimits = type.getRangeLimits(newAbsoluteRangeMin, newAbsoluteRangeMax, newCutoutRangeMin, newCutoutRangeMax,
                            makeRequirementLimitsFactory()
                                    .makeLimits(type, requirementGrayOutState.isGrayOutSelected(), requirementGrayOutState.getActiveFrequencyBands(),
                                            wlanAdapterService.getWlanAdapterSelection().getSelectedObject()),
                            newFixedRangeWidth, mapDefaultRangeLimits.isAlignFixedRangesToZero());
                    Levels newLevels = mapDefaultLevels.newLevelsWithNewLimitsWithAlpha(newRangeLimits, newColorRange,
                            visualizationAlpha);
                    type.setLevels(newLevels);
                } else if (mapDefaultLimits instanceof FreeLimits) {
                    FreeLimits mapDefaultFreeLimits = (FreeLimits) mapDefaultLimits;
                    if (!currentDisplaySettings.getLevelValues(heatmapIdentifier).isEmpty()) {
                        FreeLimits newFreeLimits = new FreeLimits(
                                currentDisplaySettings.getLevelValues(heatmapIdentifier));
                        Levels newLevels = new DefaultLevels(newFreeLimits, newColorRange,
                                mapDefaultLevels.getUnitFormat());
                        type.setLevels(newLevels);
                    }
                }
            }
        }

        // Fired once after all types are updated, not once per type.
        currentModeLimitsUpdateSupport.stateUpdated();
    }

    /**
     * Inverse of setValuesFromVisualizationSetting for one type, keyed by its name: range limits
     * store the five edge and width values, and free limits store their value list. Empty types
     * are not written.
     */
    private void setValuesToVisualizationSetting(HeatmapType type) {
        if (!type.isEmpty()) {
            String heatmapIdentifier = type.getName();
            Limits heatmapLevelLimits = type.getLevels().getLevelList();

            if (heatmapLevelLimits instanceof RangeLimits) {
                RangeLimits rangeLimits = (RangeLimits) heatmapLevelLimits;
                currentDisplaySettings.setColorCutoutLowerEdge(heatmapIdentifier, rangeLimits.getCutoutRangeMin());
                currentDisplaySettings.setColorCutoutUpperEdge(heatmapIdentifier, rangeLimits.getCutoutRangeMax());
                currentDisplaySettings.setLegendGranularity(heatmapIdentifier, rangeLimits.getFixedRangeWidth());
                currentDisplaySettings.setColorLowerEdge(heatmapIdentifier, rangeLimits.getAbsoluteRangeMin());
                currentDisplaySettings.setColorUpperEdge(heatmapIdentifier, rangeLimits.getAbsoluteRangeMax());
            } else if (heatmapLevelLimits instanceof FreeLimits) {
                FreeLimits rangeLimits = (FreeLimits) heatmapLevelLimits;
                currentDisplaySettings.setLevelValues(heatmapIdentifier, rangeLimits.listLimits());
            }
        }
    }

    /**
     * Converts the stored display opacity into the alpha value used when levels are built.
     */
    @Override
    public int getVisualizationAlpha() {
        Opacity opacity = new Opacity(currentDisplaySettings.getVisualizationOpacity());
        return opacity.getAlpha();
    }

    /**
     * Changes the selected type's current levels in place, using the given opacity rather than the
     * stored one. No listener fires and the display settings are not updated.
     */
    @Override
    public void applyOpacity(Opacity visualizationOpacity) {
        int alpha = visualizationOpacity.getAlpha();
        Levels currentLevels = typeSelection.getSelectedObject().getLevels();
        currentLevels.applyAlpha(alpha);
    }

    /**
     * Goes through typeSelection, so the pre-change channel and the state listener run as for any
     * type change.
     */
    @Override
    public void selectEmptyHeatmapType() {
        typeSelection.selectHeatmapType(heatmapTypeList.getEmptyHeatmapType());
    }

    /**
     * Forwards the service to the reporting system and the gray-out state so all three use the
     * same instance.
     */
    @Override
    public void setCapacityRelatedAreaService(CapacityRelatedAreaService capacityRelatedAreaService) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.heatmapReportingSystem.setCapacityRelatedAreaService(capacityRelatedAreaService);
        this.requirementGrayOutState.setCapacityRelatedAreaService(capacityRelatedAreaService);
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
    public UpdateSupport getVisualizationReadyUpdateSupport() {
        return visualizationReadyUpdateSupport;
    }

    @Override
    public OpacitySlider getVisualizationOpacityModel() {
        return this.visualizationOptionsModel.getVisualizationOpacitySlider();
    }

    /**
     * Read from the analysis factory, so the value belongs to whatever visualization it produced
     * last.
     */
    @Override
    public double getSlotSizeForLatestVisualization() {
        return analysisModelServiceFactory.getSlotSizeForLatestVisualization();
    }

    @Override
    public UpdateSupport getPreHeatmapTypeChangeUpdateSupport() {
        return preHeatmapTypeChangeUpdateSupport;
    }

    @Override
    public UserDefinedAreaSelectionProvider getAreaSelectionProvider() {
        return areaSelectionProvider;
    }


    /**
     * Interactive result handler: wraps results arriving from the worker thread into a Heatmap for
     * the type captured at refresh time and hands them to the system on the Swing executor.
     */
    static final class DefaultVisualizationResultHandler implements VisualizationResultHandler {
        final HeatmapType heatmapType;
        final DefaultHeatmapSystem system;

        public DefaultVisualizationResultHandler(DefaultHeatmapSystem system, HeatmapType heatmapType) {
            this.system = system;
            this.heatmapType = heatmapType;
        }

        @Override
        public void publish(final LevelAreaList choroplethModel) {
            final Logger logger = VisualizationLogger.getLogger();

            if (logger.isDebugEnabled()) {
                logger.debug("Received visualization results from worker thread");
            }

            runInEDTAndWait(() -> {
                final Heatmap heatmap = new Heatmap(choroplethModel, heatmapType);
                system.publishHeatmap(heatmap);
            });
        }

        /**
         * Publishes straight to the heatmap publisher, skipping publishHeatmap, so no statistics,
         * no refreshed call and no listener broadcasts follow.
         */
        @Override
        public void publishEmpty() {
            runInEDTAndWait(() -> {
                system.publisher.publish(Heatmap.EMPTY);
            });
        }
    }

    ;

    /**
     * Collects the result instead of publishing it, for the blocking getHeatmap path.
     */
    static final class SimpleVisualizationResultHandler implements VisualizationResultHandler {
        private final HeatmapType type;
        /**
         * Starts as Heatmap.EMPTY, so a run that never calls publish leaves getHeatmap returning
         * EMPTY.
         */
        private Heatmap heatmap = Heatmap.EMPTY;

        SimpleVisualizationResultHandler(HeatmapType type) {
            this.type = type;
        }

        @Override
        public void publish(LevelAreaList choroplethModel) {
            heatmap = new Heatmap(choroplethModel, type);
        }

        @Override
        public void publishEmpty() {
            // default statistics presented.
        }

        public Heatmap getHeatmap() {
            return heatmap;
        }

        /**
         * Reads the per-map statistics from the collected heatmap, which is Heatmap.EMPTY's data
         * when nothing was published.
         */
        public VisualizationStatisticsData getStatistics() {
            return heatmap.getVisualizationStatisticsData().getMapStatistics();
        }
    }

    ;

    /**
     * Accumulates per-map statistics across the maps of one summary run into the object created by
     * the updater.
     */
    static final class SummaryVisualizationResultHandler implements VisualizationResultHandler {
        private final VisualizationStatistics allMapsSummaryStatistics;

        SummaryVisualizationResultHandler(VisualizationStatistics statistics) {
            this.allMapsSummaryStatistics = statistics;
        }

        @Override
        public void publish(LevelAreaList choroplethModel) {
            VisualizationStatisticsData visualizationStatisticsData = choroplethModel.getSummaryInfoModel()
                    .getMapStatistics();
            // Null statistics and statistics equal to VisualizationStatistics.EMPTY are skipped,
            // so maps without data do not count toward the total.
            if (visualizationStatisticsData != null
                    && !VisualizationStatistics.EMPTY.equals(visualizationStatisticsData)) {
                // Entries are keyed by the map's UUID. When add returns false, that map is left
                // out of the total and only a warning is logged.
                if (!allMapsSummaryStatistics.add(choroplethModel.getMap().getId().toUuid(),
                        choroplethModel.getSummaryInfoModel().getMapStatistics())) {
                    LOGGER.warn("Statistics of " + choroplethModel.getMap().getName()
                            + " not included in total statistics");
                }
            }
        }

        @Override
        public void publishEmpty() {
            // empty results are not added to the summary
        }

        public VisualizationStatistics getSummary() {
            return allMapsSummaryStatistics;
        }
    }
}
