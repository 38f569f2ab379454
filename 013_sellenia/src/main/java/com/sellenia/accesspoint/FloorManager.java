/*
 * Declares the operations for managing floors. Callers can create floors for a building from maps,
 * assign or remove a map's floor, delete and select floors, and select buildings. Other methods
 * find a map's floor or building, return ThreeDeeStatus values per floor or building, and take
 * UpdateListener registrations.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.survey.model.map.Map;

import java.util.List;

public interface FloorManager {

    Floor getFirstFloor(Building building);

    Floor selectFloor(Floor floor);

    List<Floor> createFloors(Building building, int numFloors, List<Map> maps);

    void removeFloor(Map map);

    void assignFloor(Map map, Floor floor);

    ThreeDeeStatus getFloorModel(Floor floor);

    List<ThreeDeeStatus> getFloorModels(Floor floor);

    void addUpdateListener(UpdateListener listener);

    void deleteFloor(Floor masterFloor);

    Floor getFloorOfMap(Map map);

    Building getBuildingOfMap(Map map);

    ThreeDeeStatus getSelectedFloorModel();

    ThreeDeeStatus getBuildingFloorModel(Building selectedBuilding);

    BuildingSelection getBuildingSelection();

    Building getSelectedBuilding();

    void selectBuilding(Building selectedBuilding);
}
