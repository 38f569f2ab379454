/*
 * Tracks whether the displayed heatmap image is stale and tells listeners when to redraw or
 * refresh. The constructor subscribes to map selection, measurement, interferer,
 * positioning-requirement, network-capacity and global-requirement changes. These mostly end in
 * invalidateCurrentImage, which marks the image old, raises a visualization-changed event through
 * a blockable runnable (deferred while an atomic operation runs), and notifies refresh-needed
 * listeners. Positioning-system readiness lives in PosSysInitializationState, whose invalidations
 * are forwarded to pos-sys listeners. Callers consult shouldAutoRefresh or isManualRefreshEnabled
 * and report a finished redraw through refreshed. setModeSelection must run before a model service
 * is created.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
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
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.util.BlockableRunnable;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperationListener;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.InterfererSource;
import com.sellenia.accesspoint.MeasurementSelection;

import org.apache.log4j.Logger;

public class VisualizationState implements VisualizationControl {

    private final static Logger LOGGER = Logger.getLogger(VisualizationState.class);
    private final PosSysInitializationState posSysInitializationState;
    private final AtomicOperationListener atomicVisualizationListener;
    private final UpdateSupport visualizationSupport = new UpdateSupport();
    private final UpdateSupport positioningSystemInvalidationSupport = new UpdateSupport();
    private final BlockableRunnable visualizationChangedRunnable;
    private final UpdateSupport visualizationRefreshNeededSupport = new UpdateSupport();
    /**
     * Set by every invalidation and cleared only by refreshed(false). The constructor's last step
     * invalidates, so a new instance starts out stale.
     */
    private boolean isVisualizationOld;

    /**
     * One-shot flags set by heatmapTypeSelected and mapSelected, and cleared by refreshed with
     * either argument; while set, they force auto-refresh.
     */
    private boolean newHeatmapTypeRequested;
    private boolean newMapSelected;
    /**
     * Taken from the selected type; an empty heatmap never offers manual refresh.
     */
    private boolean isEmptyHeatmap;
    private boolean alwaysAutoRefresh;
    /**
     * Null until the first heatmapTypeSelected call; while null, network-capacity changes always
     * invalidate the image.
     */
    private HeatmapType currentHeatmapType;

    /**
     * Assigned only through setModeSelection; the factory from getModelServiceFactory dereferences
     * it on each create call.
     */
    private ObjectSelection<AnalysisMode> analysisModeSelection;
    /**
     * The requirement whose criterion-updated event currently carries the listener, kept so that
     * listener can be detached again.
     */
    private Requirement currentGlobalRequirement;
    private final FireVisualizationChangedEventController fireVisualizationChangedEventController;

    public VisualizationState(SiteSurveyDomain domain,
            VisualizationInitializationMode visualizationSelection,
            MapCoordinateModel mapCoordinateModel,
            MeasurementSelection measurementSelection,
            InterfererSource interfererSource,
            RequirementSelection globalRequirementSelection,
            AdjustableGranularityPolicy adjustableGranularityPolicy,
            ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection,
            NetworkCapacityConfigurator networkCapacityConfigurator
    ) {
        this.posSysInitializationState = new PosSysInitializationState(domain,
                visualizationSelection,
                adjustableGranularityPolicy,
                extrapolationModeSelection);

        this.posSysInitializationState.addPosSysInvalidationListener(
                createPositioningSystemInvalidationListener());

        ActiveMapSelection activeMapSelection = mapCoordinateModel.getActiveMapSelection();

        activeMapSelection.addSelectionUpdateListener(
                createMapSelectionListener(activeMapSelection));

        measurementSelection.addUpdateListener(createMeasurementSelectionListener());

        interfererSource.addUpdateListener(createInterfererSelectionListener());


        domain.getPositioningRequirements().addUpdateListener(createQualityValueListener());

        networkCapacityConfigurator.addUpdateListener(
                (UpdateListener)() -> invalidateCurrentImageBecauseOfChangedNetworkCapacitySettings());

        this.atomicVisualizationListener =
                createAtomicVisualizationActionListener();
        this.visualizationChangedRunnable = createVisualizationChangedRunnable();
        this.fireVisualizationChangedEventController =
                new FireVisualizationChangedEventController(visualizationChangedRunnable);

        // The same listener instance is passed to the selection listener and to the initial
        // attachment, so removeUpdateListener on the old requirement finds it.
        UpdateListener globalRequirementlistener = createGlobalRequirementCriterionChangeListener();
        globalRequirementSelection.addSelectionUpdateListener(createGlobalRequirementSelectionChangeListener(
                globalRequirementSelection, globalRequirementlistener));

        // Attaches the listener to whichever requirement is active at startup, and invalidates the
        // image once.
        updateGlobalRequirementCriteriaListeners(globalRequirementSelection,globalRequirementlistener);

    }

    private UpdateListener createGlobalRequirementSelectionChangeListener(RequirementSelection globalRequirementSelection, UpdateListener globalRequirementCriteriaListener) {
        return () -> updateGlobalRequirementCriteriaListeners(globalRequirementSelection, globalRequirementCriteriaListener);
    }

    /**
     * Moves the criterion listener from the previous requirement to the newly active one, skipping
     * null and NullRequirement on both sides, then invalidates. For example, switching from
     * requirement A to B means edits to A's criteria no longer mark the image stale.
     */
    private void updateGlobalRequirementCriteriaListeners(RequirementSelection globalRequirementSelection,
            UpdateListener globalRequirementCriteriaListener) {

        if (currentGlobalRequirement != null && !(currentGlobalRequirement instanceof NullRequirement)) {
            currentGlobalRequirement.getCriterionUpdatedEvent()
                    .removeUpdateListener(globalRequirementCriteriaListener);
        }

        currentGlobalRequirement = globalRequirementSelection.getActiveRequirement();

        if(currentGlobalRequirement != null && !(currentGlobalRequirement instanceof NullRequirement)){
            currentGlobalRequirement.getCriterionUpdatedEvent().addUpdateListener(globalRequirementCriteriaListener);
        }
        invalidateCurrentImage();
    }

    private UpdateListener createGlobalRequirementCriterionChangeListener() {
        return () -> invalidateCurrentImage();
    }

    private BlockableRunnable createVisualizationChangedRunnable() {
        // Wrapped in a BlockableRunnable so setShouldBlockVisualizationUpdates can hold back
        // visualization listeners; the event controller runs it.
        return new BlockableRunnable(() -> {
            LOGGER.debug("visualization invalidation callback invoked");
            this.visualizationSupport.stateUpdated();
        });
    }

    private UpdateListener createQualityValueListener() {
        return ()-> invalidateCurrentImage();
    }

    private AtomicOperationListener createAtomicVisualizationActionListener() {
        return () ->fireVisualizationChanged();
    }

    public void addVisualizationActionListener(UpdateListener listener) {
        this.visualizationSupport.addUpdateListener(listener);
    }

    /**
     * Offered only for a non-empty heatmap whose image is stale and that will not refresh on its
     * own. Example: a stale image with alwaysAutoRefresh off, no new type or map, and a
     * positioning system that is not ready gives true.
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
     * A valid image never auto-refreshes; otherwise the always flag, a pending type or map change,
     * or a ready positioning system each trigger it.
     */
    public boolean shouldAutoRefresh() {
        if(isCurrentImageValid()) return false;
        if (alwaysAutoRefresh) return true;
        return newHeatmapTypeRequested ||
                newMapSelected ||
                this.posSysInitializationState.isReady();
    }

    public void refreshed(boolean keepDetailInfo) {
        // With keepDetailInfo true, only the one-shot flags are cleared and the image stays marked
        // old.
        if (keepDetailInfo) {
            resetRequestDetailInfo();
        } else {
            LOGGER.debug("visualization marked as refreshed");
            isVisualizationOld = false;
            resetRequestDetailInfo();
        }
    }

    public void addPosSysInitializationListener(UpdateListener updateListener) {
        this.positioningSystemInvalidationSupport.addUpdateListener(updateListener);
    }

    public void heatmapTypeSelected(HeatmapType type) {
        LOGGER.debug("heatmap type " + type +" selected");
        // Set before the operation sequence starts, so it holds even if a later step throws.
        this.isEmptyHeatmap = type.isEmpty();
        try {
            fireVisualizationChangedEventController.startOperationSequence();
            this.newHeatmapTypeRequested = true;
            this.posSysInitializationState.heatmapTypeSelected(type);
            currentHeatmapType = type;
            invalidateCurrentImage();
        } finally {
            fireVisualizationChangedEventController.endOperationSequenceAndUpdateIfNeeded();
        }
    }

    public void analysisRequested() {
        requireFullPosSysForNonVisualPurpose();
    }

    private void requireFullPosSysForNonVisualPurpose() {

        // Pos-sys listeners are notified only when the state reports, by returning true, that the
        // request changed something.
        if(this.posSysInitializationState.analysisRequested()) {
            this.positioningSystemInvalidationSupport.stateUpdated();
        }
    }

    public ModelServiceFactory getModelServiceFactory() {
        // Each create call first marks a model service as created in the positioning state, then
        // builds it from the currently selected analysis mode.
        return () -> {
            this.posSysInitializationState.markModelServiceAsCreated();
            return analysisModeSelection.getSelectedObject().createModelService();
        };
    }

    public PositioningSystemInitializationAdvisor getPositioningSystemInitializationAdvisor() {
        return this.posSysInitializationState.getPositioningSystemInitializationAdvisor();
    }

    public void visualizationOptionsHaveChanged() {
        invalidateCurrentImage();
    }

    /**
     * Does not mark the image stale directly; that happens only if the positioning state notifies
     * the invalidation listener registered in the constructor.
     */
    public void visualizationOptionsHaveChangedAndPosSysNeedsInvalidation() {
        posSysInitializationState.invalidate();
    }

    public void mapSelected(Map map) {
        // A null map fails on getName here, before any flag or state changes.
        LOGGER.debug("map " + map.getName() + " selected");
        newMapSelected = true;
        try {
            fireVisualizationChangedEventController.startOperationSequence();
            posSysInitializationState.mapSelected(map);
            invalidateCurrentImage();
        } finally {
            fireVisualizationChangedEventController.endOperationSequenceAndUpdateIfNeeded();
        }
    }

    private void resetRequestDetailInfo() {
        newHeatmapTypeRequested = false;
        newMapSelected = false;
    }

    private void measurementSelectionChanged() {
        LOGGER.debug("measurement selection changed");
        invalidateCurrentImage();
    }

    private void interfererSelectionChanged() {
        // Interferer changes matter only while an interferer heatmap is shown; other types ignore
        // them.
        if (currentHeatmapType instanceof InterfererHeatmapType) {
            invalidateCurrentImage();
        }
    }


    /**
     * Inside an active atomic operation that is not yet completing, the event is registered to run
     * when that operation ends; otherwise it fires immediately.
     */
    private void invokeVisualizationListenerAtomically() {
        AtomicOperation atomicOperation = AtomicOperation.current();
        if (atomicOperation.isActive() &&
                !atomicOperation.isCompleting()) {
            atomicOperation.registerListener(atomicVisualizationListener);
        } else {
            fireVisualizationChanged();
        }
    }

    @Override
    public void fireVisualizationChanged() {
        fireVisualizationChangedEventController.fireVisualizationChanged();
    }

    private void firePosSysInitialized() {
        LOGGER.debug("positioning system invalidation callback invoked");
        this.positioningSystemInvalidationSupport.stateUpdated();
    }

    /**
     * The flag is set first so that listeners see a stale image. The visualization-changed event
     * then goes out, possibly deferred, and refresh-needed listeners are notified right away.
     */
    private void invalidateCurrentImage(){
        isVisualizationOld = true;
        invokeVisualizationListenerAtomically();
        this.visualizationRefreshNeededSupport.stateUpdated();
    }

    private boolean isCurrentImageValid() {
        return !isVisualizationOld;
    }

    /**
     * Notifies pos-sys listeners before invalidating the image, so both groups learn of the
     * change.
     */
    private UpdateListener createPositioningSystemInvalidationListener() {
        return () -> {
            firePosSysInitialized();
            invalidateCurrentImage();
        };
    }

    private UpdateListener createMapSelectionListener(ActiveMapSelection activeMapSelection) {
        return () -> mapSelected(activeMapSelection.getSelectedObject());
    }

    private UpdateListener createMeasurementSelectionListener() {
        return () -> measurementSelectionChanged();
    }

    private UpdateListener createInterfererSelectionListener() {
        return () -> interfererSelectionChanged();
    }

    private void invalidateCurrentImageBecauseOfChangedNetworkCapacitySettings() {
        if(networkCapacitySettingChangeShouldInvalidateImage()) {
            invalidateCurrentImage();
        }
    }

    private boolean networkCapacitySettingChangeShouldInvalidateImage() {
        // A null heatmap type counts as dependent on network-capacity settings, so the change
        // invalidates.
        return currentHeatmapType == null ||
                currentHeatmapType.isAnnotatedAs(NetworkCapacitySettingDependent.class);
    }

    public void setAlwaysAutoRefresh(boolean alwaysAutoRefresh) {
        this.alwaysAutoRefresh = alwaysAutoRefresh;
        // Fires a change so listeners re-query shouldAutoRefresh under the new setting.
        fireVisualizationChanged();
    }

    @Override
    public void setShouldBlockVisualizationUpdates(boolean block) {
        if(block) {
            visualizationChangedRunnable.block();
        } else {
            visualizationChangedRunnable.unblock();
        }
    }

    @Override
    public void setShouldBlockVisualizationUpdatesForNoChanges(boolean block) {
        if(block) {
            visualizationChangedRunnable.block();
        } else {
            // Here block is always false, so isDataChanged receives false just before the runnable
            // is unblocked.
            visualizationChangedRunnable.isDataChanged(block);
            visualizationChangedRunnable.unblock();
        }

    }

    public void smoothVisualizationModeEdgeUpdated() {
        invalidateCurrentImage();
    }


    public void setModeSelection(ObjectSelection<AnalysisMode> analysisModeSelection) {
        this.analysisModeSelection = analysisModeSelection;
    }

    public FireVisualizationChangedEventController getVisualizationUpdateEventController() {
        return this.fireVisualizationChangedEventController;
    }


    public void invalidateCurrentImageBecauseOfChangedLevels() {
        invalidateCurrentImage();
    }

    public void addRefreshNeededListener(UpdateListener updateListener) {
        visualizationRefreshNeededSupport.addUpdateListener(updateListener);
    }
}
