package com.sellenia.planning.api.environment;

import org.apache.log4j.Logger;

/**
 * Defines the dimensions for all the AP deployment areas on all floors.
 * 
 */
public interface ApDeploymentAreaDimensions {
  /**
   * Gets the X dimension (width) of the total area for automated AP deployment. The X dimension of the area is based
   * on the minimum bounding rectangle of an area defined for automated AP deployment for the given floor.
   * 
   * The returned size can be multiplied by real pixels per meter setting of this floor to get size in meters.
   * 
   * @param floorId
   *          id of the floor whose dimension is queried.
   * 
   * @return total area for automated AP deployment on the given floor as a multiplier to the map's real pixels per
   *         meter.
   */
  double getTotalAreaMinDimensionX(long floorId);

  /**
   * Gets the Y dimension (height) of the total area for automated AP deployment. The Y dimension of the area is based
   * on the minimum bounding rectangle of an area defined for automated AP deployment for the given floor.
   * 
   * The returned size can be multiplied by real pixels per meter setting of this floor to get size in meters.
   * 
   * @param floorId
   *          id of the floor whose dimension is queried.
   * 
   * @return total area for automated AP deployment on the given floor as a multiplier to the map's real pixels per
   *         meter.
   */
  double getTotalAreaMinDimensionY(long floorId);

  /**
   * Writes the deployment areas data to the given log.
   * 
   * @param log
   *          log to write to.
   */
  void writeToLog(Logger log);
}
