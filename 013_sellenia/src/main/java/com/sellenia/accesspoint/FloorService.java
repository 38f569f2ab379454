/*
 * Manages buildings and their floors across the building, floor, map, floor-type and
 * alignment-axis repositories, and checks whether a floor or building is ready for a 3D model. The
 * constructor wires listeners: building events reload the building selection's options, every
 * repository event fires the shared update support, and a change of active map selects the
 * building owning that map. New floors get a default floor type and go into both the floor
 * repository and their building. Readiness checks report ThreeDeeStatus problems for map, scale,
 * alignment axes and coordinate consistency, the last validated against a model service rebuilt
 * from the repositories on each call.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.modelservice.util.CoordinateSystemValidator;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.modelservice.AlignmentAxisMapper;
import com.sellenia.sitesurvey.project.modelservice.BuildingMapper;
import com.sellenia.sitesurvey.project.modelservice.MapMapper;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.visualization.factory.VisualizationManagerFactory;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class FloorService implements FloorManager {

    /**
     * Shared with EntityListener, which fires stateUpdated on it for every repository change;
     * listeners added through addUpdateListener hear those.
     */
    final UpdateSupport updateSupport = new UpdateSupport();
    final LengthUnitSetting context;
    private final BuildingRepository buildings;
    private final FloorRepository floors;
    private final MapRepository maps;
    private final FloorTypeRepository floorTypes;
    private final AlignmentAxisRepository alignmentAxes;
    private final BuildingSelection buildingSelection;
    final ActiveMapSelection mapSelection;
    private final CoordinateSystemValidator coordinateValidator;
    /**
     * Counter for default building names that only grows, so a number skipped because its name was
     * taken is never tried again.
     */
    private int nextBuildingNumber = 1;

    public FloorService(SiteSurveyDomain domain, ActiveMapSelection mapSelection, LengthUnitSetting context) {
        this(domain.getBuildingRepository(), domain.getFloorRepository(), domain.getMapRepository(), mapSelection,
                domain.getFloorTypeRepository(), domain.getAlignmentAxisRepository(), context);
    }

    public FloorService(BuildingRepository buildings, FloorRepository floors, MapRepository maps,
                        ActiveMapSelection mapSelection, FloorTypeRepository floorTypes,
                        AlignmentAxisRepository alignmentAxes, LengthUnitSetting context) {
        super();
        this.buildings = buildings;
        this.floors = floors;
        this.maps = maps;
        this.floorTypes = floorTypes;
        this.alignmentAxes = alignmentAxes;
        this.context = context;
        this.buildingSelection = new BuildingSelection();
        this.mapSelection = mapSelection;
        // Must follow the creation of buildingSelection, because registerListeners immediately
        // fills its options from the repository.
        registerListeners();
        listenToSelection(mapSelection);
        // Each repository gets its own EntityListener, so a change in any of them notifies the
        // update listeners.
        buildings.addListener(entityListener());
        floors.addListener(entityListener());
        floorTypes.addListener(entityListener());
        maps.addListener(entityListener());
        alignmentAxes.addListener(entityListener());
        // Looked up by name from the visualization object factory; the cast throws
        // ClassCastException if the factory returns another type.
        this.coordinateValidator = (CoordinateSystemValidator) VisualizationManagerFactory.getObjectFactoryService().createObject("CoordinateSystemValidator");
    }

    private void listenToSelection(ActiveMapSelection mapSelection) {
        mapSelection.addSelectionUpdateListener(new MapSelectionListener(this, mapSelection));
    }

    /**
     * Called by MapSelectionListener; a map without a building yields a null-object building and
     * leaves the selection unchanged.
     */
    void selectBuildingForMap(Map map) {
        Building building = buildings.buildingForMap(map);
        if (!building.isNull())
            buildingSelection.select(building);
    }

    private void registerListeners() {
        buildings.addListener(new BuildingListener(this));
        refreshBuildingOptions();
    }

    /**
     * Replaces the selection's options with the full building list; runs at construction and on
     * every building event.
     */
    protected void refreshBuildingOptions() {
        buildingSelection.setOptions(buildings.listAll());
    }

    /**
     * Creates a new floor with default height, no map and the default floor type, adds it to the
     * repository and appends it to the building; each call makes another floor.
     */
    @Override
    public Floor getFirstFloor(Building building) {
        Floor floor = new Floor(new ID(), building, Floor.DEFAULT_HEIGHT, NullMap.INSTANCE, defaultFloorType());
        floors.add(floor);
        building.addFloor(floor);
        return floor;
    }

    // Prefers the default type, otherwise the type whose attenuation is closest to 30 dB per meter
    private FloorType defaultFloorType() {
        FloorType best = null;
        for(Iterator<FloorType> i = floorTypes.findAll(); i.hasNext();) {
            FloorType t = i.next();
            if(t.isDefault())
                return t;
            // Example: with types at 20 and 35 dB per meter the distances from 30 are 10 and 5, so
            // 35 wins; on a tie the earlier type stays, since only a strictly smaller distance
            // replaces best.
            if((best == null) || (Math.abs(30 - best.getFloorAttenuation().todBPerMeter()) > Math.abs(30 - t.getFloorAttenuation().todBPerMeter())))
                best = t;
        }
        // Reached only when no type is marked default; with an empty repository this is null, and
        // that null goes into the new floor.
        return best;
    }

    private Floor insertFloorAt(Building building, int index) {
        // An index equal to the floor count is allowed and appends; with 3 floors, indices 0 to 3
        // pass.
        if(index < 0 || index > building.getNumberOfFloors())
            throw new IllegalArgumentException("floor index " + index + " out of range");
        Floor floor = new Floor(building, defaultFloorType());
        floors.add(floor);
        building.addFloor(index, floor);
        return floor;
    }

    /**
     * Inserts a new empty floor at rel's index, so rel and the floors after it move up by one.
     */
    @Override
    public Floor selectFloor(Floor rel) {
        Building building = rel.getBuilding();
        return insertFloorAt(building, building.indexOfFloor(rel));
    }

    @Override
    public List<Floor> createFloors(Building building, int index, List<Map> maps) {
        List<Floor> result = maps.stream()
                .map(map -> new Floor(new ID(), building, Floor.DEFAULT_HEIGHT, map, defaultFloorType()))
                .collect(Collectors.toList());
        // The floors go into the repository in one batch before the building receives them at
        // index; an empty map list adds nothing.
        floors.addAll(result);
        building.addFloors(index, result);
        return result;
    }

    /**
     * Removes the floor from both the repository and its building; the map it referenced is left
     * in place.
     */
    @Override
    public void deleteFloor(Floor floor) {
        Building building = floor.getBuilding();
        floors.remove(floor);
        building.removeFloor(floor);
    }

    @Override
    public void removeFloor(Map map) {
        // Deletes every floor showing this map, not just the first one found.
        for(Floor floor : floors.listAll())
            if(floor.getMap().equals(map))
                deleteFloor(floor);
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    /**
     * Only changes the floor's map; the previous map is neither removed nor checked.
     */
    @Override
    public void assignFloor(Map map, Floor floor) {
        floor.setMap(map);
    }

    /**
     * Returns the first problem in check order (map, scale, alignment, colinear axes,
     * coordinates), or OK when there is none.
     */
    @Override
    public ThreeDeeStatus getFloorModel(Floor floor) {
        List<ThreeDeeStatus> messages = getFloorModels(floor);
        return messages.isEmpty() ? ThreeDeeStatus.OK : messages.get(0);
    }

    @Override
    public List<ThreeDeeStatus> getFloorModels(Floor floor) {
        List<ThreeDeeStatus> messages = new ArrayList<>();
        // The checks are not exclusive, so one floor can collect several entries.
        if(!floor.hasSelectedMap())
            messages.add(ThreeDeeStatus.MAP_MISSING);
        if(floor.getMap().getScale().equals(NullScale.getInstance()))
            messages.add(ThreeDeeStatus.SCALE_MISSING);
        // Counts the axes placed on this floor's map; with one placed axis the count is 1 and
        // ALIGNMENT_MISSING is added.
        if(CollectionUtils.listFrom(alignmentAxes.findAll(alignedAxesSpecification(floor))).size() < 2)
            messages.add(ThreeDeeStatus.ALIGNMENT_MISSING);
        List<Floor> neighbourFloors = floor.getBuilding().getNeighbouringFloors(floor, 1);
        // Removed in case the neighbour list holds the floor itself, so it is never compared with
        // its own map.
        neighbourFloors.remove(floor);
        for(Floor neighbour : neighbourFloors) {
            // One entry is added for each neighbour whose map shares colinear axes with this
            // floor's map, so two such neighbours add the status twice.
            if(alignmentAxes.findMapsWithColinearAlignmentAxes(floor.getMap(), neighbour.getMap())
                    .contains(floor.getMap()))
                messages.add(ThreeDeeStatus.ALIGNMENT_AXIS_ON_LINE);
        }
        addCoordinateProblem(floor, messages);
        return messages;
    }

    private void addCoordinateProblem(Floor floor, List<ThreeDeeStatus> messages) {
        // A new model service is built from all repositories on every call.
        ModelService modelService = buildModelService();
        // Validates the whole building's coordinate system; the building id is mapped to a model
        // id, which is created if the mapping lacks one.
        CoordinateSystemValidator.ValidationResult result = coordinateValidator.validate(
                modelService,
                modelService,
                modelService.getDomainToModelIdMapper().getOrCreateModelId(floor.getBuilding().getId().toUuid()));

        if (!result.isError()) {
            return;
        }
        // A building-wide error is reported for this floor only when it involves this floor's map.
        if (!findMapsInValidation(result, modelService.getDomainToModelIdMapper()).contains(floor.getMap())) {
            return;
        }
        messages.add(toProblem(result));
    }

    private Specification<AlignmentAxis> alignedAxesSpecification(Floor floor) {
        return new AlignedAxisSpecification(this, floor);
    }

    /**
     * A new listener per repository, all forwarding to the same update support.
     */
    private <T extends Entity> RepositoryListener<T> entityListener() {
        return new EntityListener(this);
    }

    @Override
    public Floor getFloorOfMap(Map map) {
        // Returns the first floor that FloorMapMatcher accepts, or null when there is none.
        Iterator<Floor> i = floors.findAll(new FloorMapMatcher(this, map));
        if (i.hasNext()) {
            return i.next();
        } else
            return null;
    }

    @Override
    public Building getBuildingOfMap(Map map) {
        // Null when no floor holds the map.
        Floor floor = getFloorOfMap(map);
        return (floor == null) ? null : floor.getBuilding();
    }

    private ThreeDeeStatus toProblem(CoordinateSystemValidator.ValidationResult validationResult) {
        return validationResult.accept(new ValidationStatusVisitor(this));
    }

    private Set<Map> findMapsInValidation(CoordinateSystemValidator.ValidationResult result,
                                          DomainToModelIdMapper domainToModelIdMapper) {

        CoordinateValidationMapCollector collector = new CoordinateValidationMapCollector(
                maps,
                domainToModelIdMapper
        );

        result.accept(collector);

        return collector.getAffectedMaps();
    }

    /**
     * Maps, then alignment axes as reference points, then buildings are mapped into a fresh ESX
     * model service, all sharing its one domain-to-model id mapper.
     */
    private ModelService buildModelService() {
        EsxModelService modelService = new EsxModelService();
        new MapMapper(modelService.getDomainToModelIdMapper(), this.maps, modelService).mapMapRepository();
        new AlignmentAxisMapper(modelService.getDomainToModelIdMapper(),
                this.alignmentAxes, modelService).mapReferencePoints();
        new BuildingMapper(modelService.getDomainToModelIdMapper(),
                this.buildings, maps, modelService).mapBuildings();

        return modelService;
    }
    
    @Override
    public ThreeDeeStatus getSelectedFloorModel() {
        // Checks the building chosen in the building selection, not the active map.
        return getBuildingFloorModel(buildingSelection.getSelectedBuilding());
    }

    @Override
    public ThreeDeeStatus getBuildingFloorModel(Building building) {
        // Returns on the first failure, checking in this order: floor count, missing maps, missing
        // scales, then each floor's full check.
        if(building.getNumberOfFloors() < 2)
            return ThreeDeeStatus.NOT_ENOUGH_FLOORS;
        List<Floor> buildingFloors = Lists.newArrayList(building.getFloors());
        if(buildingFloors.stream().anyMatch(
                floor -> floor.getMap().isNull()))
            return ThreeDeeStatus.MAP_MISSING;
        if(buildingFloors.size() < 2)
            return ThreeDeeStatus.MAP_MISSING;
        for(Floor floor : buildingFloors) {
            if(floor.getMap().getScale().equals(NullScale.getInstance()))
                return ThreeDeeStatus.SCALE_MISSING;
        }
        // Each floor's full check also rebuilds the model service for the coordinate check, so the
        // cost grows with the number of floors.
        for(Floor floor : buildingFloors) {
            ThreeDeeStatus status = getFloorModel(floor);
            if(!status.isOk())
                return status;
        }
        return ThreeDeeStatus.OK;
    }

    @Override
    public BuildingSelection getBuildingSelection() {
        return buildingSelection;
    }

    /**
     * Creates, stores and selects a new building with the next free default name; it is
     * synchronized so concurrent calls do not read the same name counter.
     */
    @Override
    public synchronized Building getSelectedBuilding() {
        String name = generateBuildingName();
        Building building = new Building(name);
        buildings.add(building);
        buildingSelection.select(building);
        return building;
    }

    /**
     * The message pattern gets the counter as its argument; if the name for 1 already exists, the
     * loop tries 2 and the counter ends at 3, one past the number used.
     */
    private String generateBuildingName() {
        String buildingName = Messages.getString("DefaultBuildingService.defaultName");
        String nextFree = MessageFormat.format(buildingName, nextBuildingNumber++);
        while(hasBuildingNamed(nextFree))
            nextFree = MessageFormat.format(buildingName, nextBuildingNumber++);
        return nextFree;
    }

    private boolean hasBuildingNamed(String name) {
        // The comparison ignores case, so a name that differs only in case counts as taken.
        return buildings.stream().anyMatch(building -> building.getName().equalsIgnoreCase(name));
    }

    @Override
    public void selectBuilding(Building building) {
        for(Floor floor : CollectionUtils.listFrom(building.getFloors()))
            deleteFloor(floor);
        buildings.remove(building);
    }
    
}
