package com.sellenia.planning.api.environment;

import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.visualization.WlanAdapterInfo;

import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * A target environment for performing the planning operations in. The target environment can be one of the modes:
 * <ul>
 * <li>Automatic planning in a full area</li>
 * <li>Automatic planning in sub-areas of the floors</li>
 * <li>Manual planning</li>
 * </ul>
 * 
 *
 */
public interface TargetEnvironment {
  /**
   * Gets the planning areas definitions.
   * 
   * @return the areas.
   */
  PlanningAreas getPlanningAreas();

  /**
   * Gets the dimensions for the deployment areas defined for all floors.
   * 
   * @return the ApDeploymentAreaDimensions instance.
   */
  ApDeploymentAreaDimensions getDeploymentAreaDimensions();

  /**
   * Gets the height of the AP to be virtually placed on the different floors.
   * 
   * @return AP height or <code>Optional.empty</code> if no AP height has been specified.
   */
  Optional<Double> getPlannedApHeight();

  /**
   * Gets the height of the planned receiver.
   * 
   * @return click height.
   */
  double getReceiverHeight();

  /**
   * Gets the receiver adapter used for RSSI calculations, or null if no adapter selected.
   * 
   * @return null or the receiver adapter.
   */
  WlanAdapterInfo getReceiverAdapter();

  /**
   * Validates the target environment against the environment. Throws an exception if the environment cannot support
   * the defined areas.
   * <p>
   * The method can take long time to execute in large environments with lots of areas.
   * </p>
   * <p>
   * The method may also set the full floor area as the target planning area if no target areas have been defined.
   * </p>
   * 
   * @param environment
   *          the environment.
   * @param planningOperation
   *          the planning operation that requested this validation.
   * @throws PlanningException
   *           thrown if the target environment does not support the defined areas(s).
   */
  void validate(FloorLoader environment, PlanningOperation planningOperation) throws PlanningException;

  /**
   * Writes the target environment data to the given log.
   * 
   * @param log
   *          log to write to.
   */
  void writeToLog(Logger log);
}
