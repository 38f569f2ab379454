/*
 * Tracks whether the displayed heatmap image is stale and turns changes from many sources into
 * refresh requests. The constructor subscribes to map, measurement, interferer, capacity-setting,
 * requirement and data-model updates. Each of these paths ends in invalidateCurrentImage, which
 * marks the image old, fires a visualization-changed event (deferred into a running atomic
 * operation when one is active) and notifies refresh-needed listeners. That event goes through the
 * FireVisualizationChangedEventController to a blockable runnable that asks the HeatmapSystem to
 * consider refreshing. The heatmap system, analysis mode selection and options controller are
 * injected later by setters; the heatmap system and options controller are null-checked where
 * used.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.heatmap.annotation.NetworkCapacitySettingDependent;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
import com.sellenia.sitesurvey.heatmap.modelservice.ModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterfererHeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.NullRequirement;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.heatmap.VisualizationOptionsController;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.util.BlockableRunnable;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.InterfererSelection;
import com.sellenia.support.MeasurementSelection;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperationListener;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualizationState implements VisualizationControl {

    private static final Logger LOGGER = LoggerFactory.getLogger(VisualizationState.class);

    /**
     * Built first so its invalidation listener can be attached; it receives the heatmap type and
     * map selections and is exposed through its getter.
     */
    final VisualizationDataModelInitializationState dataModelInitializationState;

    private final AtomicOperationListener atomicVisualizationListener;

    private final BlockableRunnable visualizationChangedRunnable;

    private final UpdateSupport visualizationRefreshNeededSupport = new UpdateSupport();

    /**
     * False until the first invalidation, so the image counts as valid at start;
     * invalidateCurrentImage sets it and only refreshed clears it.
     */
    private boolean isVisualizationOld;

    /**
     * Taken from the selected heatmap type; while true, isManualRefreshEnabled returns false
     * whatever the image state.
     */
    private boolean isEmptyHeatmap;

    /**
     * Defaults to true, so a stale image is auto-refreshed instead of enabling manual refresh
     * until setAlwaysAutoRefresh(false) is called.
     */
    private boolean alwaysAutoRefresh = true;

    private HeatmapType currentHeatmapType;

    private HeatmapSystem heatmapSystem;

    ObjectSelection<AnalysisMode> analysisModeSelection;

    /**
     * Remembers which requirement holds the criterion listener so it can be detached when the
     * active requirement changes.
     */
    private Requirement currentGlobalRequirement;

    private VisualizationOptionsController visualizationOptionsController = null;

    private final FireVisualizationChangedEventController fireVisualizationChangedEventController;

    public VisualizationState(SiteSurveyDomain siteSurveyDomain,
            VisualizationInitializationMode initializationMode, MapCoordinateModel mapCoordinateModel,
            MeasurementSelection measurementSelection, UpdateSupport dataModelUpdateSupport,
            InterfererSelection interfererSelection, RequirementSelection requirementSelection,
            AdjustableGranularityPolicy granularityPolicy,
            ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection,
            CapacitySettingsManager capacitySettingsManager) {
        dataModelInitializationState = new VisualizationDataModelInitializationState(siteSurveyDomain,
                initializationMode, granularityPolicy, extrapolationModeSelection);
        // Data-model invalidation clears the heatmap cache before marking the image old; a
        // separate instance of the same listener is attached to dataModelUpdateSupport below.
        dataModelInitializationState.addDataModelInvalidationListener(createDataModelInvalidationListener());

        ActiveMapSelection activeMapSelection = mapCoordinateModel.getActiveMapSelection();
        activeMapSelection.addSelectionUpdateListener(createMapSelectionListener(activeMapSelection));
        measurementSelection.addUpdateListener(createMeasurementSelectionListener());
        dataModelUpdateSupport.addUpdateListener(createDataModelInvalidationListener());
        interfererSelection.addUpdateListener(createInterfererSelectionListener());
        capacitySettingsManager.addUpdateListener(
                (UpdateListener) this::invalidateCurrentImageBecauseOfChangedNetworkCapacitySettings);
        atomicVisualizationListener = createAtomicVisualizationActionListener();
        visualizationChangedRunnable = createVisualizationChangedRunnable();
        // The controller wraps the runnable, so the runnable has to exist before this line.
        fireVisualizationChangedEventController = new FireVisualizationChangedEventController(
                visualizationChangedRunnable);
        // One listener instance is kept so that removeUpdateListener in
        // updateGlobalRequirementCriteriaListeners can find the one it added earlier.
        UpdateListener listener = this::syncRequirementSlidersAndInvalidateCurrentImage;
        requirementSelection.addSelectionUpdateListener(
                () -> updateGlobalRequirementCriteriaListeners(requirementSelection, listener));
        // Attaches to the requirement active at construction; with no previous requirement,
        // nothing is removed.
        updateGlobalRequirementCriteriaListeners(requirementSelection, listener);
    }

    /**
     * Moves the criterion listener from the old active requirement to the new one, skipping null
     * and NullRequirement, then always syncs sliders and invalidates the image. Reselecting the
     * same requirement removes and re-adds the listener, so it is never registered twice.
     */
    private void updateGlobalRequirementCriteriaListeners(RequirementSelection requirementSelection,
            UpdateListener listener) {
        // remove listener from previous active requirement
        if (currentGlobalRequirement != null && !(currentGlobalRequirement instanceof NullRequirement)) {
            currentGlobalRequirement.getCriterionUpdatedEvent().removeUpdateListener(listener);
        }
        currentGlobalRequirement = requirementSelection.getActiveRequirement();
        if (currentGlobalRequirement != null && !(currentGlobalRequirement instanceof NullRequirement)) {
            currentGlobalRequirement.getCriterionUpdatedEvent().addUpdateListener(listener);
        }
        // fine to hava a null requirement: just do not use it
        syncRequirementSlidersAndInvalidateCurrentImage();
    }

    public void setupVisualizationOptionsController(
            VisualizationOptionsController visualizationOptionsController) {
        this.visualizationOptionsController = visualizationOptionsController;
    }

    private BlockableRunnable createVisualizationChangedRunnable() {
        // The heatmap system is read when the runnable runs, not when it is built, so
        // setHeatmapSystem may come later; runs before that only log.
        return new BlockableRunnable(() -> {
            if (heatmapSystem != null) {
                heatmapSystem.considerRefreshing();
            } else {
                LOGGER.debug("HeatmapSystem was not set: heatmap refresh won't be triggered.");
            }
        });
    }

    private AtomicOperationListener createAtomicVisualizationActionListener() {
        return () -> fireVisualizationChanged();
    }

    /**
     * Manual refresh is offered only for a non-empty heatmap whose image is stale while
     * auto-refresh is off. Example: a stale image with alwaysAutoRefresh true makes
     * shouldAutoRefresh return true, so this returns false.
     */
    public boolean isManualRefreshEnabled() {
        if (isEmptyHeatmap) {
            return false;
        }
        if (isCurrentImageValid()) {
            return false;
        }
        return !shouldAutoRefresh();
    }

    /**
     * A valid image never needs refreshing; a stale one auto-refreshes exactly when
     * alwaysAutoRefresh is set.
     */
    public boolean shouldAutoRefresh() {
        if (isCurrentImageValid()) {
            return false;
        }
        return alwaysAutoRefresh;
    }

    public void refreshed() {
        LOGGER.debug("visualization marked as refreshed");
        // Only clears the stale flag; no listener is notified here.
        isVisualizationOld = false;
    }

    public void heatmapTypeSelected(HeatmapType currentHeatmapType) {
        LOGGER.debug("heatmap type " + currentHeatmapType + " selected");
        // The type must not be null, since isEmpty is called on it before anything else.
        isEmptyHeatmap = currentHeatmapType.isEmpty();
        try {
            // The finally block ends the sequence even when the data-model call throws, so a
            // started sequence is never left open.
            fireVisualizationChangedEventController
                    .startOperationSequence();
            dataModelInitializationState.heatmapTypeSelected(currentHeatmapType);
            // Stored only after the data-model state has accepted the type;
            // interfererSelectionChanged and the capacity check read this field.
            this.currentHeatmapType = currentHeatmapType;
            syncRequirementSlidersAndInvalidateCurrentImage();
        } finally {
            fireVisualizationChangedEventController.endOperationSequenceAndUpdateIfNeeded();
        }
    }

    public ModelServiceFactory getModelServiceFactory() {
        // The factory reads analysisModeSelection on each call, so setModeSelection must run
        // before create or updateModelService is used, or a NullPointerException follows.
        return new ModelServiceFactory() {

            @Override
            public ModelService create() {
                // Marks the data-model state as having a model service before the selected
                // analysis mode builds it.
                dataModelInitializationState.markModelServiceAsCreated();
                return analysisModeSelection.getSelectedObject().createModelService();
            }

            @Override
            public void updateModelService(ModelService modelService,
                    VisualizationDataModelInitializationMode dataModelInitializationMode) {
                analysisModeSelection.getSelectedObject().updateModelService(modelService,
                        dataModelInitializationMode);
            }
        };
    }

    public VisualizationDataModelInitializationState getVisualizationDataModelInitializationState() {
        return dataModelInitializationState;
    }

    public void visualizationOptionsHaveChanged() {
        invalidateCurrentImage();
    }

    /**
     * Only invalidates the data-model state; unlike visualizationOptionsHaveChanged, it does not
     * mark the image old itself.
     */
    public void visualizationOptionsHaveChangedAndDataModelNeedsInvalidation() {
        dataModelInitializationState.invalidate();
    }

    public void mapSelected(Map map) {
        // The map must not be null because its name is logged first; the start and end bracketing
        // matches heatmapTypeSelected.
        LOGGER.debug("map " + map.getName() + " selected");
        try {
            fireVisualizationChangedEventController
                    .startOperationSequence();
            dataModelInitializationState.mapSelected(map);
            invalidateCurrentImage();
        } finally {
            fireVisualizationChangedEventController.endOperationSequenceAndUpdateIfNeeded();
        }
    }

    private void measurementSelectionChanged() {
        LOGGER.debug("measurement selection changed");
        invalidateCurrentImage();
    }

    private void interfererSelectionChanged() {
        // Interferer changes matter only for interferer heatmaps; before any type is selected the
        // check is false and the change is ignored.
        if (currentHeatmapType instanceof InterfererHeatmapType) {
            invalidateCurrentImage();
        }
    }

    private void invokeVisualizationListenerAtomically() {
        // Inside an active atomic operation that is not yet completing, the change event is
        // deferred by registering a listener on it; otherwise, including during completion, it
        // fires at once.
        AtomicOperation operation = AtomicOperation.current();
        if (operation.isActive() && !operation.isCompleting()) {
            operation.registerListener(atomicVisualizationListener);
        } else {
            fireVisualizationChanged();
        }
    }

    @Override
    public void fireVisualizationChanged() {
        fireVisualizationChangedEventController.fireVisualizationChanged();
    }

    private void syncRequirementSlidersAndInvalidateCurrentImage() {
        if (visualizationOptionsController != null) {
            visualizationOptionsController.updateRequirementSliderOptions();
        }
        invalidateCurrentImage();
    }

    private void invalidateCurrentImage() {
        // The flag is set before any notification, so listeners that call shouldAutoRefresh or
        // isManualRefreshEnabled already see a stale image.
        isVisualizationOld = true;
        invokeVisualizationListenerAtomically();
        visualizationRefreshNeededSupport.stateUpdated();
    }

    private boolean isCurrentImageValid() {
        return !isVisualizationOld;
    }

    private UpdateListener createDataModelInvalidationListener() {
        return () -> {
            // The cache is cleared first, so it is already invalidated when the image is marked
            // old and refresh-needed listeners are told.
            if (heatmapSystem != null) {
                heatmapSystem.invalidateCache();
            } else {
                LOGGER.debug("HeatmapSystem was not set: invalidateCache won't be triggered.");
            }
            invalidateCurrentImage();
        };
    }

    private UpdateListener createMapSelectionListener(ActiveMapSelection activeMapSelection) {
        // The selected map is read when the event arrives, not captured at registration.
        return () -> mapSelected(activeMapSelection.getSelectedObject());
    }

    private UpdateListener createMeasurementSelectionListener() {
        return () -> measurementSelectionChanged();
    }

    private UpdateListener createInterfererSelectionListener() {
        return () -> interfererSelectionChanged();
    }
    
    private void  invalidateCurrentImageBecauseOfChangedNetworkCapacitySettings() {
        if (networkCapacitySettingChangeShouldInvalidateImage()) {
            invalidateCurrentImage();
        }
    }

    private boolean networkCapacitySettingChangeShouldInvalidateImage() {
        // With no type selected yet, any capacity change invalidates; otherwise only types
        // annotated NetworkCapacitySettingDependent do.
        if (currentHeatmapType == null) {
            return true;
        }
        return currentHeatmapType.isAnnotatedAs(NetworkCapacitySettingDependent.class);
    }

    public void setAlwaysAutoRefresh(boolean alwaysAutoRefresh) {
        this.alwaysAutoRefresh = alwaysAutoRefresh;
        // Only fires a change event; the stale flag is left as it is.
        fireVisualizationChanged();
    }

    @Override
    public void setShouldBlockVisualizationUpdates(boolean shouldBlock) {
        if (shouldBlock) {
            visualizationChangedRunnable.block();
        } else {
            visualizationChangedRunnable.unblock();
        }

    }

    @Override
    public void setShouldBlockVisualizationUpdatesForNoChanges(boolean shouldBlock) {
        if (shouldBlock) {
            visualizationChangedRunnable.block();
        } else {
            // In this branch shouldBlock is false, so isDataChanged always receives false before
            // the runnable is unblocked.
            visualizationChangedRunnable.isDataChanged(shouldBlock);
            visualizationChangedRunnable.unblock();
        }

    }

    public void smoothVisualizationModeEdgeUpdated() {
        invalidateCurrentImage();
    }

    public void setModeSelection(ObjectSelection<AnalysisMode> modeSelection) {
        this.analysisModeSelection = modeSelection;
    }

    public FireVisualizationChangedEventController getVisualizationUpdateEventController() {
        return fireVisualizationChangedEventController;
    }

    /**
     * Level changes also resync the requirement sliders before invalidating, as a requirement
     * change does.
     */
    public void invalidateCurrentImageBecauseOfChangedLevels() {
        syncRequirementSlidersAndInvalidateCurrentImage();
    }

    public void addRefreshNeededListener(UpdateListener updateListener) {
        visualizationRefreshNeededSupport.addUpdateListener(updateListener);
    }

    public HeatmapSystem getHeatmapSystem() {
        return heatmapSystem;
    }

    public void setHeatmapSystem(HeatmapSystem heatmapSystem) {
        // Sets the field without firing any event; earlier runs of the changed runnable and
        // earlier data-model invalidations only logged.
        this.heatmapSystem = heatmapSystem;
    }

}
