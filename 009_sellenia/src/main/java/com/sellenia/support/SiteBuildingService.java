/*
 * Presents one map's building and floor as a BuildingService holding exactly one building, one
 * floor and one floor-to-map link. The constructor looks up the survey building and floor for the
 * map through the FloorManager, converts them to model objects with BuildingMapper, and each
 * iterator method then yields the single stored object.
 */
package com.sellenia.support;

import com.sellenia.modelservice.Building;
import com.sellenia.modelservice.BuildingService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.modelservice.BuildingMapper;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;
import java.util.Iterator;

public class SiteBuildingService implements BuildingService {
	private final Building building;
	private final Floor floor;
	private final FloorMapAssociation floorMapAssociation;

	public SiteBuildingService(FloorManager floorManager, SiteSurveyDomain siteSurveyDomain,
							   Map map, DomainToModelIdMapper idMapper) {
		com.sellenia.sitesurvey.model.building.Building site =
				floorManager.getBuildingForMap(map);
		// With no building found for the map, a placeholder building with id 0 and name "Anonymous
		// Building" stands in, so iteration still yields one entry.
		this.building = site != null ? BuildingMapper.createBuilding(idMapper, site)
				: new Building(0, "Anonymous Building");
		com.sellenia.sitesurvey.model.building.Floor floor1 =
				floorManager.getFloorForMap(map);
		// The floor choice follows whether a building was found, not whether a floor was; the
		// fallback floor is built from fixed values.
		this.floor = site != null ? BuildingMapper.createFloor(idMapper, site,
				floor1, idMapper.getOrCreateModelId(map.getId().toUuid()),
				0.0, 0) : new Floor(0, 0, 1, 0);
		// Built after the floor is set because it reads the chosen floor's id, pairing it with the
		// map's model id.
		this.floorMapAssociation = new FloorMapAssociation(
				this.floor.getFloorId(),
				idMapper.getOrCreateModelId(map.getId().toUuid()));
	}

	@Override
	public Iterator<Building> allBuildings() {
		return Collections.singleton(this.building).iterator();
	}

	@Override
	public Iterator<Floor> allFloors() {
		return Collections.singleton(this.floor).iterator();
	}

	@Override
	public Iterator<FloorMapAssociation> allFloorMapAssociations() {
		return Collections.singleton(this.floorMapAssociation).iterator();
	}
}
