package com.sellenia.planning.api.environment;

import com.sellenia.modelservice.ModelService;
import com.sellenia.planning.api.AutoplannerRequiredModules;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.visualization.WlanAdapterInfo;

/**
 * Builder for {@link TargetEnvironment}.
 * <ul>
 * <li>{@link #setPlanningAreas(PlanningAreas)} Sets the target planning areas for certain planning operations. Usually only areas
 * intended for planning calculations.</li>
 * <li>{@link #setPlanningAreaDimensions(ApDeploymentAreaDimensions)} Sets the deployment areas dimensions used for
 * initial deployment of APs. Must be defined also for manual planning.</li>
 * <li>{@link #setPlannedAPHeight(double)} Sets the nominal AP mounting height for simulated planning.</li>
 * <li>{@link #setReceiverAdapter(WlanAdapterInfo)} Sets the nominal receiving Adapter for simulated RSSI. Also for
 * manual planning.</li>
 * </ul>
 * 
 */
public interface TargetEnvironmentBuilder {
  /**
   * Sets a progress listener to monitor the work of the builder.
   * 
   * @param progressListener
   *          listener to monitor work; may be <code>null</code>
   * @return the builder for method chaining.
   */
  TargetEnvironmentBuilder setProgressListener(SingleTaskProgressListener progressListener);

  /**
   * Sets areas for calculations.
   * <p>
   * The areas are used to filter out any data that is out of the defined area for calculations.
   * </p>
   * <p>
   * If the areas is null the whole floor is used.
   * </p>
   * 
   * @param areas
   *          target planning areas.
   * @return the builder instance for method chaining with nullable areas.
   */
  TargetEnvironmentBuilder setPlanningAreas(PlanningAreas areas);

  /**
   * Sets the dimensions for the AP deployment areas to be used. This is always required for the autoplanner to run
   * either for automatic planning or simulated automatic planning.
   * 
   * @param areaDimensions
   *          the areas dimensions.
   * @return the builder for method chaining.
   */
  TargetEnvironmentBuilder setPlanningAreaDimensions(ApDeploymentAreaDimensions areaDimensions);

  /**
   * Sets the virtual AP height. This is the height of the placed AP on every floor.
   * <p>
   * The AP height is assumed to be the same for all APs.
   * </p>
   * <p>
   * Note: This setting is not required for manual planning.
   * </p>
   * 
   * @param apHeight
   *          AP height.
   * 
   * @return the builder for method chaining.
   */
  TargetEnvironmentBuilder setPlannedAPHeight(double apHeight);

  /**
   * Configures the AutoplannerEnvironmentAnalysisBuilder to be used with the generated AutoplannerEnvironment.
   * 
   * @param modelService
   *          model service with the data
   * @param required
   *          the modules required by the returned environment.
   * @return the builder for method chaining
   * @throws PlanningException
   *           thrown if the environment won't support the desired operation.
   */
  TargetEnvironmentBuilder configureEnvironmentAnalysis(ModelService modelService, AutoplannerRequiredModules required)
      throws PlanningException;

  /**
   * Builds the autoplanner environment. Early validates the parameters and throws an exception if there are missing
   * parameters.
   * 
   * @return the environment.
   */
  TargetEnvironment build();

  /**
   * Set the receiving WLAN adapter of the device used to calculate predicted RSSI.
   * @param receiverAdapter - receiving adapter can be null for auto selection of best supported adapter.
   * @return the builder for method chaining
   */
  TargetEnvironmentBuilder setReceiverAdapter(WlanAdapterInfo receiverAdapter);


}
