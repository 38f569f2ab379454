/*
 * Tracks whether the heatmap data model still matches the selected heatmap type, map, building and
 * domain data, and notifies registered listeners when it has to be rebuilt. The constructor
 * subscribes to many domain repositories and settings. Most changes cause a full reset, which
 * clears the recorded access-point changes and sets the model service type back to NONE. Some
 * access-point edits cause only a partial reset, which records the changed access points in
 * updatedAPSet. Callers record a build with markModelServiceAsCreated, ask getInitializationMode
 * whether a partial rebuild is possible, and then call markDataModelAsInitialized to drop the
 * recorded changes.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.NullBuilding;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationTweakControls;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.control.UpdatedTargetData;
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

import java.util.AbstractMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualizationDataModelInitializationState {

	private final VisualizationInitializationMode visualizationInitializationMode;
	final SiteSurveyDomain domain;
	private final AdjustableGranularityPolicy granularityPolicy;
	private final ObjectSelection<ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> extrapolationModeSelection;
	private final UpdateSupport updateSupport;
	/**
	 * Which kind of model service build is current. NONE means there is no valid build;
	 * markModelServiceAsCreated sets a real value and fullHeatmapReset puts NONE back.
	 */
	private ModelServiceType usedModelServiceType = ModelServiceType.NONE;
	/**
	 * Stays null until heatmapTypeSelected is first called, and isReady treats null as ready.
	 */
	private HeatmapType lastSelectedType;
	/**
	 * Null-object defaults let mapSelected compare buildings and maps with equals without any null
	 * checks.
	 */
	private Building currentBuilding = NullBuilding.INSTANCE;
	private Map lastSelectedMap = NullMap.INSTANCE;
	/**
	 * Starts at NORMAL, so the first selected type's view is compared against NORMAL.
	 */
	private VisualizationViewAsType previousViewAsType = VisualizationViewAsType.NORMAL;
	/**
	 * Access points added, removed or modified since the last initialization. Each entry maps an
	 * access point UUID to its radio UUIDs and their technologies. Both a full reset and
	 * markDataModelAsInitialized empty it.
	 */
	UpdatedTargetData<java.util.Map.Entry<UUID, java.util.Map<UUID, RadioTechnology>>> updatedAPSet = new UpdatedTargetData<>();

	private static final Logger LOGGER = LoggerFactory
			.getLogger(VisualizationDataModelInitializationState.class);

	public VisualizationDataModelInitializationState(
			SiteSurveyDomain domain,
			VisualizationInitializationMode visualizationInitializationMode,
			AdjustableGranularityPolicy fillDistanceSettingPolicy,
			ObjectSelection<ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> extrapolationModeSelection) {

		this.domain = domain;
		this.visualizationInitializationMode = visualizationInitializationMode;
		this.granularityPolicy = fillDistanceSettingPolicy;
		this.extrapolationModeSelection = extrapolationModeSelection;
		updateSupport = new UpdateSupport();
		// Every invalidation listener is registered once, here, so resets can start as soon as
		// construction ends.
		initalizeListeners();
	}

	public boolean isReady() {
		if (lastSelectedType == null) {
			return true;
		}
		return isReadyForType(lastSelectedType);
	}

	/**
	 * The branches are checked in order. Per-map types accept any built service except NONE,
	 * propagation-mode types accept PROPAGATION_MODE or FULL, and all other types need FULL.
	 * Example: with a PER_MAP build, selecting a propagation-mode type returns false, so
	 * heatmapTypeSelected resets.
	 */
	private boolean isReadyForType(HeatmapType type) {
		boolean ready;
		if (isFilteredPerMap(type)) {
			ready = usedModelServiceType != ModelServiceType.NONE;
		}
		else if (isFilteredBasedOnPropagationMode(type)) {
			ready = usedModelServiceType == ModelServiceType.PROPAGATION_MODE
					|| usedModelServiceType == ModelServiceType.FULL;
		}
		else {
			ready = usedModelServiceType == ModelServiceType.FULL;
		}
		return ready;
	}

	/**
	 * Can call fullHeatmapReset twice, once for the type and once for the view, and each call
	 * notifies the listeners again.
	 */
	public void heatmapTypeSelected(HeatmapType selectedType) {
		lastSelectedType = selectedType;

		if (!isReadyForType(selectedType)) {
			fullHeatmapReset();
		}

		VisualizationViewAsType viewAsType = selectedType.getViewAsType();
		if (!isReadyForViewAsType(viewAsType)) {
			fullHeatmapReset();
		}
		previousViewAsType = viewAsType;
	}

	/**
	 * Only a switch between a view that depends on test survey data and one that does not makes
	 * the model stale; a change between views of the same kind keeps it.
	 */
	private boolean isReadyForViewAsType(VisualizationViewAsType viewAsType) {
		if (viewAsType.equals(previousViewAsType)) {
			return true;
		}
		if (previousViewAsType.isDependsOnTestSurveyData() != viewAsType
				.isDependsOnTestSurveyData()) {
			return false;
		}
		return true;
	}

	/**
	 * Dropping to NONE makes isReadyForType false for every type and stops getInitializationMode
	 * from offering a partial rebuild.
	 */
	void fullHeatmapReset() {
		updatedAPSet.clear();
		usedModelServiceType = ModelServiceType.NONE;
		updateSupport.stateUpdated();
	}

	/**
	 * Keeps usedModelServiceType and the recorded access-point changes, so the next initialization
	 * can work from updatedAPSet.
	 */
	void partialHeatmapReset() {
		updateSupport.stateUpdated();
	}

	private boolean isFilterable(HeatmapType heatmapType) {
		return isFilteredPerMap(heatmapType)
				|| isFilteredBasedOnPropagationMode(heatmapType);
	}

	private boolean isFilteredPerMap(HeatmapType heatmapType) {
		PositioningSystemRequirement annotation = getPositioningSystemAnnotation(
				heatmapType);
		if (annotation == null) {
			return false;
		}
		return annotation.modelServiceType() == ModelServiceType.PER_MAP;
	}

	private boolean isFilteredBasedOnPropagationMode(HeatmapType heatmapType) {
		PositioningSystemRequirement annotation = getPositioningSystemAnnotation(
				heatmapType);
		if (annotation == null) {
			return false;
		}
		return annotation.modelServiceType() == ModelServiceType.PROPAGATION_MODE;
	}

	/**
	 * Reads the annotation from the runtime class of the type's getType() object. It returns null
	 * when the annotation is absent, and the callers then treat the type as neither per-map nor
	 * propagation-mode.
	 */
	private PositioningSystemRequirement getPositioningSystemAnnotation(
			HeatmapType heatmapType) {
		return heatmapType.getType().getClass()
				.getAnnotation(PositioningSystemRequirement.class);
	}

	/**
	 * Expects heatmapTypeSelected to have run first, because lastSelectedType is dereferenced once
	 * map filtering is allowed.
	 */
	public boolean canBeInitializedWithFilteredModelService() {
		if (!visualizationInitializationMode.isMapFilteringAllowed()) {
			return false;
		}
		return isFilterable(lastSelectedType);
	}

	/**
	 * A map change resets when nothing is built yet or when the build was per map or per
	 * propagation mode. A building change resets in every case. Example: with a FULL build,
	 * switching to another map of the same building keeps the model.
	 */
	public void mapSelected(Map map) {
		if (map.equals(lastSelectedMap)) {
			return;
		}
		lastSelectedMap = map;

		if (usedModelServiceType == ModelServiceType.NONE
				|| isModelServiceCreatedPerMap()) {
			fullHeatmapReset();
		}

		Building building = domain.getBuildingRepository()
				.buildingForMap(map);
		if (!building.equals(currentBuilding)) {
			currentBuilding = building;
			fullHeatmapReset();
		}
	}

	public void addDataModelInvalidationListener(UpdateListener listener) {
		updateSupport.addUpdateListener(listener);
	}

	private boolean isModelServiceCreatedPerMap() {
		return usedModelServiceType == ModelServiceType.PER_MAP
				|| usedModelServiceType == ModelServiceType.PROPAGATION_MODE;
	}

	/**
	 * Subscribes to every domain source the heatmap depends on. Each listener resets fully, except
	 * the requirement listener, which filters by property, and the access-point listener, which
	 * can reset partially.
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
		extrapolationModeSelection
				.addSelectionUpdateListener(new UpdateListener() {

					@Override
					public void stateUpdated() {
						fullHeatmapReset();
					}
				});
	}

	private void enableDataInvalidationWhenGranularityChanges() {
		granularityPolicy
				.addFillDistanceSettingUpdateListener(new UpdateListener() {

					@Override
					public void stateUpdated() {
						fullHeatmapReset();
					}
				});
	}

	private void enableDataInvalidationWhenVisualizationInitializationModeChanges() {
		visualizationInitializationMode.addUpdateListener(new UpdateListener() {

			@Override
			public void stateUpdated() {
				fullHeatmapReset();
			}
		});
	}

	private void enableDataInvalidationWhenRequirementsChange() {
		domain.getRequirementsRepository().addListener(new RepositoryListener<Requirement>() {

			@Override
			public void elementAdded(Requirement requirement) {
				fullHeatmapReset();
			}

			@Override
			public void elementsAdded(List<Requirement> requirements) {
				fullHeatmapReset();
			}

			@Override
			public void elementRemoved(Requirement requirement) {
				fullHeatmapReset();
			}

			@Override
			public void elementsRemoved(List<Requirement> requirements) {
				fullHeatmapReset();
			}

			@Override
			public void elementUpdated(Requirement requirement, String propertyName) {
				// Updates to requirements reset only for the "adapter" property; a null or other
				// property name is ignored.
				if (propertyName != null && propertyName.equals("adapter")) {
					fullHeatmapReset();
				}
			}

			@Override
			public void elementsUpdated(List<Requirement> requirements, String propertyName) {
				if (propertyName != null && propertyName.equals("adapter")) {
					fullHeatmapReset();
				}
			}
		});
	}

	private void enableDataInvalidationWhenNetworkCapacitySettingsChange() {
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
	 * Capacity requirements, device classes and application profiles all invalidate the model on
	 * any change.
	 */
	private void enableDataInvalidationWhenCapacityRequirementsChange() {
		RepositoryListener listener = createRepositoryListener();
		domain.getCapacityRequirementRepository().addListener(listener);

		RepositoryListener listenerDeviceClass = createRepositoryListener();
		domain.getDeviceClassRepository().addListener(listenerDeviceClass);

		RepositoryListener listenerApplicationProfile = createRepositoryListener();
		domain.getApplicationProfileRepository().addListener(listenerApplicationProfile);
	}

	private void enableDataInvalidationWhenAlignmentAxesChange() {
		RepositoryListener listener = createRepositoryListener();
		domain.getAlignmentAxisRepository().addListener(listener);
	}

	/**
	 * Tries to limit access-point changes to a partial reset, tracked in updatedAPSet. It falls
	 * back to a full reset whenever an affected access point has real radios, lies outside every
	 * user-defined area, or changes whether its maps have simulated radios at all.
	 */
	private void enableDataInvalidationWhenAccessPointsChange() {
		domain.getAccessPointRepository()
				.addListener(new RepositoryListener<AccessPoint>() {

					// Simulated-only access points outside user-defined areas, as of the last handled change
					private long aPsOutsideAreasCount = getAPsOutsideAreasCount();

					@Override
					public void elementAdded(AccessPoint element) {
						elementsAdded(List.of(element));
					}

					@Override
					public void elementsAdded(List<AccessPoint> elements) {
						// Here "simulated only" also requires that the position lies inside a
						// user-defined area.
						boolean allHaveSimulatedRadiosOnly = elements.stream()
								.allMatch(ap -> ap.hasOnlySimulatedRadios() && hasPositionInsideArea(ap));

						// Counts the repository's access points with simulated radios that sit on
						// any map of the added elements, and compares that count with the number
						// of added elements. Example: 2 added and 3 others already simulated on
						// those maps gives 5, not 2, so the result is false and a partial reset is
						// possible.
						boolean mapAlreadyHasSimulatedRadios = domain.getAccessPointRepository().stream()
								.filter(ap -> hasSameMap(elements, ap.getPosition().getMap()))
								.filter(AccessPoint::hasSimulatedRadios)
								.count() == elements.stream().count();

						if (allHaveSimulatedRadiosOnly && !mapAlreadyHasSimulatedRadios) {
							elements.forEach(ap -> toUuids(ap, updatedAPSet::addNew));
							partialHeatmapReset();
						}
						else {
							fullHeatmapReset();
						}
						// Refreshed after both the partial and the full branch, so the next update
						// compares against the current layout.
						aPsOutsideAreasCount = getAPsOutsideAreasCount();
					}

					@Override
					public void elementRemoved(AccessPoint element) {
						elementsRemoved(List.of(element));
					}

					@Override
					public void elementsRemoved(List<AccessPoint> elements) {
						boolean allHaveSimulatedRadiosOnly = elements.stream()
								.allMatch(ap -> ap.hasOnlySimulatedRadios() && hasPositionInsideArea(ap));

						// True when no access point with simulated radios is left on the maps of
						// the removed elements. Removing the last one therefore forces a full
						// reset.
						boolean mapDoesNotHaveRemainingSimulatedRadios = domain.getAccessPointRepository().stream()
								.filter(ap -> hasSameMap(elements, ap.getPosition().getMap()))
								.filter(AccessPoint::hasSimulatedRadios)
								.collect(Collectors.toList())
								.isEmpty();

						if (allHaveSimulatedRadiosOnly && !mapDoesNotHaveRemainingSimulatedRadios) {
							elements.forEach(ap -> toUuids(ap, updatedAPSet::addRemoved));
							partialHeatmapReset();
						}
						else {
							fullHeatmapReset();
						}
						aPsOutsideAreasCount = getAPsOutsideAreasCount();
					}

					@Override
					public void elementUpdated(AccessPoint element, String propertyName) {
						elementsUpdated(List.of(element), propertyName);
					}

					@Override
					public void elementsUpdated(List<AccessPoint> elements, String propertyName) {
						// Changes to vendor model, note, tag or colour are ignored completely:
						// there is no reset and no snapshot refresh.
						if (propertyMayAffectVisualisation(propertyName)) {
							if (shouldPartialReset(elements)) {
								elements.forEach(ap -> toUuids(ap, updatedAPSet::addModified));
								partialHeatmapReset();
							}
							else if ("hiddenAccessPoint".equals(propertyName)) { //$NON-NLS-1$
								redirectToAddedOrRemoved(elements);
							}
							else {
								fullHeatmapReset();
							}
							aPsOutsideAreasCount = getAPsOutsideAreasCount();
						}
					}

					private boolean shouldPartialReset(List<AccessPoint> elements) {
						boolean allHavePositionInsideArea = elements.stream().allMatch(this::hasPositionInsideArea);
						boolean allHaveSimulatedRadiosOnly = elements.stream().allMatch(AccessPoint::hasOnlySimulatedRadios);
						// Compares the snapshot count with the current count of simulated-only
						// access points outside areas. Example: a snapshot of 4 and a current
						// count of 4 allows a partial reset; any difference forces a full one.
						boolean numberOfAPsRemainsOutsideAreas = aPsOutsideAreasCount == getAPsOutsideAreasCount();
						return allHavePositionInsideArea
								&& allHaveSimulatedRadiosOnly
								&& numberOfAPsRemainsOutsideAreas;
					}

					private void redirectToAddedOrRemoved(List<AccessPoint> elements) {
						// One hidden access point is enough to treat the whole list as removed;
						// otherwise the whole list is treated as added.
						if (elements.stream().filter(AccessPoint::isHiddenAccessPoint).findAny().isPresent()) {
							elementsRemoved(elements);
						}
						else {
							elementsAdded(elements);
						}
					}

					private void toUuids(AccessPoint ap,
							Consumer<java.util.Map.Entry<UUID, java.util.Map<UUID, RadioTechnology>>> consumer) {
						// Collectors.toMap throws IllegalStateException if two radios of one
						// access point share a UUID.
						java.util.Map<UUID, RadioTechnology> radiosByType = ap.radios()
								.collect(Collectors.toMap(r -> r.getId().toUuid(), Radio::getRadioTechnology));
						consumer.accept(new AbstractMap.SimpleEntry<>(ap.getId().toUuid(), radiosByType));
					}

					private boolean propertyMayAffectVisualisation(String propertyName) {
						return !"apVendorModel".equals(propertyName) //$NON-NLS-1$
								&& !"note".equals(propertyName) //$NON-NLS-1$
								&& !"tag".equals(propertyName) //$NON-NLS-1$
								&& !"apColor".equals(propertyName); //$NON-NLS-1$
					}

					// An access point counts as inside when any user-defined area on its map
					// contains its position.
					private boolean hasPositionInsideArea(AccessPoint ap) {
						Position position = ap.getPosition();
						return domain.getCapacityRelatedAreaRepository()
								.getAllUserDefinedAreasForMap(position.getMap()).stream()
								.filter(r -> r.getArea().contains(position))
								.findAny()
								.isPresent();
					}

					// Maps are matched by id rather than by equals.
					private boolean hasSameMap(List<AccessPoint> elements, Map mapToCompare) {
						return elements.stream()
								.anyMatch(ap -> ap.getPosition().getMap().getId().equals(mapToCompare.getId()));
					}

					// Scans the whole access-point repository, and every simulated-only access
					// point triggers a lookup of the areas on its map.
					private long getAPsOutsideAreasCount() {
						return domain.getAccessPointRepository().stream()
								.filter(AccessPoint::hasOnlySimulatedRadios)
								.filter(ap -> !hasPositionInsideArea(ap))
								.count();
					}

				});
	}

	private void enableDataInvalidationWhenRailModelChanges() {
		domain.getRailModel().addUpdateListener(new UpdateListener() {

			@Override
			public void stateUpdated() {
				fullHeatmapReset();
			}
		});
	}

	private void enableDataInvalidationWhenMapsChange() {
		RepositoryListener<Map> listener = createRepositoryListener();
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
		RepositoryListener<Building> listener = createRepositoryListener();
		domain.getBuildingRepository().addListener(listener);
	}

	private void enableDataInvalidationWhenFloorsChange() {
		RepositoryListener listener = createRepositoryListener();
		domain.getFloorRepository().addListener(listener);
	}

	/**
	 * The listener resets fully on every add, remove or update, whatever the property name.
	 */
	private <T extends Entity> RepositoryListener<T> createRepositoryListener() {
		return new RepositoryListener<>() {

			@Override
			public void elementAdded(T element) {
				fullHeatmapReset();
			}

			@Override
			public void elementsAdded(List<T> elements) {
				fullHeatmapReset();
			}

			@Override
			public void elementRemoved(T element) {
				fullHeatmapReset();
			}

			@Override
			public void elementsRemoved(List<T> elements) {
				fullHeatmapReset();
			}

			@Override
			public void elementUpdated(T element,
					String propertyName) {
				fullHeatmapReset();
			}

			@Override
			public void elementsUpdated(List<T> elements,
					String propertyName) {
				fullHeatmapReset();
			}
		};
	}

	/**
	 * A filtered build takes the service type from the selected type's annotation, either PER_MAP
	 * or PROPAGATION_MODE; any other build counts as FULL.
	 */
	public void markModelServiceAsCreated() {
		if (canBeInitializedWithFilteredModelService()) {
			LOGGER.debug("ModelService has been created per map");
			usedModelServiceType = getPositioningSystemAnnotation(
					lastSelectedType).modelServiceType();
		}
		else {
			LOGGER.debug("ModelService has been creted fully");
			usedModelServiceType = ModelServiceType.FULL;
		}
	}

	public void invalidate() {
		fullHeatmapReset();
	}

	/**
	 * A partial rebuild is offered only when the tweak allows it, a service is built and
	 * access-point changes have been recorded. It gets a copy of updatedAPSet, so changes recorded
	 * later do not alter it. Otherwise the result carries empty data and the flag true.
	 */
	public VisualizationDataModelInitializationMode getInitializationMode() {
		if (VisualizationTweakControls.allowPartialReset.get()) {
			if (usedModelServiceType != ModelServiceType.NONE
					&& !updatedAPSet.isEmpty()) {
				return new VisualizationDataModelInitializationMode(updatedAPSet.copy(), false);
			}
		}
		return new VisualizationDataModelInitializationMode(
				new UpdatedTargetData<java.util.Map.Entry<UUID, java.util.Map<UUID, RadioTechnology>>>(),
				true);
	}

	/**
	 * Clears only the recorded changes; usedModelServiceType is kept, so later access-point edits
	 * can again reset partially.
	 */
	public void markDataModelAsInitialized() {
		updatedAPSet.clear();
	}
}
