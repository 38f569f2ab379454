/*
 * Tracks whether the positioning system and its model service still fit the selected heatmap type,
 * map and building, and tells registered listeners through UpdateSupport whenever they must be
 * rebuilt. The constructor subscribes to many domain repositories, the rail model, the
 * initialization mode, the granularity policy and the extrapolation selection, and nearly every
 * change there resets the state through markPosSysAsInvalidated. Callers report selections through
 * heatmapTypeSelected and mapSelected, then report results through markModelServiceAsCreated and
 * the advisor's markPositioningSystemAsInitialized. isReady compares those recorded results with
 * the PositioningSystemRequirement annotation on the selected type's class, and analysisRequested
 * forces a full, slow rebuild.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.NullBuilding;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;

import java.util.List;

import org.apache.log4j.Logger;

public class PosSysInitializationState {
    private static final Logger LOGGER = Logger.getLogger(PosSysInitializationState.class);

    private final VisualizationInitializationMode visualizationInitializationMode;
    private final SiteSurveyDomain domain;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection;
    private final UpdateSupport updateSupport;

    /**
     * Which kind of model service was last built: NONE after a reset, PER_MAP when it was built
     * filtered to one map, FULL otherwise. Only markModelServiceAsCreated sets it to a value other
     * than NONE.
     */
    private ModelServiceType usedModelServiceType = ModelServiceType.NONE;
    /**
     * Stays null until the first heatmapTypeSelected call; isReady treats null as ready, while the
     * fast-mode and filtering checks read it and so expect a type to have been selected.
     */
    private HeatmapType lastSelectedType;
    /**
     * True only after the positioning model was initialized without fast mode; a type whose
     * annotation forbids fast init needs this to be ready.
     */
    private boolean slowInitializationPerformed = false;

    /**
     * Set by analysisRequested when the state is not already a full, slowly initialized one; while
     * it is set, fast mode and map filtering are refused, and markPosSysAsInitialized clears it.
     */
    private boolean fullPosSysRequested;
    /**
     * Starts as NullBuilding.INSTANCE, so any map whose building differs from it counts as a
     * building change and invalidates.
     */
    private Building currentBuilding = NullBuilding.INSTANCE;
    private Map lastSelectedMap = NullMap.INSTANCE;
    /**
     * View mode of the previously selected type, starting at NORMAL; used to detect switches
     * between modes that do and don't depend on test survey data.
     */
    private VisualizationViewAsType previousViewAsType = VisualizationViewAsType.NORMAL;

    public PosSysInitializationState(SiteSurveyDomain domain,
                                     VisualizationInitializationMode visualizationInitializationMode,
                                     AdjustableGranularityPolicy granularityPolicy,
                                     ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection) {
        this.domain = domain;
        this.visualizationInitializationMode = visualizationInitializationMode;
        this.granularityPolicy = granularityPolicy;
        this.extrapolationModeSelection = extrapolationModeSelection;
        this.updateSupport = new UpdateSupport();

        initalizeListeners();
    }

    /**
     * Ready means the recorded model service and positioning model satisfy the last selected type;
     * before any selection it reports true.
     */
    public boolean isReady() {
        if (lastSelectedType == null) {
            return true;
        } else {
            return isReadyForType(lastSelectedType);
        }
    }

    private boolean isReadyForType(HeatmapType newHeatmapType) {
        boolean isModelServiceReady = false;
        boolean isPositioningModelReady = false;

        // A PER_MAP type accepts either a per-map or a full service, while every other type,
        // including one without the annotation, needs FULL. Example: usedModelServiceType PER_MAP
        // with a type annotated FULL gives false.
        if (isFilteredPerMap(newHeatmapType)) {
            isModelServiceReady = usedModelServiceType != ModelServiceType.NONE;
        } else {
            isModelServiceReady = usedModelServiceType == ModelServiceType.FULL;
        }

        // A type that allows fast init is ready however the model was initialized; any other type
        // needs a completed slow initialization.
        if (canBeInitializedWithFastMode(newHeatmapType)) {
            isPositioningModelReady = true;
        } else {
            isPositioningModelReady = slowInitializationPerformed;
        }

        return isModelServiceReady && isPositioningModelReady;
    }

    /**
     * Records the type and invalidates if the current state can't serve it. A second, independent
     * check may invalidate again, so listeners can be notified twice. newHeatmapType must not be
     * null, since its view mode is read.
     */
    public void heatmapTypeSelected(HeatmapType newHeatmapType) {
        lastSelectedType = newHeatmapType;

        if (!isReadyForType(newHeatmapType)) {
            markPosSysAsInvalidated();
        }

        VisualizationViewAsType viewAsType = newHeatmapType.getViewAsType();
        // Switching between a view that depends on test survey data and one that doesn't
        // invalidates even when the type itself is ready.
        if (!isReadyForViewAsType(viewAsType)) {
            markPosSysAsInvalidated();
        }
        // Updated after the check so the next selection is compared with this one.
        previousViewAsType = viewAsType;
    }

    private boolean isReadyForViewAsType(VisualizationViewAsType viewAsType) {
        if (viewAsType.equals(previousViewAsType)) {
            return true;
        }

        if (previousViewAsType.isDependsOnTestSurveyData() != viewAsType.isDependsOnTestSurveyData()) {
            return false;
        }

        return true;
    }

    /**
     * Central reset: clears the service kind and the slow-init flag, then notifies every listener
     * added through addPosSysInvalidationListener. It leaves fullPosSysRequested unchanged, and
     * invalidate is its public entry point.
     */
    void markPosSysAsInvalidated() {
        usedModelServiceType = ModelServiceType.NONE;
        slowInitializationPerformed = false;
        updateSupport.stateUpdated();
    }

    private boolean isFilterable(HeatmapType newHeatmapType) {
        return isFilteredPerMap(newHeatmapType);
    }

    /**
     * Reads the annotation on the runtime class of newHeatmapType.getType(); a missing annotation
     * means the type is not filtered per map.
     */
    private boolean isFilteredPerMap(HeatmapType newHeatmapType) {
        PositioningSystemRequirement posSysAnnotation = getPositioningSystemAnnotation(newHeatmapType);
        if (posSysAnnotation == null) {
            return false;
        }
        return posSysAnnotation.modelServiceType() == ModelServiceType.PER_MAP;
    }

    private PositioningSystemRequirement getPositioningSystemAnnotation(HeatmapType newHeatmapType) {
        return newHeatmapType.getType().getClass().getAnnotation(PositioningSystemRequirement.class);
    }

    /**
     * A missing annotation means fast initialization is not allowed for that type.
     */
    private boolean canBeInitializedWithFastMode(HeatmapType newHeatmapType) {
        PositioningSystemRequirement posSysAnnotation = getPositioningSystemAnnotation(newHeatmapType);
        if (posSysAnnotation == null) {
            return false;
        }

        return posSysAnnotation.fastInitAllowed();
    }

    /**
     * Fast initialization can be used when it is allowed, no full positioning
     * system was requested and last requested heatmap type permits it.
     */
    public boolean canBeInitializedWithFastMode() {
        if (!visualizationInitializationMode.isFastInitAllowed()) {
            return false;
        }

        if (fullPosSysRequested) {
            return false;
        }

        // Reads lastSelectedType, so it expects heatmapTypeSelected to have been called first.
        return canBeInitializedWithFastMode(lastSelectedType);
    }

    /**
     * Model service can be filtered when it is allowed to filter and
     * last requested heatmap type can benefit from partial creation of it.
     */
    public boolean canBeInitializedWithFilteredModelService() {
        if (!visualizationInitializationMode.isMapFilteringAllowed()) {
            return false;
        }

        if (fullPosSysRequested) {
            return false;
        }

        // isFilterable is true only for PER_MAP annotations, which markModelServiceAsCreated
        // relies on when it copies the annotation's service type.
        return isFilterable(lastSelectedType);
    }

    /**
     * Selecting the same map again does nothing, so repeated notices for one map don't reset the
     * state.
     */
    public void mapSelected(Map activeMap) {
        if (activeMap.equals(lastSelectedMap)) {
            return;
        }
        lastSelectedMap = activeMap;

        // A per-map service belongs to the old map and must be rebuilt; with NONE nothing is lost,
        // but listeners are still notified. A FULL service survives a move between maps of one
        // building.
        if (usedModelServiceType == ModelServiceType.NONE || isModelServiceCreatedPerMap()) {
            markPosSysAsInvalidated();
        }

        // A building change invalidates even a FULL service. Example: FULL state, moving from a
        // map in building A to one in building B resets usedModelServiceType to NONE.
        Building buildingForRequestedMap = domain.getBuildingRepository().buildingForMap(activeMap);
        if (!buildingForRequestedMap.equals(currentBuilding)) {
            currentBuilding = buildingForRequestedMap;
            markPosSysAsInvalidated();
        }
    }

    public void addPosSysInvalidationListener(UpdateListener invalidationListener) {
        updateSupport.addUpdateListener(invalidationListener);
    }

    private boolean isModelServiceCreatedPerMap() {
        return usedModelServiceType == ModelServiceType.PER_MAP;
    }

    /**
     * Each helper below subscribes to one source, except the capacity-requirements helper, which
     * subscribes to three repositories; every subscription ends in markPosSysAsInvalidated.
     */
    private void initalizeListeners() {
        enableDataInvalidationWhenSurveysChange();
        enableDataInvalidationWhenMapsChange();
        enableDataInvalidationWhenRailModelChanges();
        enableDataInvalidationWhenRequirementsChange();
        enableDataInvalidationWhenNetworkCapacitySettingsChange();
        enableDataInvalidationWhenAccessPointsChange();
        enableDataInvalidationWhenWallsChange();
        enableDataInvalidationWhenBuildingChanges();
        enableDataInvalidationWhenFloorsChange();
        enableDataInvalidationWhenAlignmentAxesChange();
        enableDataInvalidationWhenCoverageAreasChange();
        enableDataInvalidationWhenCapacityAreasChange();
        enableDataInvalidationWhenUserDefinedAreaItemsChange();
        enableDataInvalidationWhenDeviceProfilesChange();
        enableDataInvalidationWhenUsageProfilesChange();
        enableDataInvalidationWhenAttenuationAreasChange();
        enableDataInvalidationWhenHoleInFloorsChange();
        enableDataInvalidationWhenCapacityRequirementsChange();
        enableDataInvalidationWhenVisualizationInitializationModeChanges();
        enableDataInvalidationWhenGranularityChanges();
        enableDataInvalidationWhenExtrapolationModeChanges();
        enableDataInvalidationWhenInterferersChange();
    }

    private void enableDataInvalidationWhenExtrapolationModeChanges() {
        extrapolationModeSelection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                markPosSysAsInvalidated();
            }
        });
    }

    private void enableDataInvalidationWhenGranularityChanges() {
        granularityPolicy.addFillDistanceSettingUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                markPosSysAsInvalidated();
            }
        });
    }

    private void enableDataInvalidationWhenVisualizationInitializationModeChanges() {
        visualizationInitializationMode.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                markPosSysAsInvalidated();
            }
        });
    }

    private void enableDataInvalidationWhenRequirementsChange() {
        domain.getRequirementsRepository().addListener(new RepositoryListener<Requirement>() {
            @Override
            public void elementAdded(Requirement newRequirement) {
                markPosSysAsInvalidated();
            }

            @Override
            public void elementsAdded(List<Requirement> newRequirements) {
                markPosSysAsInvalidated();
            }

            @Override
            public void elementRemoved(Requirement removedRequirement) {
                markPosSysAsInvalidated();
            }

            @Override
            public void elementsRemoved(List<Requirement> removedRequirements) {
                markPosSysAsInvalidated();
            }

            @Override
            public void elementUpdated(Requirement item, String changeType) {
                // Requirement additions and removals always invalidate, but an update does so only
                // when changeType is exactly "adapter"; null or any other value is ignored.
                if (changeType == null || !changeType.equals("adapter")) {
                    return;
                }
                markPosSysAsInvalidated();
            }

            @Override
            public void elementsUpdated(List<Requirement> items, String changeType) {
                if (changeType == null || !changeType.equals("adapter")) {
                    return;
                }
                markPosSysAsInvalidated();
            }
        });
    }

    private void enableDataInvalidationWhenNetworkCapacitySettingsChange() {
        // A raw RepositoryListener from the generic factory, so one factory fits every entity
        // repository.
        RepositoryListener listener = createRepositoryListener();
        domain.getNetworkCapacitySettingsRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenCoverageAreasChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getCoverageAreaRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenCapacityAreasChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getCapacityRelatedAreaRepository().addListener(listener);
    }
    
    private void enableDataInvalidationWhenUserDefinedAreaItemsChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getUserDefinedAreaItemRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenDeviceProfilesChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getDeviceProfileRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenUsageProfilesChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getUsageProfileRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenAttenuationAreasChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getAttenuationAreaRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenHoleInFloorsChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getHoleInFloorRepository().addListener(listener);
    }

    /**
     * Device classes and application profiles are watched here too, each through its own listener
     * from createRepositoryListener.
     */
    private void enableDataInvalidationWhenCapacityRequirementsChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getCapacityRequirementRepository().addListener(listener);
        
        RepositoryListener listener2 = createRepositoryListener();
        domain.getDeviceClassRepository().addListener(listener2);
        
        RepositoryListener listener3 = createRepositoryListener();
        domain.getApplicationProfileRepository().addListener(listener3);
    }

    private void enableDataInvalidationWhenAlignmentAxesChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getAlignmentAxisRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenAccessPointsChange() {
        final RepositoryListener listener = createRepositoryListener();
        // Wraps the generic invalidating listener so that add and remove events pass through
        // unchanged while update events are filtered by change type.
        domain.getAccessPointRepository().addListener(new RepositoryListener<AccessPoint>() {
            @Override
            public void elementAdded(AccessPoint newItem) {
                listener.elementAdded(newItem);
            }

            @Override
            public void elementsAdded(List<AccessPoint> newItems) {
                listener.elementsAdded(newItems);
            }

            @Override
            public void elementRemoved(AccessPoint removedItem) {
                listener.elementRemoved(removedItem);
            }

            @Override
            public void elementsRemoved(List<AccessPoint> removedItems) {
                listener.elementsRemoved(removedItems);
            }

            @Override
            public void elementUpdated(AccessPoint item, String changeType) {
                if (propertyMayAffectVisualisation(changeType)) {
                    listener.elementUpdated(item, changeType);
                }
            }

            @Override
            public void elementsUpdated(List<AccessPoint> items, String changeType) {
                if (propertyMayAffectVisualisation(changeType)) {
                    listener.elementsUpdated(items, changeType);
                }
            }

            // Updates to vendor model, note, tag or colour don't invalidate; any other change
            // type, including null, does, because equals against null returns false.
            private boolean propertyMayAffectVisualisation(String changeType) {
                return !"apVendorModel".equals(changeType)
                        && !"note".equals(changeType)
                        && !"tag".equals(changeType)
                        && !"apColor".equals(changeType);
            }
        });
    }

    private void enableDataInvalidationWhenRailModelChanges() {
        domain.getRailModel().addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                markPosSysAsInvalidated();
            }
        });
    }

    private void enableDataInvalidationWhenMapsChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getMapRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenSurveysChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getSurveyRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenWallsChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getWallSegmentRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenInterferersChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getInterfererRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenBuildingChanges() {
        RepositoryListener listener = createRepositoryListener();
        domain.getBuildingRepository().addListener(listener);
    }

    private void enableDataInvalidationWhenFloorsChange() {
        RepositoryListener listener = createRepositoryListener();
        domain.getFloorRepository().addListener(listener);
    }

    /**
     * Builds a listener that invalidates on every add, remove or update, ignoring the items and
     * the change type.
     */
    private <T extends Entity> RepositoryListener<T> createRepositoryListener() {
        return new RepositoryListener<T>() {
            @Override
            public void elementAdded(T newItem) {
                markPosSysAsInvalidated();
            }

            @Override
            public void elementsAdded(List<T> newItems) {
                markPosSysAsInvalidated();
            }

            @Override
            public void elementRemoved(T removedItem) {
                markPosSysAsInvalidated();
            }

            @Override
            public void elementsRemoved(List<T> removedItems) {
                markPosSysAsInvalidated();
            }

            @Override
            public void elementUpdated(T item, String changeType) {
                markPosSysAsInvalidated();
            }

            @Override
            public void elementsUpdated(List<T> items, String changeType) {
                markPosSysAsInvalidated();
            }
        };
    }

    /**
     * Called after a model service was built. It recomputes
     * canBeInitializedWithFilteredModelService instead of being told, so the recorded kind
     * reflects the mode, request flag and selected type at call time.
     */
    public void markModelServiceAsCreated() {
        if (canBeInitializedWithFilteredModelService()) {
            LOGGER.debug("ModelService has been created per map");
            // isFilterable has confirmed the annotation is present and says PER_MAP, so this
            // stores PER_MAP.
            usedModelServiceType = getPositioningSystemAnnotation(lastSelectedType).modelServiceType();
        } else {
            LOGGER.debug("ModelService has been creted fully");
            usedModelServiceType = ModelServiceType.FULL;
        }
    }

    protected void markPosSysAsInitialized() {
        // Fast mode must be read before fullPosSysRequested is cleared: while the request is set,
        // canBeInitializedWithFastMode returns false, so slowInitializationPerformed becomes true
        // and a requested full initialization counts as slow.
        slowInitializationPerformed = !canBeInitializedWithFastMode();
        fullPosSysRequested = false;
    }

    /**
     * Returns true when a full rebuild is needed and prepares the state for it; returns false when
     * a FULL service with slow initialization already exists.
     */
    public boolean analysisRequested() {
        return fullPosSysRequested();
    }

    private boolean fullPosSysRequested() {
        if (usedModelServiceType == ModelServiceType.FULL && slowInitializationPerformed) {
            return false;
        }

        // Resets like markPosSysAsInvalidated but without notifying listeners, and sets the flag
        // that refuses fast mode and filtering until markPosSysAsInitialized runs.
        fullPosSysRequested = true;
        usedModelServiceType = ModelServiceType.NONE;
        slowInitializationPerformed = false;
        return true;
    }

    public void invalidate() {
        markPosSysAsInvalidated();
    }

    /**
     * Each call returns a new adapter over this object's state that exposes only the fast-mode
     * check and the initialized notice.
     */
    public PositioningSystemInitializationAdvisor getPositioningSystemInitializationAdvisor() {
        return new PositioningSystemInitializationAdvisor() {
            @Override
            public boolean fastInitializationModeAllowed() {
                return canBeInitializedWithFastMode();
            }

            @Override
            public void markPositioningSystemAsInitialized() {
                markPosSysAsInitialized();
            }
        };
    }
}
