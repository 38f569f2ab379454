/*
 * Bundles the per-map model services (topology, building and environment structure) with the map's
 * client areas, all built in the constructor. For a null map every service field stays null and
 * the client area set is empty, so callers check hasMap() before touching the services.
 */
package com.sellenia.support;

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

public class MapModelServices {

    final Map map;
    final DomainToModelIdMapper idMapper;
    final MapTopologyService topologyService;
    final BuildingService buildingService;
    final EnvironmentStructureService environmentStructure;
    final Set<CapacityRelatedArea> clientAreas;

    public MapModelServices(
        SiteSurveyDomain domain,
        FloorManager floorManager,
        Map map
    ) {
        this.map = map;
        // Only a real map gets services. The environment structure service reads the wall,
        // attenuation area and floor-hole repositories, limited to this map through a
        // MapSpecification.
        if (!map.isNull()) {
            // One mapper instance is shared by all three services.
            this.idMapper = new DomainToModelIdMapper();
            this.topologyService = new SiteMapTopologyService(domain, map, this.idMapper);
            this.buildingService = new SiteBuildingService(floorManager, domain, map, this.idMapper);
            this.environmentStructure = new SiteSurveyEnvironmentStructureService(
                domain.getWallPointRepository(),
                domain.getWallSegmentRepository(),
                domain.getWallTypeRepository(),
                domain.getAttenuationAreaRepository(),
                domain.getAttenuationAreaTypeRepository(),
                domain.getHoleInFloorRepository(),
                new MapSpecification(this, map),
                this.idMapper);
            // Only the keys of the client area polygon map are kept. The polygons themselves are
            // not stored.
            this.clientAreas = domain
                .getCapacityRelatedAreaRepository()
                .getClientAreaPolygonsForMap(map)
                .keySet();
        } else {
            this.idMapper = null;
            this.topologyService = null;
            this.buildingService = null;
            this.environmentStructure = null;
            this.clientAreas = Collections.emptySet();
        }
    }

    public boolean hasMap() {
        return !this.map.isNull();
    }
}
