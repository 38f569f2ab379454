/*
 * Applies the chosen WCS floors to the project's buildings. For each WCS building it first looks
 * for a building that already holds a floor whose map belongs to that WCS building. If there is
 * none, it reuses the current building and gives it the WCS name. It then passes each floor
 * mapping to insertFloor, which writes the map and height onto a floor chosen by comparing WCS
 * levels. The floorMap argument is the only source of levels, so it must cover the maps of the
 * floors already in the building.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsBuilding;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.wifi.physics.Length;
import com.sellenia.support.FloorManager;

import java.util.List;
import java.util.Map;

public class BuildingImport {

  public static void importBuildings(FloorManager floorManager, Map<WcsBuilding, List<FloorToEssMapMapping>> buildingsToMapMap, Map<com.sellenia.survey.model.map.Map, WcsFloor> floorMap) {
    for (Map.Entry<WcsBuilding, List<FloorToEssMapMapping>> entry : buildingsToMapMap.entrySet()) {
      WcsBuilding wcsBuilding = entry.getKey();
      List<FloorToEssMapMapping> floorToMapMappings = entry.getValue();
      Building building = findEssBuilding(wcsBuilding, floorMap, floorManager);
      // No existing floor ties to this WCS building, so the current building is reused and
      // renamed.
      if (building == null) {
        building = floorManager.getCurrentBuilding();
        building.setName(wcsBuilding.name);
      }
      for (FloorToEssMapMapping floorMapMapping : floorToMapMappings) {
        insertFloor(building, floorMapMapping, floorManager, floorMap);
      }
    }
  }

  // Places the floor before the first existing floor with a higher level, otherwise at the end.
  private static void insertFloor(Building building, FloorToEssMapMapping floorMapMapping, FloorManager floorManager, Map<com.sellenia.survey.model.map.Map, WcsFloor> floorMap) {
    for (int i = 0; i < building.getNumberOfFloors(); i++) {
      Floor floor = building.getFloor(i);
      // For example, with existing floors at levels 0 and 2 and a mapping at level 1, the check
      // fails at i=0 and matches at i=1, so the level-2 floor is resolved.
      int buildingFloorLevel = floorMap.get(floor.getMap()).getLevel();
      if (floorMapMapping.floor.getLevel() < buildingFloorLevel) {
        setMapAndHeight(floorManager.resolveFloor(floor), floorMapMapping.map, floorMapMapping.floor.getHeight());
        return;
      }
    }
    setMapAndHeight(floorManager.getFloor(building), floorMapMapping.map, floorMapMapping.floor.getHeight());
  }

  private static void setMapAndHeight(Floor floor, com.sellenia.survey.model.map.Map map, Length height) {
    floor.setMap(map);
    floor.setHeight(height);
  }

  /**
   * Returns the building of the first map, in floorMap's iteration order, that belongs to this WCS
   * building and has a floor; returns null when none does.
   */
  private static Building findEssBuilding(WcsBuilding wcsBuilding, Map<com.sellenia.survey.model.map.Map, WcsFloor> floorMap, FloorManager floorManager) {
    for (Map.Entry<com.sellenia.survey.model.map.Map, WcsFloor> entry : floorMap.entrySet()) {
      if (wcsBuilding.equals(entry.getValue().getBuilding())) {
        Floor floor = floorManager.getFloorForMap(entry.getKey());
        if (floor != null) {
          return floor.getBuilding();
        }
      }
    }
    return null;
  }

}
