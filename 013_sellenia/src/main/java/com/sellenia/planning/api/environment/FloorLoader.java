package com.sellenia.planning.api.environment;

import com.sellenia.modelservice.Building;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.util.ModelServiceInfo;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Top-level entry point for accessing the environment model. Provides access to data about the environment, such as
 * Buildings, Floors, Maps, etc. Wraps the details of the model service API.
 */
public interface FloorLoader {
  /**
   * Iterates over all the floors in the order of floors. The order of the floors is ensured to be the same as graphical
   * presentation on the map.
   *
   * @param domainBuildingId
   *          id of the root building
   * @param callback
   *          a function that is called for each floor. If the function returns false the iteration is stopped.
   */
  void forEachFloorInOrder(long domainBuildingId, Function<Floor, Boolean> callback);
  
  /**
   * Gets all the floors inside the given working scope root in the order of floors. The order of the floors is ensured to be the same
   * as graphical presentation on the map. 
   * 
   * @param domainBuildingId
   *          id of the root building
   * @return list of the floors ordered by presentation order
   */
  List<Floor> getFloorsInOrder(long domainBuildingId);
  
  /**
   * returns the floor whose internal id matches that specified as a parameter.
   * @param domainFloorId the domain id of the floor.
   * @return the floor.
   */
  Floor getFloorById(long domainFloorId);
  
  /**
   * Checks whether the given floor is above the given reference floor in the 
   * list of floors.
   * The floors should be part of the same working scope root.
   * @param domainFloordId the domain floor id to test.
   * @param rootFloorId the domain id of the floor against the test is performed.
   * @return true if the floorId refers to a floor above the given floor.
   */
  boolean isAbove(long domainFloordId, long rootFloorId);

  /**
   * Checks whether the given floor is below the given reference floor in the 
   * list of floors.
   * The floors should be part of the same working scope root.
   * @param domainFloordId the domain floor id to test.
   * @param rootFloorId the domain id of the floor against the test is performed.
   * @return true if the floorId refers to a floor below the given floor.
   */
  boolean isBelow(long domainFloordId, long rootFloorId);

  /**
   * Gets the map name of the map that the floor is on. Each floor has a one or more maps. This method determines the
   * first map that the floor has and gets its name.
   * 
   * @param domainFloorId the domain id of the floor.
   * @return the map name.
   */
  String getMapNameForFloor(long domainFloorId);
  
  /**
   * Returns the ids of the buildings in the floors.
   * @return the set of building ids.
   */
  Set<Long> getBuildingIDs();

  /**
   * Return the buildings themselves rather than their IDs.
   * @return a set with all building objects.
   */
  Set<Building> getBuildings();

  /**
   * Returns the number of floors contained inside the selected
   * building.
   * @return the number of floors.
   */
  int getFloorCount();

  /**
   * Returns the Nth floor from the set of floors contained inside the building.
   * @param idx the index of the floor in the set.
   * @return the nth floor.
   */
  Floor getNthFloor(int idx);

  /**
   * Gets the environment structure service that serves the environment data.
   * 
   * @return environment structure service.
   */
  EnvironmentStructureService getEnvironmentStructureService();

  /**
   * Gets the most recent model service info used for retrieving the latest model information.
   * 
   * @return the model service info.
   */
  ModelServiceInfo getModelServiceInfo();

  /**
   * gets the coordinate system manager of the service.
   * @return the coordinate system manager.
   */
  CoordinateSystemManager getCoordinateSystemManager();

  /**
   * Gets mapping from domain floor id to floor name.
   * @return the mapping of floor name to floor id.
   */
  Map<Long, String> getFloorNamesMap();

  /**
   * gets the mapping between the domain floor Ids an their corresponding
   * real ppm values (might be NaN).
   * @return mapping of floor id to real ppm value.
   */
  Map<Long, Double> getFloorId2RealPpmMap();
  
  /**
   * gets the domain to model id mapper.
   * @return the mapper.
   */
  DomainToModelIdMapper getDomainToModelIdMapper();
}
