package com.sellenia.planning.api.environment;

/**
 * Defines the environment requirements of the target environment for planning.
 * 
 *
 */
public interface TargetEnvironmentRequirements {
  /**
   * @return true when the environment requires walls.
   */
  boolean usesWalls();

  /**
   * @return true when the environment supports walls.
   */
  boolean supportsWalls();

  /**
   * @return true if the planning mode supports multiple areas per floor.
   */
  boolean supportsMultiplePlanningAreasPerFloor();
}
