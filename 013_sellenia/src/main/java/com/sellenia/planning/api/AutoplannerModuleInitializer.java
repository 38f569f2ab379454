package com.sellenia.planning.api;

import com.sellenia.modelservice.ModelService;
import com.sellenia.planning.api.system.PlanningOperation;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Prepares the modules the autoplanner needs for a planning operation.
 */
public interface AutoplannerModuleInitializer {
	
	void configure(Set<UUID> fixedDevices, Map<String, Double> previousAreaSizes);
	
	/**
	 * The model service and operation are supplied per call. Fixed devices and previous area sizes
	 * come from configure.
	 */
	AutoplannerRequiredModules build(ModelService modelService, PlanningOperation operation);
	
}
