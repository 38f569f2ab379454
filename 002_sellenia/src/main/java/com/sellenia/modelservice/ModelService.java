package com.sellenia.modelservice;

import com.sellenia.modelservice.ping.ActiveSurveyService;

/**
 * Modeling service that consists of the following sub services of
 * providing the following functionality:
 * <p>
 * <ol>
 * <li> access to the model topology ({@link com.sellenia.modelservice.TopologyService})
 * <li> access to the model context that includes information about surrounding building and signal sources ({@link com.sellenia.modelservice.ContextService})
 * <li> access to administrative information about existing surveys and projects ({@link com.sellenia.modelservice.SurveyService})
 * <li> access to location requirements that are specified using coverage specifications ({@link com.sellenia.modelservice.RequirementService})
 * <li> methods for adding and removing signal sources ({@link com.sellenia.modelservice.SignalSourceService})
 * <li> methods for accessing building information (maps, gis etc.) ({@link com.sellenia.modelservice.BuildingService})
 * <li> methods for accessing and modifying structures in the physical environment ({@link com.sellenia.modelservice.EnvironmentStructureService})
 * <li> methods for accessing system status counters ({@link com.sellenia.modelservice.DataService})
 * <li> methods for measuring link status with target devices ({@link com.sellenia.modelservice.ping.ActiveSurveyService})
 * </ol>
 *
 */
public interface ModelService 
		extends 
			TopologyService, 
			ContextService,
			SurveyService, 
			RequirementService, 
			SignalSourceService, 
			BuildingService, 
			EnvironmentStructureService,
			DataService,
			ActiveSurveyService
{
}
