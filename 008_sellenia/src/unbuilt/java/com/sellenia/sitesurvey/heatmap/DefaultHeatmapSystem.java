/*
 * Builds and runs the heatmap visualization. The static factory creates the shared selections, id
 * managers, visualization state, updater and error-vector publisher. The constructor adds the
 * heatmap types, the two analysis modes and the listeners. Refresh requests from the visualization
 * state go through considerRefreshing into doRefresh. doRefresh checks whether the selected type
 * can be created, prepares levels, options and quality on the updater, and starts a task on the
 * heatmap worker. A result handler takes the finished heatmap, publishes it on the Swing event
 * thread, updates the error vectors, and informs the state and the refresh-ability listeners.
 * Reporting and scripted selection take the same path but wait on the worker until it is done.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.concurrency.ProgressReportingWorker;
import com.sellenia.sitesurvey.concurrency.SwingInvokeAndWaitExecutor;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.mode.SignalHistorySelection;
import com.sellenia.sitesurvey.heatmap.mode.SmoothVisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.heatmap.modelservice.ModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.modelservice.WorkerModelServiceFactoryDecorator;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.VisualizationAbility;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationDataCache;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.heatmap.updater.impl.DefaultVisualizationUpdater;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.PositioningRequirementsModel;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.project.writer.ProjectComponentEntryHandler;
import com.sellenia.sitesurvey.selection.MeasurementSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.service.building.ThreeDeeMode;
import com.sellenia.sitesurvey.ui.errorvector.DefaultErrorVectorPublisher;
import com.sellenia.sitesurvey.ui.errorvector.ErrorVectorPublisher;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.application.analysis.AnalysisModeSelection;
import com.sellenia.survey.application.analysis.PositioningAnalysisMode;
import com.sellenia.survey.application.analysis.SiteSurveyAnalysisMode;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.VisualizationVariables;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The mutable state shared between refresh calls is the auto-refresh flag plus the map and heatmap
 * type saved for reporting. All other collaborators are fixed at construction.
 */
public class DefaultHeatmapSystem implements HeatmapSystem {

	private static final Logger LOGGER = VisualizationLogger.getLogger(); 
	
    /**
     * Read from the message bundle once, when the class is initialized.
     */
    public static final String VISUALIZING_PROGRESS_DIALOG_TITLE = Messages.getString("DefaultHeatmapSystem.visualizingTitle");
    
    /**
     * The same signal history selection and measurement id manager instances are passed both to
     * the updater and to the constructor, so both sides see the same selections and ids. The
     * returned system receives the updater twice: once as its updater and once as its data cache.
     */
    public static DefaultHeatmapSystem createDefaultHeatmapSystem(SiteSurveyDomain siteSurveyDomain,
        ActiveMapSelection activeMapSelection, ProgressReportingWorker worker, 
        MeasurementSelection measurementSelection,
        ActiveProject activeProject,
        RequirementsService requirementsService, 
        ThreeDeeMode threeDeeMode,
        AdjustableGranularityPolicy granularityPolicy,
        ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModeSelection,
        WlanAdapterService wlanAdapterService,
        TaskService taskService,
        ExecutorService executor) {
        
        SignalPredictionModeSelection signalPredictionModeSelection = new SignalPredictionModeSelection();
        SignalHistorySelection signalHistorySelection = new SignalHistorySelection();
        IdManager<AccessPointMeasurement> measurementIdManager = new IdManager<AccessPointMeasurement>();
        IdManager<Radio> radioIdManager = new IdManager<Radio>();
        // The initialization mode is built before the error-vector publisher exists, because the
        // publisher needs the updater, the updater needs the state, and the state needs this mode.
        // The publisher is therefore given to the mode later, through setErrorVectorPublisher.
        VisualizationInitializationMode visualizationInitializationMode = new VisualizationInitializationMode(threeDeeMode);
        final VisualizationState visualizationState = new VisualizationState(
            siteSurveyDomain, 
            visualizationInitializationMode, 
            activeMapSelection, 
            measurementSelection,
            signalHistorySelection,
            requirementsService.getRequirementSelection(),
            granularityPolicy,
            extrapolationModeSelection);
        
        // The updater never sees the state's model service factory directly. It only sees the
        // WorkerModelServiceFactoryDecorator wrapper that decorate returns.
        ModelServiceFactory modelServiceFactory = 
            decorate(visualizationState.getModelServiceFactory());

        DefaultVisualizationUpdater updater = 
            new DefaultVisualizationUpdater(siteSurveyDomain, measurementSelection, 
                signalHistorySelection,
                modelServiceFactory, requirementsService, activeMapSelection,
                visualizationState.getPositioningSystemInitializationAdvisor(),
                measurementIdManager);
        
        ErrorVectorPublisher pub = new DefaultErrorVectorPublisher(updater, siteSurveyDomain.getSurveyRepository(),
            siteSurveyDomain.getMapRepository(), taskService, executor);
        
        visualizationInitializationMode.setErrorVectorPublisher(pub);
        
        // Every notification about a change in error-vector enablement marks the vectors as
        // visible in the state. The listener always passes true.
        pub.addErrorVectorsEnabledUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                visualizationState.errorVectorsVisible(true);
            }
        });
        
        // The heatmap worker wraps the progress-reporting worker together with the same updater
        // that computes the visualization.
        return new DefaultHeatmapSystem(siteSurveyDomain, activeMapSelection, 
            measurementSelection,
            updater, updater,
            signalHistorySelection,
            visualizationState,
            new DefaultHeatmapWorker(worker, updater),
            requirementsService, extrapolationModeSelection, 
            wlanAdapterService,
            pub,
            radioIdManager,
            granularityPolicy,
            measurementIdManager,
            activeProject,
            threeDeeMode,
            signalPredictionModeSelection);
    }

    /**
     * Used by getHeatmap for blocking requests. It keeps the result in a field instead of
     * publishing it. It starts as Heatmap.EMPTY, so a run that produces nothing, or only calls
     * publishEmpty, returns EMPTY to the caller.
     */
    private static final class SimpleVisualizationResultHandler implements VisualizationResultHandler {
        private final HeatmapType type;
        private Heatmap heatmap = Heatmap.EMPTY;
        
        private SimpleVisualizationResultHandler(HeatmapType type) {
            this.type = type;
        }
        
        @Override
        public void publish(LevelAreaList areas) {
            // Runs on whichever thread the worker calls it from, with no hop to the Swing thread.
            // getHeatmap reads the field only after awaitUntilDone returns.
            heatmap = type.createHeatmap(areas);
        }
        
        @Override
        public void publishEmpty() {
        }
        
        public Heatmap getHeatmap() {
            return heatmap;
        }
    }

    private final HeatmapTypeSelection typeSelection;
    private final HeatmapPublisher publisher;
    private final VisualizationUpdater updater;
    /**
     * Set to the same object as updater in the constructor. It is kept under this second name for
     * passing to updateLevels.
     */
    private final VisualizationUpdater visualizationLevels;
    /**
     * Starts true. prepareForReporting clears it and finishReporting sets it again. Only
     * doAutoRefresh checks it, so refresh and refreshUnconditionally ignore it.
     */
    private boolean autoRefreshEnabled = true;
    private final UpdateSupport refreshAbilityUpdateSupport = new UpdateSupport();
    private final VisualizationAbility visualizationAbility;
    private final ErrorVectorPublisher errorVectorPublisher;
    private final SignalHistorySelection signalHistorySelection;
    private final VisualizationProblemReporter visualizationProblemReporter;
    private final VisualizationState visualizationState;
    private final VisualizationDataCache cache;
    private final ActiveMapSelection activeMapSelection;
    private final ContourVisibilityModel contourVisibilityModel;
    private final HeatmapWorker heatmapWorker;
    private final VisualizationOptionsModel visualizationOptionsModel;
    private final PositioningRequirementsModel positioningRequirementsModel;
    private final UpdateSupport currentModeLimitsUpdateSupport = new UpdateSupport();
    private final WlanAdapterService wlanAdapterService;
    private final HeatmapLegendEntryHandler heatmapLegendComponentHandler;
    /**
     * Fans out to listeners added through addLevelUpdateListener. The adapters returned by
     * getLevelUpdateListener fire it.
     */
    private final UpdateSupport levelUpdateListener = new UpdateSupport();
    /**
     * Together with the next field, this holds what prepareForReporting saved so finishReporting
     * can restore it. Both are null until prepareForReporting has run once.
     */
    private Map mapSelectedBeforeReporting;
    private HeatmapType heatmapTypeBeforeReporting;
    private AnalysisModeSelection analysisModeSelection;
    private VisualizationModes visualizationModes;
    
    
    public DefaultHeatmapSystem(
        SiteSurveyDomain siteSurveyDomain,
        ActiveMapSelection activeMapSelection,
        MeasurementSelection measurementSelection,
        VisualizationUpdater updater,
        VisualizationDataCache cache,
        SignalHistorySelection signalHistorySelection,
        final VisualizationState visualizationState,
        HeatmapWorker heatmapWorker,
        RequirementsService requirementsService,
        ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModelSelection,
        WlanAdapterService wlanAdapterService,
        ErrorVectorPublisher errorVectorPublisher,
        IdManager<Radio> radioIdManager,
        AdjustableGranularityPolicy granularityPolicy,
        IdManager<AccessPointMeasurement> measurementIdManager,
        ActiveProject activeProject,
        ThreeDeeMode threeDeeMode,
        SignalPredictionModeSelection signalPredictionModeSelection) {
        
        this.activeMapSelection = activeMapSelection;
        this.cache = cache;
        this.signalHistorySelection = signalHistorySelection;
        this.visualizationState = visualizationState;
        this.wlanAdapterService = wlanAdapterService;
        // Read once here. Its quality value is pushed to the updater on every refresh that can
        // create a heatmap.
        this.positioningRequirementsModel = siteSurveyDomain.getPositioningRequirements();
        this.publisher = new HeatmapPublisher();
        this.updater = updater;
        this.visualizationLevels = updater;
        this.visualizationAbility = new VisualizationAbility(siteSurveyDomain, activeMapSelection);
        this.contourVisibilityModel = new ContourVisibilityModel();
        this.visualizationOptionsModel = new VisualizationOptionsModel(extrapolationModelSelection, wlanAdapterService, 
            new SiteSurveyDomainNoiseType(siteSurveyDomain, activeMapSelection));
        this.visualizationProblemReporter = new VisualizationProblemReporter();
        this.visualizationModes = new VisualizationModes();
        
        HeatmapTypeList heatmapTypeList =
            new HeatmapTypeList(updater, visualizationModes, visualizationOptionsModel,
                requirementsService, 
                siteSurveyDomain.getCompositeAccessPointRepository(),
                measurementSelection,
                radioIdManager,
                siteSurveyDomain.getSurveyRepository());
        
        AnalysisModelServiceFactory analysisModelServiceFactory = 
            new AnalysisModelServiceFactory(
                siteSurveyDomain,
                granularityPolicy,
                radioIdManager,
                measurementIdManager,
                activeProject,
                activeMapSelection,
                wlanAdapterService);
        PositioningAnalysisMode positioningAnalysisMode =
            new PositioningAnalysisMode(
                heatmapTypeList.getPositioningHeatmapTypeSelection(), 
                analysisModelServiceFactory,
                threeDeeMode,
                extrapolationModelSelection,
                wlanAdapterService.getWlanAdapterSelection());
        SiteSurveyAnalysisMode siteSurveyAnalysisMode =
            new SiteSurveyAnalysisMode(
                heatmapTypeList.getSiteSurveyHeatmapTypeSelection(), 
                analysisModelServiceFactory,
                signalPredictionModeSelection,
                threeDeeMode,
                extrapolationModelSelection,
                wlanAdapterService.getWlanAdapterSelection());

        // The positioning analysis mode is the initial mode when the RTLS feature is enabled;
        // otherwise the site survey mode is. The casts give both branches the common type
        // AnalysisMode.
        AnalysisMode initialMode = 
            FeatureManager.getInstance().getRtlsFeatureSelection().isRTLSEnabled()
                ? (AnalysisMode) positioningAnalysisMode 
                : (AnalysisMode) siteSurveyAnalysisMode;
        
        analysisModeSelection = new AnalysisModeSelection(
            positioningAnalysisMode, siteSurveyAnalysisMode, initialMode, visualizationModes);
        // The mode selection must reach the state before the type selection is taken from it and
        // the type listeners below are registered.
        visualizationState.setModeSelection(analysisModeSelection);
        
        List<HeatmapType> heatmapTypes = heatmapTypeList.getHeatmapTypes();
        // Removes the first type whose getType() is a PingPacketLossHeatmapType from the list that
        // the legend handler receives next.
        workAroundPingPacketLossHeatmapMultipleLevelsIssue(heatmapTypes);
        
        heatmapLegendComponentHandler = new HeatmapLegendEntryHandler(heatmapTypes, getLevelUpdateListener());
        
        this.heatmapWorker = heatmapWorker;
        // Each type gets its levels and a visualization initialized on the worker before any type
        // is selected, so the default type already has levels at its first refresh.
        for (HeatmapType type : heatmapTypeList.getHeatmapTypes()) {
            workAroundVisualizationInitializationProblem(type);
            heatmapWorker.initVisualization(type.getVisualizationTypeName());
        }
        // The heatmap type selection returned at this point is kept for the life of the system,
        // and every later read of the selected type goes through it.
        this.typeSelection = analysisModeSelection.getHeatmapTypeSelection(); 
        typeSelection.selectHeatmapType(heatmapTypeList.getDefaultHeatmapType());
        
        updater.initializeVisualizationProgessCallback(new VisualizationProgressListener());
        // Must follow the line above, because the command reads typeSelection when it runs.
        registerUpdateLevelsAfterModelServiceCreation_bugFix();
        
        this.errorVectorPublisher = errorVectorPublisher;
        this.errorVectorPublisher.setAnalysisModeSelection(analysisModeSelection);

        // Synchronizes the state with the current type selection and option changes, and keeps it
        // in sync from now on.
        informVisualizationStateAboutHeatmapTypeSelection(visualizationState);
        informVisualizationStateAboutVisualizationOptionsChange(visualizationState, visualizationOptionsModel);
        // A change in positioning-system initialization drops the cached visualization data, so
        // the next refresh recomputes instead of reusing it.
        visualizationState.addPosSysInitializationListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                LOGGER.debug("possys invalidated");
                invalidateCache();
            }
        });
        
        // Every visualization action reported by the state is turned into a refresh decision.
        visualizationState.addVisualizationActionListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                considerRefreshing();
            }
        });
    }
    
    /**
     * Iterates over a copy, so removing from heatmapTypes does not disturb the iteration. The
     * break means at most one matching type is removed.
     */
    private void workAroundPingPacketLossHeatmapMultipleLevelsIssue(List<HeatmapType> heatmapTypes) {
        // HACK Removes the Ping PL heatmap as a work-around for its multiple levels issue.
        for (HeatmapType each : new ArrayList<HeatmapType>(heatmapTypes)) {
            if (each.getType() instanceof PingPacketLossHeatmapType) {
                heatmapTypes.remove(each);
                break;
            }
        }
    }
    
    /**
     * The command reads the selected type when it runs, not when it is registered, so it always
     * updates the levels of the current selection. The work goes through a
     * SwingInvokeAndWaitExecutor.
     */
    private void registerUpdateLevelsAfterModelServiceCreation_bugFix() {
        updater.setPostModelServiceCreationCommand(new Runnable() {
            @Override
            public void run() {
                Runnable op = new Runnable() {
                    @Override
                    public void run() {
                        typeSelection.getSelectedObject().updateLevels(visualizationLevels);
                    }
                };
                new SwingInvokeAndWaitExecutor().execute(op);
            }
        });
    }
    
    // HACK - Workaround during initialization: the levels are updated
    // for every visualization type.
    private void workAroundVisualizationInitializationProblem(HeatmapType type) {
        // The levels come from the same updater object that the worker later uses.
        type.updateLevels(visualizationLevels);
    }

    /**
     * There are three outcomes. If the state wants an auto refresh, doAutoRefresh runs, and it
     * still checks autoRefreshEnabled. If only manual refresh is enabled, the shown heatmap and
     * error vectors are cleared so no stale result stays on screen until the user refreshes.
     * Otherwise nothing is published. In every case the listeners are told that refresh ability
     * may have changed.
     */
    public void considerRefreshing() {
        if (visualizationState.shouldAutoRefresh()) {
            LOGGER.debug("refresh logic: auto refresh starting");
            doAutoRefresh();
        } else if (visualizationState.isManualRefreshEnabled()) {
            LOGGER.debug("refresh logic: enabling manual refresh");
            publisher.publish(Heatmap.EMPTY);
            errorVectorPublisher.clear();
        }
        broadcastRefreshEnabledState();
    }

    private void informVisualizationStateAboutHeatmapTypeSelection(
        final VisualizationState visualizationState) {

        // The listener covers later changes. The direct call below sets the state's starting
        // value.
        typeSelection.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                visualizationState.heatmapTypeSelected(typeSelection.getSelectedObject());
            }
        });
        visualizationState.heatmapTypeSelected(typeSelection.getSelectedObject());
    }
    
    private void informVisualizationStateAboutVisualizationOptionsChange(
        final VisualizationState visualizationState,
        VisualizationOptionsModel visualizationOptionsModel) {
        
        visualizationOptionsModel.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                visualizationState.visualizationOptionsHaveChanged();
            }
        });
        // Option changes that also invalidate the positioning system go through a separate state
        // call from plain option changes.
        visualizationOptionsModel.addPosSysInvalidationListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                visualizationState.visualizationOptionsHaveChangedAndPosSysNeedsInvalidation();
            }
        });
    }

    /**
     * Protected, so a subclass can change how automatic refreshes are run.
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
    public void addRefreshAbilityUpdateListener(UpdateListener updateListener) {
        refreshAbilityUpdateSupport.addUpdateListener(updateListener);
    }

    @Override
    public VisualizationUpdater getVisualizationUpdater() {
        return this.updater;
    }
 
    @Override
    public void setAutomaticRefreshEnabled(boolean enabled) {
        autoRefreshEnabled = enabled;
    }
    

    /**
     * Skips the isRefreshEnabled check. selectVisualization and setNewLevels rely on this to force
     * a recomputation.
     */
    @Override
    public void refreshUnconditionally() {
        doRefresh();
    }
    
    @Override
    public void refresh() {
        // A refresh needs the selected type to be creatable and manual refresh to be enabled in
        // the state. If either is false the call does nothing.
        if (!isRefreshEnabled()) {
            return;
        }
        doRefresh();
    }

    /**
     * Uses the current type and map with a handler that publishes on the Swing thread.
     */
    private void doRefresh() {
        HeatmapType type = typeSelection.getSelectedObject();
        Map map = (Map) activeMapSelection.getSelectedObject();
        VisualizationResultHandler handler = new DefaultVisualizationResultHandler(type);
        doRefresh(type, map, handler);
    }


    /**
     * If the type cannot be created, only the error vectors are synchronized and an empty heatmap
     * is published, so no worker task starts. Otherwise levels, options, the quality filter and
     * error vectors are pushed to the updater before the task starts. Problems are cleared only
     * after a task has been started.
     */
    private void doRefresh(HeatmapType type, Map map, VisualizationResultHandler handler) {
        VisualizationMode mode = type.getActiveMode();

        if (!canCreate(type)) {
            type.synchErrorVectors(errorVectorPublisher);
            publishHeatmap(Heatmap.EMPTY);
        } else {
            type.updateLevels(visualizationLevels);
            type.updateVisualizationOptions(updater);
            updateQualityValue();
            type.synchErrorVectors(errorVectorPublisher);
            heatmapWorker.startVisualizationTask(
                handler, map, smoothEdgeFrom(mode), mode.getModeEnum(), type.getVisualizationTypeName());
            broadcastRefreshEnabledState();
            visualizationProblemReporter.clearProblems();
        }
    }

    /**
     * Results arrive from the worker thread. Each one is wrapped in runInEDTAndWait, so the
     * publisher and listeners run on the Swing thread while the worker thread waits.
     */
    private final class DefaultVisualizationResultHandler implements VisualizationResultHandler {
        private final HeatmapType heatmapType;
        
        public DefaultVisualizationResultHandler(HeatmapType heatmapType) {
            this.heatmapType = heatmapType;
        }
        
        @Override
        public void publish(final LevelAreaList levelAreaList) {
            Logger logger = VisualizationLogger.getLogger();
            if (logger.isDebugEnabled()) {
                logger.debug("Recieved visualization results from worker thread");
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Uses the type captured when the refresh started, not the current selection,
                    // so the heatmap matches the type that was computed.
                    publishHeatmap(heatmapType.createHeatmap(levelAreaList));
                }
            };
            runInEDTAndWait(runnable);
        }

        @Override
        public void publishEmpty() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Clears directly instead of calling publishHeatmap, so this path neither
                    // calls visualizationState.refreshed nor broadcasts refresh ability.
                    publisher.publish(Heatmap.EMPTY);
                    errorVectorPublisher.clear();
                }
            };
            runInEDTAndWait(runnable);
        }
    }
    
    @Override
    public void prepareForReporting() {
        setAutomaticRefreshEnabled(false);
        mapSelectedBeforeReporting = (Map)activeMapSelection.getSelectedObject();
        heatmapTypeBeforeReporting = typeSelection.getSelectedObject();
        cache.invalidateCachedData();
        
    }
    
    @Override
    public void finishReporting() {
        setAutomaticRefreshEnabled(true);
        visualizationState.mapSelected(mapSelectedBeforeReporting);
        visualizationState.heatmapTypeSelected(heatmapTypeBeforeReporting);
        cache.invalidateCachedData();
    }

    /**
     * Blocking. It tells the state about the type and map, runs doRefresh directly, and so
     * bypasses both the auto-refresh flag and the manual-refresh check. It then waits on the
     * worker and reports whether the result equals Heatmap.EMPTY.
     */
    @Override
    public Heatmap getHeatmap(HeatmapType type, Map map) {
    	SimpleVisualizationResultHandler resultHandler = new SimpleVisualizationResultHandler(type);
    	visualizationState.heatmapTypeSelected(type);
        visualizationState.mapSelected(map);
        doRefresh(type, map, resultHandler);
        heatmapWorker.awaitUntilDone();
        Heatmap heatmap = resultHandler.getHeatmap();
        visualizationState.refreshed(heatmap.equals(Heatmap.EMPTY));
    	return heatmap;
    }
    
    private void updateQualityValue() {
        // getQuality() must not return null, since its value is converted straight to a double.
        this.updater.setQualityFilterValue(this.positioningRequirementsModel.getQuality().doubleValue());
    }

    /**
     * For example, a SmoothVisualizationMode whose edge is 2.0 yields 2.0, and any other mode
     * yields the default 1.0.
     */
    private double smoothEdgeFrom(VisualizationMode mode) {
        double smoothEdge = 1.0;
        if (mode instanceof SmoothVisualizationMode) {
            SmoothVisualizationMode smoothMode = (SmoothVisualizationMode) mode;
            smoothEdge = smoothMode.getEdge();
        }
        return smoothEdge;
    }

    @Override
    public boolean isRefreshEnabled() {
        return canCreate(typeSelection.getSelectedObject())
                && visualizationState.isManualRefreshEnabled();
    }
    
    private void broadcastRefreshEnabledState() {
        refreshAbilityUpdateSupport.stateUpdated();
    }

    /**
     * The order is: publish the heatmap, update error vectors, mark the state refreshed, then
     * notify refresh-ability listeners so their view matches the published result.
     */
    private void publishHeatmap(Heatmap heatmap) {
        publisher.publish(heatmap);
        errorVectorPublisher.update();
        // An identity comparison, so only the Heatmap.EMPTY instance itself counts as empty here.
        visualizationState.refreshed(heatmap == Heatmap.EMPTY);
        broadcastRefreshEnabledState();
    }
    
    /**
     * A logger named after the runtime class, separate from the static visualization logger above.
     */
    protected Logger getLogger() {
        return Logger.getLogger(getClass());
    }

    private boolean canCreate(HeatmapType type) {
        return type.canCreate(visualizationAbility, visualizationProblemReporter);
    }

    @Override
    public ErrorVectorPublisher getErrorVectorPublisher() {
        return errorVectorPublisher;
    }

    @Override
    public SignalHistorySelection getSignalHistorySelection() {
        return signalHistorySelection;
    }
    
    public static ModelServiceFactory decorate(ModelServiceFactory factory) {
        return new WorkerModelServiceFactoryDecorator(factory);
    }

    @Override
    public VisualizationProblemReporter getVisualizationProblemReporter() {
        return visualizationProblemReporter;
    }

    @Override
    public void selectVisualization(String name, String mode) {
        // Uses a smooth edge length of 2 when the caller gives none.
        selectVisualization(name, mode, 2);
    }

    @Override
    public void selectVisualization(String visualizationName, String modeName, double smoothEdgeLength) {
        HeatmapType type = findHeatmapTypeByName(visualizationName);
        VisualizationMode mode = visualizationModes.findByName(modeName);
        if (type == null) {
            throw new IllegalArgumentException("No such type: " + visualizationName);
        }
        if (mode == null) {
            throw new IllegalArgumentException("No such mode: " + modeName);
        }
        type.setActiveMode(mode);
        
        // The edge length applies only to smooth modes and is ignored otherwise. The cast relies
        // on isSmooth() being true only for SmoothVisualizationMode instances.
        if (mode.isSmooth()) {
            SmoothVisualizationMode smoothMode = (SmoothVisualizationMode) mode;
            smoothMode.setEdge(smoothEdgeLength);
        }
        typeSelection.selectHeatmapType(type);
        // Dropped so the new type and mode are computed from fresh data instead of cached results.
        invalidateCache();
        refreshUnconditionally();
        heatmapWorker.awaitUntilDone();
    }

    private void invalidateCache() {
        cache.invalidateCachedData();
    }

    @Override
    public VisualizationState getVisualizationState() {
        return visualizationState;
    }

    @Override
    public void setCurrentModeLimits(Limits levelList, ColorRange colorRange) {
        HeatmapType currentType = typeSelection.getSelectedObject();
        Levels newLevels = currentType.getLevels().newLevelsWithNewLimits(levelList, colorRange);
        setNewLevels(currentType, newLevels);
    }

    @Override
    public void setCurrentLevels(Levels levels) {
        HeatmapType currentType = typeSelection.getSelectedObject();
        setNewLevels(currentType, levels);
    }
    
    /**
     * Sets the levels, notifies the limits listeners, then forces a refresh whether or not manual
     * refresh is enabled.
     */
    private void setNewLevels(HeatmapType heatmapType, Levels newLevels) {
        heatmapType.setLevels(newLevels);
        currentModeLimitsUpdateSupport.stateUpdated();
        refreshUnconditionally();
    }

    @Override
    public void ensurePositioningSystemIsReadyForAnalysis() {
        analysisModeSelection.select(analysisModeSelection.getPositioningAnalysisMode());
        visualizationState.analysisRequested();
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
    
    /**
     * Blocks the caller until the runnable has finished on the Swing event thread. The Swing
     * library throws an Error if this is called from that thread itself. An exception from the
     * runnable is rethrown wrapped in a RuntimeException. An interrupted wait returns without
     * throwing.
     */
    public static void runInEDTAndWait(Runnable runnable) {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ProjectComponentEntryHandler getLegendSettingsComponentHandler() {
        return heatmapLegendComponentHandler;
    }

    @Override
    public void addLevelUpdateListener(UpdateListener listener) {
        levelUpdateListener.addUpdateListener(listener);
    }
    
    @Override
    public UpdateListener getLevelUpdateListener() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                levelUpdateListener.stateUpdated();
            }
        };
    }

    @Override
    public AnalysisModeSelection getAnalysisModeSelection() {
        return analysisModeSelection;
    }

    @Override
    public VisualizationModes getVisualizationModes() {
        return visualizationModes;
    }

    @Override
    public HeatmapType findHeatmapTypeByName(String visualizationName) {
        AnalysisMode mode = (AnalysisMode)analysisModeSelection.getSelectedObject();
        HeatmapType result = mode.findHeatmapType(visualizationName);
        if (result == null) {
            throw new NullPointerException("Could not find heatmap " + visualizationName + " in mode " + mode.getClass().getSimpleName());
        }
        return result;
    }
}
