package com.sellenia.planning.api.system;

import com.sellenia.performance.metric.ComponentMetrics;
import com.sellenia.planning.api.AutoplannerModuleInitializer;
import com.sellenia.planning.api.AutoplannerRequiredModules;
import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.environment.EnvironmentManager;
import com.sellenia.planning.api.environment.TargetEnvironmentBuilder;
import com.sellenia.planning.api.environment.TargetEnvironmentRequirements;
import com.sellenia.planning.api.model.DeploymentPlan;
import com.sellenia.planning.api.requirements.RequirementsManager;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.api.util.PlanningPerformanceAnalyzer;
import com.sellenia.planning.api.util.PlanningPerformanceStatistics;
import com.sellenia.progress.MultiTaskManager;
import com.sellenia.util.text.MultiDirPrintStreamPool;

import java.util.Optional;

/**
 * An api for configuring auto planning system.
 */
public interface PlanningManager {
    
	/* CONSTANTS */
	public static final String PLANNING_ALGORITHM_CHANNEL = "ChannelAssignmentAlgorithm";
	public static final String PLANNING_ALGORITHM_EXTENSION_DISABLE_RADIOS = "DisableRadiosAlgorithm";
	public static final String PLANNING_ALGORITHM_HOTSPOT_LOCATION_AND_CHANNEL = "LocationAndChannelAssignmentAlgorithm";
	public static final String PLANNING_ALGORITHM_HOTSPOT_LOCATION = "LocationSelectionAlgorithm";
	public static final String NAME_HOTSPOT = "PlanningManagerHotspot";
		
	
	public void setDebug(final MultiDirPrintStreamPool debugPool);
	
	/**
	 * Pass Optional.empty(), not null, when there are no metrics.
	 */
	public void setComponentMetrics(final Optional<ComponentMetrics> metrics);
	
  /**
   * Configure system with global environment and requirements definitions.
   * 
   * @param environmentStore the global non-algorithm specific environment settings
   * @param requirementsStore the global non-algorithm specific requirement settings
   * @param algorithmId ID of the algorithm used
   * @return true if the system was configured successfully, false otherwise
   */
	public boolean configure(
			EnvironmentManager environmentStore, 
			RequirementsManager requirementsStore, 
			String algorithmId, 
			Optional<String> optionalEmptyCellLocationId);
	
	/**
	 * Overload without the optional empty-cell location id. It returns true on success, like the
	 * four-argument form.
	 */
	public boolean configure(EnvironmentManager environmentStore, RequirementsManager requirementsStore, final String algorithmId);
	
  /**
   * Initializes the planning system 
   * 
   * @param currentPlan current plan, which needs to be present, if the we are modifying
   *                    the current plan.
   */
	public void initialize(
	        final DeploymentPlan currentPlan, 
	        final AutoplannerRequiredModules autoplannerRequiredModules, 
	        final PlanningPerformanceAnalyzer operationStatistics);
	
	/**
	 * Execute the planning algorithm configured to the system
	 * @return plan summary
	 * @throws AbortedOperationException
	 * @throws PlanningException
	 */
	public PlanSummary calculate() throws AbortedOperationException, PlanningException;
	
	/**
	 * Getter method for current plan
	 * @return current plan displayed in the map
	 */
	public DeploymentPlan getCurrentPlan();
	
  /**
   * Returns all the objects describing current target environment and requirements 
   * needed and used by the autoplanning algorithm
   * 
   * @return target environment and requirements
   */
	public TargetEnvironmentRequirements getTargetEnvironmentRequirements();
	
  /**
   * Cleanup the planning system
   */
	public void cleanup();
	
	/**
	 * Opaque token with no methods. Callers only obtain it from registerTasks and hand it back
	 * through setProgress.
	 */
	interface ProgressWorkspace { }
	
	/**
	 * This method is used to register the different tasks the AutoPlanner
	 * has to do.  This allows the Autoplanner to be instrumented with progress
	 * and provide selective status to the user.
	 */
	ProgressWorkspace registerTasks(MultiTaskManager manager, int numCores);
	
	/**
	 * Takes the workspace returned by registerTasks.
	 */
	void setProgress(ProgressWorkspace p);	
	
	/**
	 * Signals the Autoplanner to abort the current operation
	 */
	void abort();
	
	TargetEnvironmentBuilder createTargetEnvironmentBuilder();
	
	/**
	 * The analyzer made here is the one to pass to initialize and later to analyze.
	 */
	PlanningPerformanceAnalyzer	createPlanningPerformanceAnalyzer();
	
	/**
	 * Expects an analyzer from createPlanningPerformanceAnalyzer that was passed to initialize.
	 */
	PlanningPerformanceStatistics analyze(PlanningPerformanceAnalyzer analyzer);
	
	AutoplannerModuleInitializer createModuleInitializer();
}
