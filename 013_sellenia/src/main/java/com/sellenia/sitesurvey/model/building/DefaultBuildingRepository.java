/*
 * Stores buildings in the entity repository it extends and finds the building holding a map by
 * scanning them in stream order. It also returns the tag key repository given at construction.
 */
package com.sellenia.sitesurvey.model.building;

import com.sellenia.sitesurvey.model.tag.TagKeyRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.List;
import java.util.stream.Collectors;

public class DefaultBuildingRepository extends UndoableBaseEntityRepository<Building> implements BuildingRepository {

    private final TagKeyRepository tagKeyRepository;

    public DefaultBuildingRepository(TagKeyRepository tagKeyRepository) {
        this.tagKeyRepository = tagKeyRepository;
    }

    @Override
    public Building buildingForMap(Map map) {
        // Asks each building whether it contains the map. The first match wins, and a map on no
        // floor gets the shared NullBuilding.
        return stream().filter(building -> building.containsMap(map)).findFirst().orElse(NullBuilding.INSTANCE);
    }

    @Override
    public List<Map> mapsNotInAnyBuilding(List<Map> maps) {
        // Runs one full building scan per map, so the cost is maps times buildings. Duplicate maps
        // in the input stay duplicated.
        return maps.stream().filter(map -> buildingForMap(map).isNull()).collect(Collectors.toList());
    }

    @Override
    public TagKeyRepository getTagKeyRepository() {
        return tagKeyRepository;
    }
}
