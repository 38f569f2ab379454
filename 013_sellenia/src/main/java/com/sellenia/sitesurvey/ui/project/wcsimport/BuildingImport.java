/*
 * Places imported WCS floor maps into the floor manager's buildings. For each WCS building it
 * first looks for an existing building that already holds one of that building's maps; if there is
 * none, it reuses and renames the floor manager's selected building. Each mapping's map and height
 * are then inserted according to the WCS levels of the floors the building already has.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.accesspoint.FloorManager;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsBuilding;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.wifi.physics.Length;

import java.util.List;
import java.util.Map;

public class BuildingImport
{
    public static void importBuildings(FloorManager floorManager,
            Map<WcsBuilding, List<FloorToEssMapMapping>> essMaps,
            Map<com.sellenia.survey.model.map.Map, WcsFloor> floorsByMap)
    {
        for (Map.Entry<WcsBuilding, List<FloorToEssMapMapping>> wcsBuildingToEssMap : essMaps
                .entrySet())
        {
            Building existingBuilding = findEssBuilding(wcsBuildingToEssMap.getKey(), floorsByMap,
                    floorManager);
            List<FloorToEssMapMapping> floorsToImport = wcsBuildingToEssMap.getValue();

            // No new building is created: when no match exists, the currently selected building is
            // taken over and given the WCS building's name.
            Building newBuilding = existingBuilding;
            if (existingBuilding == null)
            {
                newBuilding = floorManager.getSelectedBuilding();
                newBuilding.setName(wcsBuildingToEssMap.getKey().name);
            }
            for (FloorToEssMapMapping mapping : floorsToImport)
            {
                insertFloor(newBuilding, mapping, floorManager, floorsByMap);
            }
        }
    }

    private static void insertFloor(Building building, FloorToEssMapMapping mapping,
            FloorManager floorManager, Map<com.sellenia.survey.model.map.Map, WcsFloor> floorsByMap)
    {
        // Floors are scanned in index order, and each floor's level is looked up through its map
        // in floorsByMap. The first floor whose level is strictly above the mapping's level gets
        // the map and height, through the floor returned by selectFloor. For example, with floors
        // at levels 0 and 2, a mapping at level 1 stops at the level 2 floor.
        for (int i = 0; i < building.getNumberOfFloors(); i++)
        {
            Floor currentFloor = building.getFloor(i);
            WcsFloor wcsFloor = floorsByMap.get(currentFloor.getMap());
            int currentLevel = wcsFloor.getLevel();
            // The comparison is strict, so a mapping at the same level as an existing floor does
            // not stop here.
            if (mapping.floor.getLevel() < currentLevel)
            {
                setMapAndHeight(floorManager.selectFloor(currentFloor), mapping.map,
                        mapping.floor.getHeight());
                return;
            }
        }
        // No higher level was found, including the case of an empty building, so the map goes to
        // a new floor that getFirstFloor adds on top of the building.
        setMapAndHeight(floorManager.getFirstFloor(building), mapping.map,
                mapping.floor.getHeight());
    }

    private static void setMapAndHeight(Floor floor, com.sellenia.survey.model.map.Map map, Length height)
    {
        floor.setMap(map);
        floor.setHeight(height);
    }

    private static Building findEssBuilding(WcsBuilding building,
            Map<com.sellenia.survey.model.map.Map, WcsFloor> floorsByMap, FloorManager floorManager)
    {
        // Returns the building of the first floor, in map iteration order, whose map belongs to
        // this WCS building and is known to the floor manager; returns null when there is none.
        for (Map.Entry<com.sellenia.survey.model.map.Map, WcsFloor> mapEntry : floorsByMap.entrySet())
        {
            if (building.equals(mapEntry.getValue().getBuilding()))
            {
                Floor floor = floorManager.getFloorOfMap(mapEntry.getKey());
                if (floor != null)
                {
                    return floor.getBuilding();
                }
            }
        }
        return null;
    }
}
