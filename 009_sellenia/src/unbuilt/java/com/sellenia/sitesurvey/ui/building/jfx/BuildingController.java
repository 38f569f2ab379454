/*
 * Connects the building domain to a JavaFX BuildingModel in both directions. Listeners registered
 * at construction fill four id-keyed caches of view data (floor types, maps, floors, buildings)
 * and post model changes with runLaterInJfxThread. View actions bound by bindViewActions run on
 * the domain executor, and most are recorded in the command history as one atomic operation. The
 * active building is mirrored both ways, and a shared flag stops a change from one side being sent
 * straight back. The length unit, active map and 3D status are copied into the model at start-up
 * and again on each update.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.model.building.NullBuilding;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ThreeDeeModeController;
import com.sellenia.support.ThreeDeeStatus;
import com.sellenia.support.FloorManager;
import com.sellenia.support.LengthUnitSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildingController {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(BuildingController.class);

    private final FloorManager buildingService;
    final BuildingModel model;

    /**
     * The caches are keyed by domain id and shared with the repository listener classes, FloorData
     * and BuildingData. They are read and written from the calling threads of repository events,
     * not the JavaFX thread.
     */
    final Map<ID, FloorTypeData> floorTypeCache = new HashMap<>();
    final Map<ID, MapData> mapCache = new HashMap<>();
    final Map<ID, FloorData> floorCache = new HashMap<>();
    final Map<ID, BuildingData> buildingCache = new HashMap<>();

    /**
     * Set while an active-building change is being carried across in either direction. A second
     * change that arrives meanwhile is dropped instead of echoed.
     */
    private final AtomicBoolean activeBuildingChanging = new AtomicBoolean(false);

    /**
     * Runs every domain read and write that a view action triggers, so callers return before the
     * work is done.
     */
    private final Executor domainExecutor;
    private final CommandHistory commandExecutor;

    private final BuildingRepository buildingRepository;
    private final FloorRepository floorRepository;
    final MapRepository mapRepository;
    private final FloorTypeRepository floorTypeRepository;

    private final ThreeDeeModeController threeDeeMode;

    private final ActiveMapSelection activeMapSelection;

    private final LengthUnitSetting lengthUnitSelection;

    private final AlignmentAxisRepository alignmentAxisRepository;

    /**
     * initListeners runs last, because the listeners and sync steps it starts read the fields
     * assigned above.
     */
    public BuildingController(FloorManager buildingService,
                              Executor domainExecutor,
                              CommandHistory commandExecutor,
                              BuildingRepository buildingRepository,
                              FloorRepository floorRepository,
                              MapRepository mapRepository,
                              FloorTypeRepository floorTypeRepository,
                              AlignmentAxisRepository alignmentAxisRepository,
                              LengthUnitSetting lengthUnitSelection,
                              ThreeDeeModeController threeDeeMode,
                              ActiveMapSelection activeMapSelection,
                              BuildingModel model) {
        this.buildingService = buildingService;
        this.domainExecutor = domainExecutor;
        this.commandExecutor = commandExecutor;
        this.buildingRepository = buildingRepository;
        this.floorRepository = floorRepository;
        this.mapRepository = mapRepository;
        this.floorTypeRepository = floorTypeRepository;
        this.threeDeeMode = threeDeeMode;
        this.activeMapSelection = activeMapSelection;
        this.lengthUnitSelection = lengthUnitSelection;
        this.alignmentAxisRepository = alignmentAxisRepository;
        this.model = model;

        initListeners();
    }

    /**
     * Gets the same collaborators from the application and its domain instead of taking them one
     * by one.
     */
    public BuildingController(
            SiteSurveyApplication application,
            BuildingModel model) {
        this.buildingService = application.getBuildingService();
        this.domainExecutor = application.getDomainExecutor();
        this.commandExecutor = application.getCommandExecutor();
        this.buildingRepository = application.getDomain().getBuildingRepository();
        this.floorRepository = application.getDomain().getFloorRepository();
        this.mapRepository = application.getMapRepository();
        this.floorTypeRepository = application.getDomain().getFloorTypeRepository();
        this.threeDeeMode = application.getThreeDeeMode();
        this.activeMapSelection = application.getActiveMapSelection();
        this.lengthUnitSelection = application.getLengthUnitSelection();
        this.alignmentAxisRepository =
                application.getDomain().getAlignmentAxisRepository();
        this.model = model;

        initListeners();
    }

    /**
     * Listener registration comes first. The sync steps that follow push whatever the caches and
     * selections hold at that moment.
     */
    private void initListeners() {
        initFloorTypeRepositoryListener(floorTypeRepository, lengthUnitSelection);
        initLengthUnitSelectionListener(lengthUnitSelection);
        initMapRepositoryListener(mapRepository);
        initFloorRepositoryListener(floorRepository);
        initBuildingRepositoryListener(buildingRepository);
        initAlignmentAxisRepositoryListener(alignmentAxisRepository);
        addActiveMapListener();
        bindActiveBuildingSelection();
        initThreeDeeMode();
    }

    /**
     * The callbacks pass ids, not view data objects, to the domain-side methods. The lookups then
     * happen on the domain executor against the repositories.
     */
    public void bindViewActions(BuildingView view) {
        view.getAddBuildingEvent().addUpdateListener(this::addBuilding);
        view.getRemoveBuildingEvent().addUpdateListener(this::removeBuilding);

        view.addChangeFloorHeightActionListener((data, length) ->
                                                        changeFloorHeight(data.getId(),
                                                                          length));

        view.addChangeFloorThicknessActionListener((data, length) ->
                                                           changeFloorThickness(data.getId(),
                                                                                length));

        view.addChangeFloorTypeActionListener((data, type) ->
                                                      changeFloorType(data.getId(),
                                                                      type.getId()));

        // Each entry maps Optional<MapData> to Optional<ID>. An empty entry stays empty, meaning
        // the floor gets no map.
        view.addInsertFloorsActionListener((floorCount, list) -> insertFloors(floorCount,
                                                                              list
                                                                                      .stream()
                                                                                      .map(opt -> opt
                                                                                              .map(MapData::getId))
                                                                                      .collect(
                                                                                              Collectors.toList())));

        view.addRemoveFloorActionListener(data -> removeFloor(data.getId()));

        view.addRenameBuildingActionListener((data, name) ->
                                                     renameBuilding(data.getId(), name));

        view.addChangeFloorMapActionListener((data, map) ->
                                                     changeFloorMap(data.getId(), map.getId()));

        view.addChangeActiveMapActionListener(data -> changeActiveMap(data.getId()));

        view.addChangeBuildingCoordinatesActionListener(this::changeBuildingCoordinates);
    }

    /**
     * The id and the three strings are read on the calling thread, so the command uses the values
     * as they were at the time of the action.
     */
    private void changeBuildingCoordinates(BuildingData data) {
        ID id = data.getId();
        String siteName = data.getSiteName();
        String latitude = data.getLatitude();
        String longitude = data.getLongitude();

        executeAsDomainExecutorCommand(() -> {
            Building building = buildingRepository.get(id);

            // The tag key is created under the vendor key if it does not exist yet. A null value
            // removes the tag and any other value sets it.
            TagKey site = buildingRepository.getTagKeyRepository()
                                            .getTagKeyOrAddIfNeeded("Site", Optional.of(TagKey.CISCO_VENDOR_KEY));
            if (siteName == null) {
                building.removeTag(site.getKey());
            }
            else {
                building.setTag(site, siteName);
            }

            TagKey latitudeKey = buildingRepository.getTagKeyRepository()
                                                   .getTagKeyOrAddIfNeeded("Latitude", Optional.of(TagKey.CISCO_VENDOR_KEY));
            if (latitude == null) {
                building.removeTag(latitudeKey.getKey());
            }
            else {
                building.setTag(latitudeKey, latitude);
            }

            TagKey longitudeKey = buildingRepository.getTagKeyRepository()
                                                    .getTagKeyOrAddIfNeeded("Longitude", Optional.of(TagKey.CISCO_VENDOR_KEY));
            if (longitude == null) {
                building.removeTag(longitudeKey.getKey());
            }
            else {
                building.setTag(longitudeKey, longitude);
            }

            // Reported once, after all three tags have been set or removed.
            building.getContext().propertyChanged(building);
        });
    }

    void addBuilding() {
        // Runs getCurrentBuilding as a recorded command, and its return value is not used.
        executeAsDomainExecutorCommand(buildingService::getCurrentBuilding);
    }

    void removeBuilding() {
        // Nothing happens when no building is active. The id is read here, before the hand-off to
        // the executor.
        if (model.getActiveBuilding().get() == null) {
            return;
        }
        ID activeBuildingId = model.getActiveBuilding().get().getId();
        executeAsDomainExecutorCommand(() -> {
            // The building is looked up again inside the command, and the command does nothing if
            // it has been removed since.
            Building building = buildingRepository.get(activeBuildingId);
            if (building != null) {
                buildingService.setCurrentBuilding(building);
            }
        });
    }

    void changeFloorHeight(ID floorId, Length newHeight) {
        // If the floor id no longer resolves, the command does nothing.
        executeAsDomainExecutorCommand(() -> {
            Floor floor = floorRepository.get(floorId);
            if (floor != null) {
                floor.setHeight(newHeight);
            }
        });
    }

    void changeFloorThickness(ID floorId, Length newThickness) {
        executeAsDomainExecutorCommand(() -> {
            Floor floor = floorRepository.get(floorId);
            if (floor != null) {
                floor.setFloorThickness(newThickness);
            }
        });
    }

    void changeFloorType(ID floorId, ID floorTypeId) {
        // Both the floor and the floor type must still resolve, or nothing is changed.
        executeAsDomainExecutorCommand(() -> {
            Floor floor = floorRepository.get(floorId);
            FloorType floorType = floorTypeRepository.get(floorTypeId);
            if (floor != null && floorType != null) {
                floor.setFloorType(floorType);
            }
        });
    }

    /**
     * mapIds holds one entry per map to pass on; the floor count is passed separately to
     * createFloors.
     */
    void insertFloors(Integer numberOfFloorsToInsert, List<Optional<ID>> mapIds) {
        if (model.getActiveBuilding().get() == null) {
            return;
        }
        ID activeBuildingId = model.getActiveBuilding().get().getId();
        executeAsDomainExecutorCommand(() -> {
            Building building = buildingRepository.get(activeBuildingId);
            List<com.sellenia.survey.model.map.Map> maps = new ArrayList<>();
            for (Optional<ID> mapIdOptional : mapIds) {
                // An empty entry, or an id the repository returns null for, becomes
                // NullMap.INSTANCE because Optional.map turns a null result into empty. Example:
                // [of(a), empty] becomes [map a, NullMap].
                maps.add(mapIdOptional.map(mapRepository::get)
                                      .orElse(NullMap.INSTANCE));
            }
            if (building != null) {
                buildingService.createFloors(building,
                                             numberOfFloorsToInsert,
                                             maps);
            }
        });
    }

    void removeFloor(ID floorId) {
        if (model.getActiveBuilding() == null) {
            return;
        }
        // The floor is looked up inside the command, and the delete is skipped if it is already
        // gone.
        executeAsDomainExecutorCommand(() -> {
            Floor floorToRemove = floorRepository.get(floorId);
            if (floorToRemove != null) {
                buildingService.deleteFloor(floorToRemove);
            }
        });

    }

    void renameBuilding(ID buildingId, String newName) {
        executeAsDomainExecutorCommand(() -> {
            Building building = buildingRepository.get(buildingId);
            if (building != null) {
                building.setName(newName);
            }
        });
    }

    void changeFloorMap(ID floorId, ID mapId) {
        executeAsDomainExecutorCommand(() -> {
            final Floor floor = floorRepository.get(floorId);
            // NullID selects NullMap, which takes the map off the floor. An unknown id yields
            // null, and the command does nothing.
            final com.sellenia.survey.model.map.Map map = mapId.equals(NullID.INSTANCE)
                    ? NullMap.INSTANCE
                    : mapRepository.get(mapId);
            if (floor != null && map != null) {
                buildingService.assignFloor(map, floor);
            }
        });
    }

    void changeActiveMap(ID mapId) {
        // The selection change runs on the executor directly and is not recorded in the command
        // history.
        domainExecutor.execute(() -> {
            com.sellenia.survey.model.map.Map map = mapRepository.get(mapId);
            if (map != null) {
                activeMapSelection.select(map);
            }
        });
    }

    /**
     * Each action becomes an AtomicOperationCommand run and recorded on the domain executor. A
     * CommandException is only logged, because the caller has already returned.
     */
    private void executeAsDomainExecutorCommand(Runnable runnable) {
        domainExecutor.execute(() -> {
            try {
                commandExecutor.executeAndRecord(new AtomicOperationCommand(runnable));
            }
            catch (CommandException e) {
                LOGGER.error("Error executing building command", e);
            }
        });
    }

    private void initLengthUnitSelectionListener(LengthUnitSetting lengthUnitSelection) {
        lengthUnitSelection.addUpdateListener(() -> lengthUnitToModel(lengthUnitSelection.getLengthUnit()));
        // The current unit is pushed once so the model does not wait for the first change.
        lengthUnitToModel(lengthUnitSelection.getLengthUnit());
    }

    /**
     * Cached floor types are converted on the calling thread. Only the model's own unit is set on
     * the JavaFX thread.
     */
    private void lengthUnitToModel(LengthUnit lengthUnit) {
        floorTypeCache.forEach((id, data) -> data.updateFrom(lengthUnit));

        JavaFXUtil.runLaterInJfxThread(() -> model.setLengthUnit(lengthUnit));
    }

    private void initFloorTypeRepositoryListener(FloorTypeRepository repository,
                                                 LengthUnitSetting lengthUnitSelection) {
        repository.addListener(new FloorTypeRepositoryListener(this, lengthUnitSelection));
    }

    private void initMapRepositoryListener(MapRepository mapRepository) {
        mapRepository.addListener(new MapRepositoryListener(this));
    }

    private void initFloorRepositoryListener(FloorRepository floorRepository) {
        floorRepository.addListener(new FloorRepositoryListener(this));
    }

    private void initBuildingRepositoryListener(BuildingRepository buildingRepository) {
        buildingRepository.addListener(new BuildingRepositoryListener(this));
    }

    private void initAlignmentAxisRepositoryListener(
            AlignmentAxisRepository alignmentAxisRepository) {
        alignmentAxisRepository.addListener(new AlignmentAxisRepositoryListener(this));
    }

    /**
     * computeIfAbsent keeps one BuildingData per building id, so the model and the cache share the
     * same instance.
     */
    BuildingData getOrCreateBuildingData(Building building) {
        return buildingCache.computeIfAbsent(
                building.getId(),
                id -> new BuildingData(building, floorCache));
    }

    private void addActiveMapListener() {
        activeMapSelection.addSelectionUpdateListener(this::activeMapToModel);
        activeMapToModel();
    }

    private void activeMapToModel() {
        com.sellenia.survey.model.map.Map activeMap = activeMapSelection.getSelectedObject();
        // A null map, or a map not yet in mapCache, gives an empty Optional.
        Optional<MapData> mapData = activeMap.isNull()
                ? Optional.empty()
                : Optional.ofNullable(mapCache.get(activeMap.getId()));
        JavaFXUtil.runLaterInJfxThread(() -> model.setActiveMap(mapData));
    }

    /**
     * Wires both directions: model to domain through the property listener, and domain to model
     * through the selection listener. It then copies the current domain selection into the model.
     */
    private void bindActiveBuildingSelection() {
        model.getActiveBuilding().addListener((observable, oldValue, newValue) -> {
            activeBuildingModelToDomain(newValue);
        });

        buildingService.getBuildingSelection().addSelectionUpdateListener(this::activeBuildingToModel);
        activeBuildingToModel();
    }

    private void activeBuildingToModel() {
        Building building = buildingService.getBuildingSelection().getSelectedBuilding();
        // If a change is already in flight, this one is dropped. The flag is cleared only after
        // setActiveBuilding returns, so a model listener fired during that call skips the return
        // trip to the domain.
        if (activeBuildingChanging.compareAndSet(false, true)) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                try {
                    // NullBuilding maps to null in the model.
                    model.setActiveBuilding(building.isNull() ? null : getOrCreateBuildingData(building));
                }
                finally {
                    activeBuildingChanging.set(false);
                }
            });
        }
    }

    private void activeBuildingModelToDomain(BuildingData buildingData) {
        // This is the reverse of activeBuildingToModel. While select runs the flag is still set,
        // so a selection update fired during it is not copied back to the model.
        if (activeBuildingChanging.compareAndSet(false, true)) {
            domainExecutor.execute(() -> {
                try {
                    // A null model value selects NullBuilding. Otherwise the building is fetched
                    // again by id from the repository.
                    Building selectedBuilding = buildingData == null
                            ? NullBuilding.INSTANCE
                            : buildingRepository.get(buildingData.getId());
                    buildingService.getBuildingSelection().select(selectedBuilding);
                    // The 3D status depends on the selected building, so it is recomputed after
                    // the selection changes.
                    currentThreeDeeStatusToModel();
                }
                finally {
                    activeBuildingChanging.set(false);
                }
            });
        }
    }

    private void initThreeDeeMode() {
        // Updates from either the 3D mode or the floor manager recompute the status. It is then
        // pushed once at start-up.
        threeDeeMode.addUpdateListener(this::currentThreeDeeStatusToModel);
        buildingService.addUpdateListener(this::currentThreeDeeStatusToModel);
        currentThreeDeeStatusToModel();
    }

    private void currentThreeDeeStatusToModel() {
        Building building = buildingService.getBuildingSelection().getSelectedBuilding();
        // With no building, the general status is used. Otherwise the status is computed for that
        // building.
        ThreeDeeStatus status = building == null ? threeDeeMode.getStatus() : threeDeeMode.getStatus(building);
        Map<FloorData, ThreeDeeStatus> statusByFloorData = new HashMap<>();
        floorRepository
                .stream()
                .forEach(floor -> {
                    FloorData floorData = floorCache.get(floor.getId());
                    // Only floors that have cached FloorData and are still listed in their
                    // building, where indexOfFloor is not -1, get a status.
                    if (floorData != null && floor.getBuilding().indexOfFloor(floor) != -1) {
                        statusByFloorData.put(floorData,
                                              buildingService.getFloorModel(floor));
                    }
                });
        // The statuses are computed on the calling thread, and only the assignments run on the
        // JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            model.setThreeDeeStatus(status);
            statusByFloorData.forEach(FloorData::setStatus);
        });
    }

}
