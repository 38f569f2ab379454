/*
 * Declares the floor and building operations a floor service offers over survey maps: creating,
 * assigning, updating and deleting floors, looking up the floor or building behind a map, fetching
 * 3D status models per floor, per building or for the current one, and exposing the current
 * building and its BuildingSelection. Listeners are registered through addUpdateListener.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.survey.model.map.Position;

import java.util.List;
import java.util.Set;

public interface FloorManager {
    
    public Floor getFloor(Building building);

    public Floor resolveFloor(Floor floor);

    /**
     * The survey Map is written with its full package name because java.util.Map is also used in
     * this interface, and neither is imported.
     */
    public List<Floor> createFloors(Building building, int numberOfFloors, List<com.sellenia.survey.model.map.Map> allMaps);

    public void removeFloorForMap(com.sellenia.survey.model.map.Map map);

    public void assignFloor(com.sellenia.survey.model.map.Map map, Floor floor);

    public ThreeDeeStatus getFloorModel(Floor floor);

    public List<ThreeDeeStatus> listFloorModels(Floor floor);

    public void addUpdateListener(UpdateListener floorManagerListener);

    /**
     * The access point positions use java.util.Map, keyed by access point, unlike the survey map
     * type used elsewhere here.
     */
    public void updateFloor(Floor floor, Set<AccessPoint> accessPoints, java.util.Map<AccessPoint, Position> updatedPositions, Floor updatedFloor, Building newBuilding);

    public void deleteFloor(Floor floor);
    
    public Floor getFloorForMap(com.sellenia.survey.model.map.Map map);

    public Building getBuildingForMap(com.sellenia.survey.model.map.Map map);

    public ThreeDeeStatus getCurrentFloorModel();

    public ThreeDeeStatus getBuildingFloorModel(Building building);

    public BuildingSelection getBuildingSelection();

    public Building getCurrentBuilding();

    public void setCurrentBuilding(Building adaptToBuilding);

}
