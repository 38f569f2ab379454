/*
 * Declares the operations for managing buildings and their ordered floors: creating and removing
 * them, attaching survey maps to floors, listing floor types and maps, and reporting how ready a
 * building or a floor is for 3D planning as a ThreeDeeStatus. Callers can register an
 * UpdateListener for change notifications and can read the current building selection.
 */
package com.sellenia.sitesurvey.service.building;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.survey.model.map.Map;

import java.util.List;

public interface BuildingService {
   Floor newFloor();
   
   Floor newFloor(Building building);
   
   Floor newFloorAbove(Floor floor);

   Floor newFloorBelow(Floor floor);

   void removeSelectionsForMap(Map map);
   
   void selectMapForFloor(Map map, Floor anotherFloor);
   
   void deselectMapForFloor(Floor floor);
   
   List<Map> getMapsAvailableForFloors();

   ThreeDeeStatus getFloorStatus(Floor selectedFloor);

   List<ThreeDeeStatus> getFloorStatusProblems(Floor floor);
   
   void addUpdateListener(UpdateListener listener);

   List<FloorType> getAllFloorTypes();

   void removeFloor(Floor floor);

   Floor getFloor(Map map);

   ThreeDeeStatus getThreeDeeStatus();

   ThreeDeeStatus getThreeDeeStatus(Building building);

   BuildingSelection getBuildingSelection();

   Building newBuilding();

   void removeBuilding(Building selectedObject);

   List<Map> getAllMapsOutsideBuildings();

   void newFloorsWithMaps(List<Map> mapsWithoutFloors);
}
