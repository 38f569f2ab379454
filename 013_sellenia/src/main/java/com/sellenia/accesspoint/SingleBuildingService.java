/*
 * Presents the active map as a model with exactly one building, one floor and one floor-to-map
 * association. The building and floor are mapped from the site-survey building and floor that hold
 * the map. When the map belongs to no building, placeholder objects with id 0 are used instead.
 * Each iterator method returns a new one-element iterator, so callers may iterate more than once.
 */
package com.sellenia.accesspoint;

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

public class SingleBuildingService implements BuildingService {
  private final Building building;
  private final Floor floor;
  private final FloorMapAssociation floorMapAssociation;

  public SingleBuildingService(FloorManager floorManager, SiteSurveyDomain domain, Map activeMap, DomainToModelIdMapper domainToModelIdMapper) {
    com.sellenia.sitesurvey.model.building.Building siteSurveyBuilding = floorManager.getBuildingOfMap(activeMap);
    // Placeholder building with id 0 when the map belongs to no building.
    this.building = siteSurveyBuilding != null ? BuildingMapper.createBuilding(domainToModelIdMapper, siteSurveyBuilding) :
        new Building(0, "Anonymous Building");
    com.sellenia.sitesurvey.model.building.Floor siteSurveyFloor = floorManager.getFloorOfMap(activeMap);
    // The mapped floor receives the active map's model id and zero for the two trailing arguments.
    this.floor = siteSurveyBuilding != null ? BuildingMapper.createFloor(domainToModelIdMapper,
        siteSurveyBuilding, siteSurveyFloor,
        domainToModelIdMapper.getOrCreateModelId(activeMap.getId().toUuid()),  0.0, 0) :
        new Floor(0, 0, 1, 0.0);
    // Links the floor's id to the active map's model id; with one floor and one map this is the
    // only association.
    this.floorMapAssociation = new FloorMapAssociation(floor.getFloorId(), domainToModelIdMapper.getOrCreateModelId(activeMap.getId().toUuid()));
  }

  public Iterator<Building> allBuildings() {
    return Collections.singleton(building).iterator();
  }

  public Iterator<Floor> allFloors() {
    return Collections.singleton(floor).iterator();
  }

  public Iterator<FloorMapAssociation> allFloorMapAssociations() {
    return Collections.singleton(floorMapAssociation).iterator();
  }
}
