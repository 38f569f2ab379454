/*
 * Computes sets of maps around a given map from the domain's building data: a local set bounded by
 * a floor count, and a global set holding the map's building plus all maps outside buildings.
 */
package com.sellenia.sitesurvey.heatmap.modelservice;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.support.FloorMode;
import com.sellenia.support.ThreeDeeModeController;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class MapFiltering {

    public static Set<Map> createLocalActiveMapSet(Map map, SiteSurveyDomain domain, ThreeDeeModeController threeDeeMode) {
        // Delegates with the controller's floor mode, read at call time.
        return createLocalActiveMapSet(map, domain, threeDeeMode.getMode());
    }
    public static Set<Map> createLocalActiveMapSet(Map map, SiteSurveyDomain domain, FloorMode floorMode) {
        return createLocalActiveMapSet(map,
                                        domain.getBuildingRepository(),
                                               floorMode.getFloorCount());
    }


    /**
     * A map in no building yields a set holding just that map. Otherwise, a present count limits
     * the result to building.getNeighbouringMaps for that count, and an empty count returns every
     * map of the building. A new HashSet is returned each time.
     */
    private static Set<Map> createLocalActiveMapSet(Map map, BuildingRepository buildingRepository, Optional<Integer> neighbouringBuildingCount) {
        Building building = buildingRepository.buildingForMap(map);
        if (building.isNull()) {
            Set<Map> mapSet = new HashSet<>();
            mapSet.add(map);
            return mapSet;
        }
        if (neighbouringBuildingCount.isPresent()) {
            return new HashSet<>(building.getNeighbouringMaps(map, neighbouringBuildingCount.get()));
        }
        return new HashSet<>(building.getAllMaps());
    }

    public static Set<Map> createGlobalActiveMapSet(Map map, SiteSurveyDomain domain) {
        BuildingRepository buildingRepository = domain.getBuildingRepository();
        MapRepository mapRepository = domain.getMapRepository();
        Set<Map> mapSet = new HashSet<>();
        Building building = buildingRepository.buildingForMap(map);

        if (!building.isNull()) {
            mapSet.addAll(building.getAllMaps());
        }
        // Maps outside every building are always added, and the HashSet drops duplicates.
        mapSet.addAll(buildingRepository.mapsNotInAnyBuilding(mapRepository.listAll()));
        return mapSet;
    }


}
