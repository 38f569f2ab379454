/*
 * Keeps a JavaFX BuildingModel in step with the domain repositories for buildings, floors, maps,
 * floor types and alignment axes, and turns view actions into domain changes. Repository listeners
 * turn domain objects into data objects held in four ID-keyed caches, then post model updates to
 * the JavaFX thread through JavaFXUtil.runLaterInJfxThread. View actions go the other way: each
 * runs on the domain executor, and most are wrapped in an AtomicOperationCommand and recorded in
 * the command history. The active building is synced in both directions, guarded by a shared flag
 * so that an update from one side is not echoed back. The 3D status of the selected building and
 * its floors is pushed to the model whenever the 3D mode, the building service or the selection
 * reports a change.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.accesspoint.ThreeDeeController;
import com.sellenia.accesspoint.ThreeDeeStatus;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.model.building.NullBuilding;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class BuildingController {


    private static final Logger LOGGER = Logger.getLogger(BuildingController.class);

    private final FloorManager buildingService;

    /**
     * Receives all derived data; this class writes to it only inside runLaterInJfxThread, and
     * reads its active building when view actions arrive.
     */
    final BuildingModel model;

    /**
     * Floor type data by floor type ID; passed into each FloorData constructor and updateFrom
     * call, and updated in place when the length unit changes.
     */
    final Map<ID, FloorTypeData> floorTypeCacheAwt = new HashMap<>();

    /**
     * Map data by map ID; also passed into FloorData, and its key set decides which maps receive
     * alignment points.
     */
    final Map<ID, MapData> mapCacheAwt = new HashMap<>();

    /**
     * Floor data by floor ID; filled only by the floor and building listeners and handed to each
     * BuildingData. Floors never reach the model through a model call of their own.
     */
    final Map<ID, FloorData> floorCacheAwt = new HashMap<>();

    /**
     * Building data by building ID, filled through getOrCreateBuildingData so that the add
     * listener, the update listener and the active building sync share one instance per building.
     */
    final Map<ID, BuildingData> buildingCacheAwt = new HashMap<>();

    /**
     * Set while an active building change is being applied in either direction; see
     * activeBuildingToModel and activeBuildingModelToDomain.
     */
    private final AtomicBoolean activeBuildingChanging = new AtomicBoolean(false);

    /**
     * Runs every domain read and write started from the view, plus the model-to-domain selection
     * change.
     */
    private final Executor domainExecutor;

    /**
     * Executes and records the commands built by executeCommandInDomainExcutor; changeActiveMap
     * does not go through it.
     */
    private final CommandHistory commandExecutor;

    private final BuildingRepository buildingRepository;

    private final FloorRepository floorRepository;

    final MapRepository mapRepository;

    private final FloorTypeRepository floorTypeRepository;

    private final ThreeDeeController threeDeeMode;

    private final ActiveMapSelection activeMapSelection;

    /**
     * The floor type and map listeners are registered before the floor listener, and the floor
     * listener before the building listener. FloorData reads the first two caches, and
     * BuildingData reads the floor cache.
     */
    public BuildingController(
            FloorManager buildingService,
            Executor domainExecutor,
            CommandHistory commandExecutor,
            BuildingRepository buildingRepository,
            FloorRepository floorRepository,
            MapRepository mapRepository,
            FloorTypeRepository floorTypeRepository,
            AlignmentAxisRepository alignmentAxisRepository,
            LengthUnitSetting lengthUnitSetting,
            ThreeDeeController threeDeeMode,
            ActiveMapSelection activeMapSelection,
            BuildingModel model

    ) {
        this.buildingService = buildingService;
        this.domainExecutor = domainExecutor;
        this.commandExecutor = commandExecutor;
        this.buildingRepository = buildingRepository;
        this.floorRepository = floorRepository;
        this.mapRepository = mapRepository;
        this.floorTypeRepository = floorTypeRepository;
        this.threeDeeMode = threeDeeMode;
        this.activeMapSelection = activeMapSelection;
        this.model = model;
        initFloorTypeRepositoryListener(floorTypeRepository, lengthUnitSetting);
        initLengthUnitSelectionListener(lengthUnitSetting);
        initMapRepositoryListener(mapRepository);
        initFloorRepositoryListener(floorRepository);
        initBuildingRepositoryListener(buildingRepository);
        initAlignmentAxisRepositoryListener(alignmentAxisRepository);
        // These three calls each register a listener and also push the current active map, active
        // building and 3D status to the model once.
        addActiveMapListener();
        bindActiveBuildingSelection();
        initThreeDeeMode();
    }


    /**
     * Wires each view action to a handler. Data objects coming from the view are reduced to IDs
     * here, so the handlers look up the current domain objects on the domain executor. Each call
     * registers its own set of listeners on the given view.
     */
    public void bindViewActions(BuildingView view) {
        view.getAddBuildingEvent().addUpdateListener(this::addBuilding);
        view.getRemoveBuildingEvent().addUpdateListener(this::removeBuilding);
        view.addChangeFloorHeightActionListener((floor, height) -> changeFloorHeight(floor.getId(), height));
        view.addChangeFloorThicknessActionListener((floor, thickness) -> changeFloorThickness(floor.getId(), thickness));
        view.addChangeFloorTypeActionListener((floor, type) -> changeFloorType(floor.getId(), type.getId()));
        // Each Optional map from the view becomes an Optional ID, with empty staying empty; the
        // size and order of the list are kept for insertFloors.
        view.addInsertFloorsActionListener((floors, maps) -> insertFloors(floors, maps.stream()
                .map(opt -> Optional.ofNullable(opt.isPresent() ? opt.get().getId() : null))
                .collect(Collectors.toList())));
        view.addRemoveFloorActionListener(floor -> removeFloor(floor.getId()));
        view.addRenameBuildingActionListener((buildingData, name) -> renameBuilding(buildingData.getId(), name));
        view.addChangeFloorMapActionListener((floor, map) -> changeFloorMap(floor.getId(), map.getId()));

        view.addChangeActiveMapActionListener(map -> changeActiveMap(map.getId()));

        view.addChangeBuildingCoordinatesActionListener(this::changeBuildingCoordinates);

    }

    /**
     * Writes the site name, latitude and longitude tags of the active building as one recorded
     * command. The target is the model's active building, not data.getId(), and its ID is captured
     * before the command is queued; with no active building nothing happens. Each tag key is
     * fetched or created under the vendor key. A null value removes the tag and any other value
     * sets it, and propertyChanged fires once, after all three tags are written.
     */
    private void changeBuildingCoordinates(BuildingData data) {
        if (model.getActiveBuilding().isPresent()) {
            ID id = model.getActiveBuilding().get().getId();
            executeCommandInDomainExcutor(() -> {
                Building building = buildingRepository.get(id);

                TagKey siteNameTagKey = buildingRepository.getTagKeyRepository().getTagKeyOrAddIfNeeded("Site", Optional.of(TagKey.CISCO_VENDOR_KEY));
                if (data.getSiteName() == null) {
                    building.removeTag(siteNameTagKey.getKey());
                } else {
                    building.setTag(siteNameTagKey, data.getSiteName());
                }

                TagKey latitudeTagKey = buildingRepository.getTagKeyRepository().getTagKeyOrAddIfNeeded("Latitude", Optional.of(TagKey.CISCO_VENDOR_KEY));
                if (data.getLatitude() == null) {
                    building.removeTag(latitudeTagKey.getKey());
                } else {
                    building.setTag(latitudeTagKey, data.getLatitude());
                }
                TagKey longitudeTagKey = buildingRepository.getTagKeyRepository().getTagKeyOrAddIfNeeded("Longitude", Optional.of(TagKey.CISCO_VENDOR_KEY));

                if (data.getLongitude() == null) {
                    building.removeTag(longitudeTagKey.getKey());
                } else {
                    building.setTag(longitudeTagKey, data.getLongitude());
                }
                building.getContext().propertyChanged(building);
            });

        }
    }

    void addBuilding() {
        executeCommandInDomainExcutor(() -> buildingService.getSelectedBuilding());
    }

    void removeBuilding() {
        if (model.getActiveBuilding().isPresent()) {
            ID id = model.getActiveBuilding().get().getId();
            executeCommandInDomainExcutor(() -> {
                Building building = buildingRepository.get(id);
                if (building != null) {
                    buildingService.selectBuilding(building);
                }
            });
        }
    }

    /**
     * Floor edits look the floor up by ID inside the command, so a floor that was deleted before
     * the command runs is skipped without error.
     */
    void changeFloorHeight(ID floorId, Length height) {
        executeCommandInDomainExcutor(() -> {
            Floor floor = floorRepository.get(floorId);
            if (floor != null) {
                floor.setHeight(height);
            }
        });
    }

    void changeFloorThickness(ID floorId, Length thickness) {
        executeCommandInDomainExcutor(() -> {
            Floor floor = floorRepository.get(floorId);
            if (floor != null) {
                floor.setFloorThickness(thickness);
            }
        });
    }

    /**
     * Both the floor and the floor type must still exist; if either lookup returns null the
     * command does nothing.
     */
    void changeFloorType(ID floorId, ID floorTypeId) {
        executeCommandInDomainExcutor(() -> {
            Floor floor = floorRepository.get(floorId);
            FloorType floorType = floorTypeRepository.get(floorTypeId);
            if (floor != null && floorType != null) {
                floor.setFloorType(floorType);
            }
        });
    }

    /**
     * Creates floors in the active building with one map per entry of mapIds. An entry that is
     * empty, or whose ID is no longer in the repository, becomes NullMap.INSTANCE, so the list
     * passed on always has the same size and order as mapIds. For example, [Optional.of(a),
     * Optional.empty()] with a unknown gives [NullMap, NullMap].
     */
    void insertFloors(Integer floorNumber, List<Optional<ID>> mapIds) {
        if (model.getActiveBuilding().isPresent()) {
            ID id = model.getActiveBuilding().get().getId();
            executeCommandInDomainExcutor(() -> {
                Building building = buildingRepository.get(id);
                List<com.sellenia.survey.model.map.Map> maps = new ArrayList<>();
                for (Optional<ID> mapId : mapIds) {
                    com.sellenia.survey.model.map.Map map = mapId.isPresent() ? mapRepository.get(mapId.get()) : null;
                    maps.add(map != null ? map : NullMap.INSTANCE);
                }
                if (building != null) {
                    buildingService.createFloors(building, floorNumber, maps);
                }
            });
        }
    }

    /**
     * Deletion goes through buildingService.deleteFloor rather than the floor repository directly.
     */
    void removeFloor(ID floorId) {
        if (model.getActiveBuilding() != null) {
            executeCommandInDomainExcutor(() -> {
                Floor floor = floorRepository.get(floorId);
                if (floor != null) {
                    buildingService.deleteFloor(floor);
                }
            });
        }
    }

    /**
     * newName is passed to setName unchecked, including null or empty values.
     */
    void renameBuilding(ID buildingId, String newName) {
        executeCommandInDomainExcutor(() -> {
            Building building = buildingRepository.get(buildingId);
            if (building != null) {
                building.setName(newName);
            }
        });
    }

    /**
     * NullID is handled before any repository lookup and mapped to NullMap.INSTANCE, so a floor
     * can be assigned the null map. Any other ID that is not found leaves the floor unchanged.
     */
    void changeFloorMap(ID floorId, ID mapId) {
        executeCommandInDomainExcutor(() -> {
            Floor floor = floorRepository.get(floorId);
            com.sellenia.survey.model.map.Map map = mapId.equals(NullID.INSTANCE) ? NullMap.INSTANCE : mapRepository.get(mapId);
            if (floor != null && map != null) {
                buildingService.assignFloor(map, floor);
            }
        });
    }

    /**
     * Selects the map directly on the domain executor, not through executeCommandInDomainExcutor,
     * so this change is not recorded in the command history. The model learns of the new map only
     * through the selection listener set up in addActiveMapListener.
     */
    void changeActiveMap(ID currentMapId) {
        domainExecutor.execute(() -> {
            com.sellenia.survey.model.map.Map map = mapRepository.get(currentMapId);
            if (map != null) {
                activeMapSelection.select(map);
            }
        });
    }

    /**
     * Every recorded view action runs through here: the runnable becomes one
     * AtomicOperationCommand, which is executed and recorded on the domain executor. A
     * CommandException is logged and not rethrown, so the caller gets no signal that the command
     * failed.
     */
    private void executeCommandInDomainExcutor(Runnable command) {
        domainExecutor.execute(() -> {
            try {
                commandExecutor.executeAndRecord(new AtomicOperationCommand(command));
            } catch (CommandException e) {
                LOGGER.error("Error executing building command", e);
            }
        });

    }


    /**
     * Registers for later unit changes and then applies the current unit once, so the cached floor
     * types and the model start in the current unit.
     */
    private void initLengthUnitSelectionListener(LengthUnitSetting lengthUnitSetting) {
        lengthUnitSetting.addUpdateListener(() -> lengthUnitToModel(lengthUnitSetting.getLengthUnit()));
        lengthUnitToModel(lengthUnitSetting.getLengthUnit());
    }

    /**
     * The cached FloorTypeData objects are updated on the calling thread, while the model's unit
     * is set on the JavaFX thread.
     */
    private void lengthUnitToModel(LengthUnit lengthUnit) {
        floorTypeCacheAwt.forEach((id, floorTypeData) -> floorTypeData.updateFrom(lengthUnit));
        JavaFXUtil.runLaterInJfxThread(() -> model.setLengthUnit(lengthUnit));
    }

    /**
     * Mirrors floor type changes into floorTypeCacheAwt, with each single-element callback
     * delegating to its list version. Each new FloorTypeData is built in the length unit that is
     * current when the event arrives.
     */
    private void initFloorTypeRepositoryListener(FloorTypeRepository floorTypeRepository, LengthUnitSetting lengthUnitSetting) {
        floorTypeRepository.addListener(new RepositoryListener<FloorType>() {
            @Override
            public void elementAdded(FloorType newFloorType) {
                elementsAdded(Collections.singletonList(newFloorType));
            }

            @Override
            public void elementsAdded(List<FloorType> newElements) {
                // The data is collected into a set first, so the same objects go into the cache
                // and to the model.
                Set<FloorTypeData> data = newElements.stream().map(floorType -> new FloorTypeData(floorType, lengthUnitSetting.getLengthUnit())).collect(Collectors.toSet());
                data.forEach(fd -> floorTypeCacheAwt.put(fd.getId(), fd));
                JavaFXUtil.runLaterInJfxThread(() -> model.addFloorTypes(data));
            }

            @Override
            public void elementRemoved(FloorType deletedElement) {
                elementsRemoved(Collections.singletonList(deletedElement));
            }

            @Override
            public void elementsRemoved(List<FloorType> deletedElements) {
                // New FloorTypeData objects are built only to carry IDs for cache removal; the
                // model receives these new instances, not the cached ones.
                Set<FloorTypeData> data = deletedElements.stream().map(floorType -> new FloorTypeData(floorType, lengthUnitSetting.getLengthUnit())).collect(Collectors.toSet());
                data.forEach(fd -> floorTypeCacheAwt.remove(fd.getId()));
                JavaFXUtil.runLaterInJfxThread(() -> model.removeFloorTypes(data));
            }

            @Override
            public void elementUpdated(FloorType changedElement, String propertyName) {
                elementsUpdated(Collections.singletonList(changedElement), propertyName);
            }

            @Override
            public void elementsUpdated(List<FloorType> changedElements, String propertyName) {
                // An update refreshes the cached object in place, with no model call. It expects
                // each changed floor type to have been added earlier, because get returns null for
                // an ID that is not cached.
                changedElements.forEach(ft -> floorTypeCacheAwt.get(ft.getId()).updateFrom(ft, lengthUnitSetting.getLengthUnit()));
            }
        });
    }

    /**
     * Maps follow the same pattern: adds and removes keep mapCacheAwt and the model in step, and
     * updates refresh the cached MapData in place.
     */
    private void initMapRepositoryListener(MapRepository mapRepository) {
        mapRepository.addListener(new RepositoryListener<com.sellenia.survey.model.map.Map>() {
            @Override
            public void elementAdded(com.sellenia.survey.model.map.Map newMap) {
                elementsAdded(Collections.singletonList(newMap));
            }

            @Override
            public void elementsAdded(List<com.sellenia.survey.model.map.Map> newMaps) {
                Set<MapData> data = newMaps.stream().map(MapData::new).collect(Collectors.toSet());
                data.forEach(md -> mapCacheAwt.put(md.getId(), md));
                JavaFXUtil.runLaterInJfxThread(() -> model.addMaps(data));
            }

            @Override
            public void elementRemoved(com.sellenia.survey.model.map.Map deletedElement) {
                elementsRemoved(Collections.singletonList(deletedElement));
            }

            @Override
            public void elementsRemoved(List<com.sellenia.survey.model.map.Map> deletedElements) {
                Set<MapData> data = deletedElements.stream().map(MapData::new).collect(Collectors.toSet());
                data.forEach(md -> mapCacheAwt.remove(md.getId()));
                JavaFXUtil.runLaterInJfxThread(() -> model.removeMaps(data));
            }

            @Override
            public void elementUpdated(com.sellenia.survey.model.map.Map changedElement, String propertyName) {
                elementsUpdated(Collections.singletonList(changedElement), propertyName);
            }

            @Override
            public void elementsUpdated(List<com.sellenia.survey.model.map.Map> changedElements, String propertyName) {
                changedElements.forEach(map -> mapCacheAwt.get(map.getId()).updateFrom(map));
            }
        });
    }

    /**
     * Floors are only cached here and are never sent to the model directly. Each FloorData
     * receives the floor type and map caches both at construction and on update.
     */
    private void initFloorRepositoryListener(FloorRepository floorRepository) {
        floorRepository.addListener(new RepositoryListener<Floor>() {
            @Override
            public void elementAdded(Floor newFloor) {
                elementsAdded(Collections.singletonList(newFloor));
            }

            @Override
            public void elementsAdded(List<Floor> newElements) {
                Set<FloorData> data = newElements.stream().map(floor -> new FloorData(floor, floorTypeCacheAwt, mapCacheAwt)).collect(Collectors.toSet());
                data.forEach(fd -> floorCacheAwt.put(fd.getId(), fd));
            }

            @Override
            public void elementRemoved(Floor deletedElement) {
                elementsRemoved(Collections.singletonList(deletedElement));
            }

            @Override
            public void elementsRemoved(List<Floor> deletedElements) {
                Set<FloorData> data = deletedElements.stream().map(floor -> new FloorData(floor, floorTypeCacheAwt, mapCacheAwt)).collect(Collectors.toSet());
                data.forEach(fd -> floorCacheAwt.remove(fd.getId()));
            }

            @Override
            public void elementUpdated(Floor changedElement, String propertyName) {
                elementsUpdated(Collections.singletonList(changedElement), propertyName);
            }

            @Override
            public void elementsUpdated(List<Floor> changedElements, String propertyName) {
                changedElements.forEach(floor -> floorCacheAwt.get(floor.getId()).updateFrom(floor, floorTypeCacheAwt, mapCacheAwt));
            }
        });
    }

    /**
     * Added buildings go through getOrCreateBuildingData, so a building that is already cached,
     * for example through the active building sync, keeps its existing BuildingData instance.
     */
    private void initBuildingRepositoryListener(BuildingRepository buildingRepository) {
        buildingRepository.addListener(new RepositoryListener<Building>() {
            @Override
            public void elementAdded(Building newBuilding) {
                elementsAdded(Collections.singletonList(newBuilding));
            }

            @Override
            public void elementsAdded(List<Building> newElements) {
                Set<BuildingData> data = newElements.stream().map(BuildingController.this::getOrCreateBuildingData).collect(Collectors.toSet());
                JavaFXUtil.runLaterInJfxThread(() -> model.addBuildings(data));
            }

            @Override
            public void elementRemoved(Building deletedElement) {
                elementsRemoved(Collections.singletonList(deletedElement));
            }

            @Override
            public void elementsRemoved(List<Building> deletedElements) {
                // Removal builds a fresh BuildingData only to read its ID. The cached instance is
                // dropped, and the fresh one is what the model is asked to remove.
                Set<BuildingData> data = deletedElements.stream().map(building -> new BuildingData(building, floorCacheAwt)).collect(Collectors.toSet());
                data.forEach(bd -> buildingCacheAwt.remove(bd.getId()));
                JavaFXUtil.runLaterInJfxThread(() -> model.removeBuildings(data));
            }

            @Override
            public void elementUpdated(Building changedElement, String propertyName) {
                elementsUpdated(Collections.singletonList(changedElement), propertyName);
            }

            @Override
            public void elementsUpdated(List<Building> changedElements, String propertyName) {
                // cache the floors of the changed buildings that are not cached yet
                changedElements.stream()
                        .flatMap(Building::floors)
                        .filter(floor -> !floorCacheAwt.containsKey(floor.getId()))
                        .map(floor -> new FloorData(floor, floorTypeCacheAwt, mapCacheAwt))
                        .forEach(f -> floorCacheAwt.put(f.getId(), f));
                // Runs after the floor caching above, so updateFrom finds every floor of each
                // changed building in floorCacheAwt. A building that is not cached yet gets its
                // BuildingData created here.
                changedElements.forEach(building -> getOrCreateBuildingData(building).updateFrom(building, floorCacheAwt));
            }
        });
    }

    /**
     * Turns alignment axes into per-map AlignmentPointData and sets them on the cached MapData
     * objects. Only maps present in mapCacheAwt are considered.
     */
    private void initAlignmentAxisRepositoryListener(AlignmentAxisRepository alignmentAxisRepository) {
        alignmentAxisRepository.addListener(new RepositoryListener<AlignmentAxis>() {
            @Override
            public void elementAdded(AlignmentAxis newAlignment) {
                elementsAdded(Collections.singletonList(newAlignment));
            }

            @Override
            public void elementsAdded(List<AlignmentAxis> newElements) {
                // Groups points by map ID: with 2 axes and 3 cached maps, each of the 3 lists gets
                // 2 points, 6 in all. A point's position is empty when the map is no longer in the
                // repository or the axis has no known position on it.
                Map<ID, List<AlignmentPointData>> data = new HashMap<>();
                newElements.forEach(alignment -> {
                    mapCacheAwt.keySet().forEach(mapId -> {
                        com.sellenia.survey.model.map.Map map = mapRepository.get(mapId);
                        Position position = map == null ? null : alignment.getPositionForMap(map);
                        data.computeIfAbsent(mapId, id -> new ArrayList<>()).add(new AlignmentPointData(alignment, Optional.ofNullable(position == null || position.isUnknown() ? null : position)));
                    });
                });
                // The null check skips any map that left the cache between computing the points
                // and applying them on the JavaFX thread.
                JavaFXUtil.runLaterInJfxThread(() -> data.forEach((mapId, list) -> {
                    MapData mapData = mapCacheAwt.get(mapId);
                    if (mapData != null) {
                        list.forEach(mapData::setAlignmentPoint);
                    }
                }));
            }

            @Override
            public void elementRemoved(AlignmentAxis deletedElement) {
                // Removal is applied as an empty-position point for the axis on every cached map,
                // not as a separate remove call.
                AlignmentPointData data = new AlignmentPointData(deletedElement, Optional.empty());
                JavaFXUtil.runLaterInJfxThread(() -> mapCacheAwt.forEach((id, map) -> map.setAlignmentPoint(data)));
            }

            @Override
            public void elementsRemoved(List<AlignmentAxis> deletedElements) {
                // The stream is built here but consumed once, on the JavaFX thread. As in
                // elementRemoved, each removed axis gets an empty point on every cached map.
                Stream<AlignmentPointData> data = deletedElements.stream().map(alignment -> new AlignmentPointData(alignment, Optional.empty()));
                JavaFXUtil.runLaterInJfxThread(() -> data.forEach(alignmentPointData -> mapCacheAwt.forEach((id, map) -> map.setAlignmentPoint(alignmentPointData))));
            }

            @Override
            public void elementUpdated(AlignmentAxis changedElement, String propertyName) {
                elementsUpdated(Collections.singletonList(changedElement), propertyName);
            }

            @Override
            public void elementsUpdated(List<AlignmentAxis> changedElements, String propertyName) {
                // An updated axis is handled exactly like a new one: its points are recomputed for
                // all cached maps and set again.
                elementsAdded(changedElements);
            }
        });
    }


    /**
     * Returns the cached BuildingData for the building's ID and creates it from the building and
     * the floor cache only on first use. Later calls return the existing instance without
     * refreshing it from the building passed in; elementsUpdated calls updateFrom for that.
     */
    BuildingData getOrCreateBuildingData(Building building) {
        return buildingCacheAwt.computeIfAbsent(building.getId(), id -> new BuildingData(building, floorCacheAwt));
    }

    private void addActiveMapListener() {
        activeMapSelection.addSelectionUpdateListener(this::activeMapToModel);
        activeMapToModel();
    }

    /**
     * A null map selection and a map not yet in mapCacheAwt both give Optional.empty(), so the
     * model shows no active map in either case.
     */
    private void activeMapToModel() {
        com.sellenia.survey.model.map.Map activeMap = activeMapSelection.getSelectedObject();
        Optional<MapData> activeMapData = activeMap.isNull() ? Optional.empty() : Optional.ofNullable(mapCacheAwt.get(activeMap.getId()));
        JavaFXUtil.runLaterInJfxThread(() -> model.setActiveMap(activeMapData));
    }

    /**
     * Two-way binding: changes to the model property go to the domain selection, updates to the
     * domain selection go to the model, and the current domain selection is pushed once.
     */
    private void bindActiveBuildingSelection() {
        model.activeBuildingProperty().addListener((observable, oldValue, newValue) -> activeBuildingModelToDomain());
        buildingService.getBuildingSelection().addSelectionUpdateListener(this::activeBuildingToModel);
        activeBuildingToModel();
    }

    /**
     * Reads the selected building on the calling thread and resolves it to cached BuildingData.
     * The flag is claimed before the update is posted and released on the JavaFX thread after
     * setActiveBuilding, so a property listener fired during that call finds the flag set and does
     * not send the building back to the domain. An update that arrives while either direction
     * holds the flag is dropped, not queued.
     */
    private void activeBuildingToModel() {
        Building currentBuilding = buildingService.getBuildingSelection().getSelectedBuilding();
        Optional<BuildingData> activeBuilding = currentBuilding.isNull() ? Optional.empty() : Optional.ofNullable(getOrCreateBuildingData(currentBuilding));
        if (activeBuildingChanging.compareAndSet(false, true)) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                try {
                    model.setActiveBuilding(activeBuilding);
                } finally {
                    activeBuildingChanging.set(false);
                }
            });
        }
    }

    /**
     * Applies the model's choice to the domain on the domain executor: an empty selection becomes
     * NullBuilding.INSTANCE, and otherwise the building is looked up by ID. The 3D status is
     * refreshed right after, and the finally block releases the flag even if the selection throws.
     */
    private void activeBuildingModelToDomain() {
        Optional<BuildingData> activeBuilding = model.getActiveBuilding();
        if (activeBuildingChanging.compareAndSet(false, true)) {
            domainExecutor.execute(() -> {
                try {
                    Building building = !activeBuilding.isPresent() ? NullBuilding.INSTANCE : buildingRepository.get(activeBuilding.get().getId());
                    buildingService.getBuildingSelection().select(building);
                    currentThreeDeeStatusToModel();
                } finally {
                    activeBuildingChanging.set(false);
                }

            });
        }
    }

    /**
     * The 3D status is recomputed whenever the 3D mode or the building service reports an update,
     * and once now.
     */
    private void initThreeDeeMode() {
        threeDeeMode.addUpdateListener(this::currentThreeDeeStatusToModel);
        buildingService.addUpdateListener(this::currentThreeDeeStatusToModel);
        currentThreeDeeStatusToModel();
    }

    /**
     * Uses the per-building status when a building is selected and the general status otherwise.
     * Floor statuses are collected for each floor that has cached FloorData and is still listed by
     * its own building (indexOfFloor is not -1). Everything is read on the calling thread and
     * written to the model and FloorData only on the JavaFX thread.
     */
    private void currentThreeDeeStatusToModel() {
        Building currentBuilding = buildingService.getBuildingSelection().getSelectedBuilding();
        ThreeDeeStatus status = currentBuilding == null ? threeDeeMode.getStatus() : threeDeeMode.getStatusFor(currentBuilding);
        Map<FloorData, ThreeDeeStatus> floorDataStatusMap = new HashMap<>();
        floorRepository.stream().forEach(floor -> {
            FloorData floorData = floorCacheAwt.get(floor.getId());
            if (floorData != null && floor.getBuilding().indexOfFloor(floor) != -1) {
                floorDataStatusMap.put(floorData, buildingService.getFloorModel(floor));
            }
        });
        JavaFXUtil.runLaterInJfxThread(() -> {
            model.setThreeDeeStatus(status);
            floorDataStatusMap.forEach((floorData, status2) -> floorData.setStatus(status2));
        });
    }

    /**
     * Each cache getter returns a read-only view, not a copy, so callers see later cache changes
     * but cannot modify the caches.
     */
    Map<ID, FloorTypeData> getFloorTypeCacheAwt() {
        return Collections.unmodifiableMap(floorTypeCacheAwt);
    }

    Map<ID, MapData> getMapCacheAwt() {
        return Collections.unmodifiableMap(mapCacheAwt);
    }

    Map<ID, FloorData> getFloorCacheAwt() {
        return Collections.unmodifiableMap(floorCacheAwt);
    }

    Map<ID, BuildingData> getBuildingCacheAwt() {
        return Collections.unmodifiableMap(buildingCacheAwt);
    }

}
