/*
 * Bundles the map-scoped services for modelling coverage on one map: an id mapper, topology,
 * building and wall/attenuation environment services, plus the map's client areas. All are built
 * once in the constructor. For a null map every service is null and the area set is empty, a case
 * hasMap reports.
 */
package com.sellenia.accesspoint;

import com.sellenia.modelservice.BuildingService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.MapTopologyService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.project.modelservice.SiteSurveyEnvironmentStructureService;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;
import java.util.Set;

public class MapCoverageModel {
  
  final Map map;
  final DomainToModelIdMapper idMapper;
  final MapTopologyService topologyService;
  final BuildingService buildingService;
  final EnvironmentStructureService environmentService;

  /** Empty when the map is a null map. */
  final Set<CapacityRelatedArea> clientAreas;

  /**
   * Constructs the model for the provided map, using the floor manager.
   */
  public MapCoverageModel(
      final SiteSurveyDomain domain, 
      final FloorManager floorManager, 
      final Map map)
  {
    this.map = map;
    // map itself must be non-null; a null-object map, where isNull is true, takes the else branch.
    if(map.isNull() != true) {
      // This one mapper is passed to all three services.
      this.idMapper = new DomainToModelIdMapper();
      this.topologyService = new SingleMapTopologyService(domain, map, this.idMapper);
      this.buildingService = new SingleBuildingService(floorManager, domain, map, this.idMapper);
      // The environment service reads the wall, attenuation and floor-hole repositories through
      // SameMapSpecification, which matches only this map.
      this.environmentService =
          new SiteSurveyEnvironmentStructureService(
              domain.getWallPointRepository(),
              domain.getWallSegmentRepository(),
              domain.getWallTypeRepository(),
              domain.getAttenuationAreaRepository(),
              domain.getAttenuationAreaTypeRepository(),
              domain.getHoleInFloorRepository(),
              new SameMapSpecification(this, map),
              this.idMapper);        
      // Only the keys of the client-area map are kept, as a view of that map's key set.
      this.clientAreas = domain.getCapacityRelatedAreaRepository().getClientAreaPolygonsForMap(map).keySet();
    } else {
      this.idMapper = null;
      this.topologyService = null;
      this.buildingService = null;
      this.environmentService = null;
      this.clientAreas = Collections.emptySet();
    }

  }

  public boolean hasMap() {
    return !map.isNull();
  }

}
