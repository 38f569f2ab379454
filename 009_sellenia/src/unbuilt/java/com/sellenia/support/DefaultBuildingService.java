/*
 * Manages buildings and their floors across the site-survey repositories and judges whether a
 * building is ready for a 3D model. Floors are created, inserted and deleted in both the floor
 * repository and their building. Readiness checks report the first problem found, in a fixed
 * order: missing map, scale or alignment, then a coordinate validation. That validation runs on a
 * model service rebuilt from the repositories on every call. Repository listeners registered in
 * the constructor fire the shared update support, and a map-selection listener keeps the building
 * selection on the building of the selected map.
 */
package com.sellenia.support;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.modelservice.util.CoordinateSystemValidator;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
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
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.repository.RepositoryListener;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultBuildingService implements FloorManager {
	/**
	 * Fired by EntityListener on any change in the five repositories observed; listeners join it
	 * through addUpdateListener.
	 */
	final UpdateSupport updates = new UpdateSupport();
	/**
	 * Read by ValidationStatusVisitor to put the length unit's name into the scale error text.
	 */
	final LengthUnitSetting surveyContext;

	private final BuildingRepository buildings;
	private final FloorRepository floors;
	private final MapRepository maps;
	private final FloorTypeRepository floorTypes;
	private final AlignmentAxisRepository alignmentAxes;
	private final BuildingSelection buildingSelection;
	private final CoordinateSystemValidator coordinateValidator;
	/**
	 * Never reset, so each generated name continues from the last number tried.
	 */
	private int defaultNameCounter = 1;

	public DefaultBuildingService(BuildingRepository buildings,
								  FloorRepository floors,
								  MapRepository maps,
								  ActiveMapSelection selection,
								  FloorTypeRepository floorTypes,
								  AlignmentAxisRepository alignmentAxes,
								  LengthUnitSetting surveyContext) {
		this.buildings = buildings;
		this.floors = floors;
		this.maps = maps;
		this.floorTypes = floorTypes;
		this.alignmentAxes = alignmentAxes;
		this.surveyContext = surveyContext;
		// Must exist before initialize, which fills its options from the building repository.
		buildingSelection = new BuildingSelection();
		initialize();
		observeSelection(selection);
		// The building repository ends up with two listeners: the BuildingListener from initialize
		// refreshes options, and this one fires update events.
		buildings.addListener(createRepositoryListener());
		floors.addListener(createRepositoryListener());
		floorTypes.addListener(createRepositoryListener());
		maps.addListener(createRepositoryListener());
		alignmentAxes.addListener(createRepositoryListener());
		this.coordinateValidator = new DefaultCoordinateSystemValidator();
	}

	public DefaultBuildingService(SiteSurveyDomain domain,
								  ActiveMapSelection selection,
								  LengthUnitSetting lengthUnitSetting) {
		this(domain.getBuildingRepository(),
				domain.getFloorRepository(),
				domain.getMapRepository(),
				selection,
				domain.getFloorTypeRepository(),
				domain.getAlignmentAxisRepository(),
				lengthUnitSetting);
	}

	private void observeSelection(ActiveMapSelection selection) {
		selection.addSelectionUpdateListener(new SelectionUpdateListener(this, selection));
	}

	/**
	 * A building that is the repository's null object leaves the current selection unchanged.
	 */
	void selectBuildingForMap(Map map) {
		Building building = this.buildings.buildingForMap(map);

		if(!building.isNull()) {
			this.buildingSelection.select(building);
		}
	}

	private void initialize() {
		buildings.addListener(new BuildingListener(this));
		refreshBuildingOptions();
	}

	protected void refreshBuildingOptions() {
		buildingSelection.setOptions(buildings.listAll());
	}

	@Override
	public Floor getFloor(final Building building) {
		final Floor floor = new Floor(new ID(), building, Floor.DEFAULT_HEIGHT, NullMap.INSTANCE,
				findDefaultFloorType());
		floors.add(floor);
		building.addFloor(floor);
		return floor;
	}

	/**
	 * Returns the first floor type flagged as default. Otherwise it returns the one whose max
	 * floor attenuation in dB per meter is closest to 30; on a tie the earlier one is kept. With
	 * no floor types it returns null. Example: types at 25 and 33 give distances 5 and 3, so 33
	 * wins.
	 */
	private FloorType findDefaultFloorType() {
		FloorType result = null;
		Iterator<FloorType> iter = floorTypes.findAll();
		while (iter.hasNext()) {
			FloorType floorType = iter.next();
			if (floorType.isDefault()) {
				return floorType;
			}
			if(result == null || Math.abs(30 -result.getMaxFloorAttenuationFactor()
					.todBPerMeter()) > Math.abs(30 -floorType.getMaxFloorAttenuationFactor()
					.todBPerMeter())) {
				result = floorType;
			}
		}
		return result;
	}

	private Floor createFloorAt(Building building, int index) {
		// Valid indices run from 0 to the floor count inclusive; the count itself appends at the
		// top.
		if(index < 0 || index > building.getNumberOfFloors()) {
			throw new IllegalArgumentException("floor index " + index + " out of range");
		}
		Floor floor = new Floor(building, findDefaultFloorType());
		floors.add(floor);
		building.addFloor(index, floor);
		return floor;
	}

	@Override
	public Floor resolveFloor(final Floor floor) {
		final Building building = floor.getBuilding();
		return createFloorAt(building, building.indexOfFloor(floor));
	}

	@Override
	public List<Floor> createFloors(Building target, int index, List<Map> floors) {
		final List<Floor> result = floors.stream()
				.map(map -> new Floor(
						new ID(), target, Floor.DEFAULT_HEIGHT, map, findDefaultFloorType()))
				.collect(Collectors.toList());
		this.floors.addAll(result);
		target.addFloors(index, result);
		return result;
	}

	@Override
	public void deleteFloor(final Floor floor) {
		final Building building = floor.getBuilding();
		floors.remove(floor);
		building.removeFloor(floor);
	}

	@Override
	public void removeFloorForMap(Map map) {
		List<Floor> floorList = floors.listAll();
		for (Floor floor : floorList) {
			if (floor.getMap().equals(map)) {
				deleteFloor(floor);
			}
		}
	}

	@Override
	public void addUpdateListener(UpdateListener listener) {
		this.updates.addUpdateListener(listener);
	}

	@Override
	public void assignFloor(Map map, Floor floor) {
		floor.setMap(map);
	}

	@Override
	public ThreeDeeStatus getFloorModel(final Floor floor) {
		List<ThreeDeeStatus> problems = listFloorModels(floor);
		if (problems.isEmpty()) {
			return ThreeDeeStatus.createOkStatus;
		}
		return problems.get(0);
	}

	@Override
	public List<ThreeDeeStatus> listFloorModels(Floor floor) {
		List<ThreeDeeStatus> allProblems = new ArrayList<>();

		if (!floor.hasSelectedMap()) {
			allProblems.add(ThreeDeeStatus.mapMissingStatus);
		}

		if (floor.getMap().getScale().equals(NullScale.getInstance())) {
			allProblems.add(ThreeDeeStatus.scaleMissingStatus);
		}
		List<AlignmentAxis> floorAxes = CollectionUtils.listFrom(alignmentAxes
				.findAll(alignedAxesSpecification(floor)));

		if (floorAxes.size() < 2) {
			allProblems.add(ThreeDeeStatus.alignmentMissingStatus);
		}
		// The neighbour list can hold the floor itself, so it is removed to avoid checking the
		// floor against its own map.
		List<Floor> neighborFloors = floor.getBuilding().getNeighbouringFloors(floor, 1);
		neighborFloors.remove(floor);

		for(Floor neighbor : neighborFloors) {
			Set<Map> colinearMaps = alignmentAxes
					.findMapsWithColinearAlignmentAxes(floor.getMap(), neighbor.getMap());
			if(colinearMaps.contains(floor.getMap())) {
				allProblems.add(ThreeDeeStatus.alignmentAxisOnLineStatus);
			}
		}
		addCoordinateProblem(floor, allProblems);
		return allProblems;
	}

	private void addCoordinateProblem(Floor floor, List<ThreeDeeStatus> allProblems) {
		// Validates the coordinate system of the whole building. A failure counts for this floor
		// only if the floor's map is among the maps the validator marks invalid.
		final ModelService modelService = createModelService();
		CoordinateSystemValidator.ValidationResult result = coordinateValidator.validate(modelService, modelService,
				modelService.getDomainToModelIdMapper()
						.getOrCreateModelId(floor.getBuilding().getId().toUuid()));
		if (result.isError()) {
			Set<Map> invalidMaps = findInvalidMaps(result,
					modelService.getDomainToModelIdMapper());
			if (invalidMaps.contains(floor.getMap())) {
				allProblems.add(toProblem(result));
			}
		}
	}

	@Override
	public void updateFloor(Floor floor, Set<AccessPoint> accessPoints,
							 java.util.Map<AccessPoint, Position> positions, Floor newFloor,
							 Building newBuilding) {
		// Moves each access point's position from the old floor's map onto newFloor's map and
		// overwrites the entries in positions in place. Every access point in accessPoints needs
		// an entry in positions. The target floor id comes from newBuilding's model id and
		// newFloor's index in that building.
		final ModelService modelService = createModelService();
		try {
			final CoordinateSystemManager coordinateManager = CoordinateSystemManagerFactory.getInstance()
					.create(modelService, modelService);
			long mapId = modelService.getDomainToModelIdMapper()
					.getOrCreateModelId(floor.getMap().getId().toUuid());
			long floorId = BuildingMapper.constructFloorId(modelService.getDomainToModelIdMapper()
					.getOrCreateModelId(newBuilding.getId().toUuid()), newBuilding.indexOfFloor(newFloor));

			for (AccessPoint ap : accessPoints) {
				Position position = positions.get(ap);
				Point point = position.getPoint();
				MapPoint mapPoint = convertToMapPoint(coordinateManager,
						new MapPoint(mapId, point.getX(), point.getY()), floorId);
				positions.put(ap,
						new Position(newFloor.getMap(), new Point(mapPoint.getX(), mapPoint.getY())));
			}
		} catch (InitializationException e) {
			// Don't update the positions
		}
	}

	private MapPoint convertToMapPoint(final CoordinateSystemManager coordinateManager,
									   final MapPoint sourceMapPoint, long floorId) {
		// Goes through floor coordinates at height 0.0: source map point to floor point, then to a
		// map point on the target floor.
		FloorPoint point = coordinateManager.getFloorPoint(sourceMapPoint, 0.0);
		return coordinateManager.getMapPoint(point.getX(), point.getY(), 0.0, floorId);
	}

	private Specification<AlignmentAxis> alignedAxesSpecification(final Floor floor) {
		return new AxisOnFloorSpecification(this,floor);
	}

	private <T extends Entity> RepositoryListener<T> createRepositoryListener() {
		return new EntityListener<>(this);
	}

	@Override
	public Floor getFloorForMap(Map map) {
		// Returns the first matching floor, or null when no floor uses the map.
		Iterator<Floor> iter = floors.findAll(new FloorOfMapSpecification(this, map));
		if (iter.hasNext()) {
			return iter.next();
		}
		return null;
	}

	@Override
	public Building getBuildingForMap(Map map) {
		Floor floor = getFloorForMap(map);
		return floor == null ? null : floor.getBuilding();
	}

	private ThreeDeeStatus toProblem(CoordinateSystemValidator.ValidationResult result) {
		return result.accept(new ValidationStatusVisitor(this));
	}

	private Set<Map> findInvalidMaps(final CoordinateSystemValidator.ValidationResult result,
									 final DomainToModelIdMapper mapper) {
		InvalidMapCollector collector = new InvalidMapCollector(maps, mapper);
		result.accept(collector);
		return collector.getInvalidMaps();
	}

	private ModelService createModelService() {
		// A new model service is built on each call. The three mappers share its
		// DomainToModelIdMapper, so later id lookups made through that mapper use the same model
		// ids.
		final EsxModelService modelService = new EsxModelService();
		new MapMapper(modelService.getDomainToModelIdMapper(),
				maps, modelService).mapMapRepository();
		new AlignmentAxisMapper(modelService.getDomainToModelIdMapper(),
				alignmentAxes, modelService).mapReferencePoints();
		new BuildingMapper(modelService.getDomainToModelIdMapper(),
				buildings, maps, modelService).mapBuildings();
		return modelService;
	}

	@Override
	public ThreeDeeStatus getCurrentFloorModel() {
		return getBuildingFloorModel(this.buildingSelection.getSelectedBuilding());
	}

	@Override
	public ThreeDeeStatus getBuildingFloorModel(final Building building) {
		if (building.getNumberOfFloors() < 2) {
			return ThreeDeeStatus.notEnoughFloorsStatus;
		}

		final List<Floor> floors = Lists.newArrayList(building.getFloors());
		if (floors.stream().anyMatch(input -> input.getMap().isNull())) {
			return ThreeDeeStatus.mapMissingStatus;
		}
		if (floors.size() < 2) {
			return ThreeDeeStatus.mapMissingStatus;
		}

		for (Floor floor : floors) {
			if (floor.getMap().getScale().equals(NullScale.getInstance())) {
				return ThreeDeeStatus.scaleMissingStatus;
			}
		}

		for (Floor floor : floors) {
			ThreeDeeStatus phase = getFloorModel(floor);
			if (!phase.isOk()) {
				return phase;
			}
		}
		return ThreeDeeStatus.createOkStatus;
	}

	@Override
	public BuildingSelection getBuildingSelection() {
		return buildingSelection;
	}

	@Override
	public synchronized Building getCurrentBuilding() {
		String name = generateDefaultName();
		Building building = new Building(name);
		buildings.add(building);
		buildingSelection.select(building);
		return building;
	}

	/**
	 * Generates a default name for a new building.
	 * @return A non null default name for a building.
	 */
	private String generateDefaultName() {
		String defaultNamePattern = Messages.getString("DefaultBuildingService.defaultName");
		String result;
		// Example: with the counter at 1 and the name for 1 already taken, the name for 2 is
		// tried; if that is free it is used and the counter stays at 3. Names match regardless of
		// case.
		result = MessageFormat.format(defaultNamePattern,
				Integer.valueOf(defaultNameCounter++));
		while(isBuildingNameTaken(result)) {
			result = MessageFormat.format(defaultNamePattern,
					Integer.valueOf(defaultNameCounter++));
		}
		return result;
	}

	private boolean isBuildingNameTaken(String defaultName) {
		return buildings.stream()
				.anyMatch(input -> input.getName().equalsIgnoreCase(defaultName));
	}

	@Override
	public void setCurrentBuilding(Building building) {
		for(Floor floor :CollectionUtils.listFrom(building.getFloors())) {
			deleteFloor(floor);
		}
		buildings.remove(building);
	}
}
