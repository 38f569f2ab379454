/*
 * Computes which maps take part in a heatmap calculation around a map that holds measurements. The
 * local set follows the 3D level: a level with a floor count keeps neighbouring floors of the
 * map's building, and a level without one keeps every map of that building. The global set takes
 * the whole building, if there is one, plus every map that belongs to no building.
 */
package com.sellenia.sitesurvey.heatmap.modelservice;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.accesspoint.ThreeDeeController;
import com.sellenia.accesspoint.ThreeDeeLevel;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class MapFiltering {
    public static Set<Map> createLocalActiveMapSet(Map mapWithMeasurements, SiteSurveyDomain siteSurveyDomain, ThreeDeeController threeDeeController) {
        return createLocalActiveMapSet(mapWithMeasurements, siteSurveyDomain, threeDeeController.getLevel());
    }

    public static Set<Map> createLocalActiveMapSet(Map mapWithMeasurements, SiteSurveyDomain siteSurveyDomain, ThreeDeeLevel level) {
        return createLocalActiveMapSet(mapWithMeasurements, siteSurveyDomain.getBuildingRepository(), level.getFloorCount());
    }

    /**
     * Example: a level whose floor count is 2 yields the maps building.getNeighbouringMaps returns
     * for the given map and 2, while an empty Optional yields all of the building's maps. Either
     * result is copied into a new HashSet, so callers may modify it.
     */
    private static Set<Map> createLocalActiveMapSet(Map mapWithMeasurements, BuildingRepository buildingRepository, Optional<Integer> floorCount) {
        Building building = buildingRepository.buildingForMap(mapWithMeasurements);
        if (floorCount.isPresent()) {
            return new HashSet<>(building.getNeighbouringMaps(mapWithMeasurements, floorCount.get()));
        } else {
            return new HashSet<>(building.getAllMaps());
        }
    }

    public static Set<Map> createGlobalActiveMapSet(Map mapWithMeasurements, SiteSurveyDomain siteSurveyDomain) {
        final BuildingRepository buildingRepository = siteSurveyDomain.getBuildingRepository();
        final MapRepository mapRepository = siteSurveyDomain.getMapRepository();
        final Set<Map> result = new HashSet<>();
        final Building building = buildingRepository.buildingForMap(mapWithMeasurements);
        // A null-object building contributes nothing, which leaves only the maps outside any
        // building.
        if (building.isNull() == false) {
            result.addAll(building.getAllMaps());
        }

        final List<Map> allMaps = mapRepository.listAll();
        final Collection<Map> mapsNotInAnyBuilding = buildingRepository.mapsNotInAnyBuilding(allMaps);
        result.addAll(mapsNotInAnyBuilding);
        return result;
    }
}
