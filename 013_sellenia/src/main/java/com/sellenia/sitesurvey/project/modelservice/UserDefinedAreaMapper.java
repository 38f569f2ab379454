/*
 * Copies the client areas of every map into the model service. The maps are walked one at a time.
 * For each map, the repository gives the client areas on it together with their precomputed
 * polygons. Each area is added as a context named after the area, plus a polygon region on that
 * map. Maps and areas get their model ids from the same id mapper, and the context id links each
 * region to its context.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapMultiPolygon;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaPolygonCache;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.Iterator;

/**
 * Puts the client (user defined) areas of every map into the model service: each area a context, its polygon
 * less the exclusion areas and holes in floor the region of that context on its map.
 */
public class UserDefinedAreaMapper {

    private final DomainToModelIdMapper domainToModelIdMapper;
    private final CapacityRelatedAreaRepository areaRepository;
    private final MapRepository mapRepository;
    private final EsxModelService modelService;

    public UserDefinedAreaMapper(DomainToModelIdMapper domainToModelIdMapper,
            CapacityRelatedAreaRepository areaRepository, MapRepository mapRepository, EsxModelService modelService) {
        this.domainToModelIdMapper = domainToModelIdMapper;
        this.areaRepository = areaRepository;
        this.mapRepository = mapRepository;
        this.modelService = modelService;
    }

    public void mapCapacityAreas() {
        Iterator<Map> maps = mapRepository.findAll();
        while (maps.hasNext()) {
            Map map = maps.next();
            // The map's model id is looked up once per map and shared by the regions of all its
            // areas.
            long mapId = domainToModelIdMapper.getOrCreateModelId(map.getId().toUuid());
            for (java.util.Map.Entry<CapacityRelatedArea, UserDefinedAreaPolygonCache.UserDefinedAreaPolygons> entry
                    : areaRepository.getClientAreaPolygonsForMap(map).entrySet()) {
                CapacityRelatedArea area = entry.getKey();
                // The area's model id is used as the context id, which ties the region below to
                // its context.
                long contextId = domainToModelIdMapper.getOrCreateModelId(area.getId().toUuid());
                // The context is added before the region that refers to it.
                modelService.addContext(new Context(contextId, area.getName()));
                // The region also carries the area's own uuid next to the context id. It takes the
                // polygon that already has the exclusions cut out, turned into a multipolygon, and
                // the flag that says whether the area counts in planning.
                modelService.addMapPolygonRegion(new MapMultiPolygonRegion(contextId, area.getId().toUuid(),
                        new MapMultiPolygon(mapId, MultiPolygon2D.createFromAwtArea(entry.getValue().areaWithExclusions)),
                        area.isConsideredInPlanning()));
            }
        }
    }
}
