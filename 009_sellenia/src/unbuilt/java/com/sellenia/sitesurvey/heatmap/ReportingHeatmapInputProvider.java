/*
 * Supplies reporting heatmaps with the active map, a new model service whose creation can throw
 * InitializationException, and the visualization data model's initialization state.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.survey.model.map.Map;

public interface ReportingHeatmapInputProvider {
  
  Map getActiveMap();
  
  ModelService createModelService() throws InitializationException;
  
  VisualizationDataModelInitializationState getVisualizationDataModelInitializationState();

}
