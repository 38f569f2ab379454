/*
 * Builds zones in an EsxModelService from a site survey's rail model and its user-defined
 * capacity-related areas. mapRailModel first records every map in mapsWithoutTopology. It then
 * adds one zone per open space, removing a map from that set once one of its open spaces has a
 * valid polygon. Finally it adds zones from the client area polygons of the maps still left. The
 * shared set is the only link between the two phases, so the open-space pass must run before the
 * client-area pass.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaPolygonCache;
import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RailModelMapper {

    private final EsxModelService modelService;

    private final RailModel railModel;

    private final ModelServiceTopologyFactory factory;

    /**
     * Starts empty; mapRailModel fills it with all maps, and mapOpenSpaces shrinks it to the maps
     * without any open space that has a valid polygon.
     */
    private Set<Map> mapsWithoutTopology;

    private final MapRepository mapRepository;

    private final CapacityRelatedAreaRepository areaRepository;

    private final DomainToModelIdMapper domainToModelIdMapper;

    public RailModelMapper(DomainToModelIdMapper domainToModelIdMapper,
                            RailModel railModel,
                            EsxModelService modelService,
                            MapRepository mapRepository,
                            GranularityPolicy granularityPolicy, CapacityRelatedAreaRepository areaRepository) {
        this.domainToModelIdMapper = domainToModelIdMapper;
        this.modelService = modelService;
        this.railModel = railModel;
        this.mapRepository = mapRepository;
        this.areaRepository = areaRepository;
        // The factory is built on the same id mapper used in mapMapsWithoutTopology, so zone ids
        // from both phases come from one domain-to-model id mapping.
        this.factory = new ModelServiceTopologyFactory(domainToModelIdMapper);
        mapsWithoutTopology = new HashSet<>();
    }

    /**
     * Order is required: the set must hold all maps before open spaces remove theirs, and
     * client-area zones are added only for the maps left afterwards.
     */
    public void mapRailModel() {
        CollectionUtils.addAll(mapsWithoutTopology, mapRepository.findAll());
        mapOpenSpaces(railModel.findAllOpenSpaces());
        mapMapsWithoutTopology();
    }

    /**
     * For each leftover map, every capacity-related area becomes a zone. The area's model id comes
     * from getOrCreateModelId on its UUID, along with the area UUID, the map UUID, the total area
     * and the area with exclusions. An IllegalArgumentException from createZone or addZone skips
     * only that area, and the loop continues.
     */
    private void mapMapsWithoutTopology() {
        for (Map map : mapsWithoutTopology) {
            for (java.util.Map.Entry<CapacityRelatedArea, UserDefinedAreaPolygonCache.UserDefinedAreaPolygons> entry : areaRepository
                    .getClientAreaPolygonsForMap(map).entrySet())
                try {
                    modelService.addZone(factory.createZone(
                            domainToModelIdMapper.getOrCreateModelId(entry.getKey().getId().toUuid()),
                            entry.getKey().getId().toUuid(), map.getId().toUuid(),
                            entry.getValue().totalArea, entry.getValue().areaWithExclusions));
                } catch (IllegalArgumentException e) {
                    // areas that cannot be turned into a zone are skipped
                }
        }
    }

    private void mapOpenSpaces(Iterator<OpenSpace> allOpenSpacesIter) {
        for (final OpenSpace openSpace : Elements.of(allOpenSpacesIter)) {
            // A map counts as covered as soon as one of its open spaces has a valid polygon. For
            // example, a map with one invalid and one valid open space is removed. Open spaces
            // without a valid polygon still become zones, but they leave their map in the set.
            if (openSpace.getArea().hasValidPolygon()) {
                mapsWithoutTopology.remove(openSpace.getMap());
            }
            modelService.addZone(factory.createZone(openSpace));
        }
    }

}
