/*
 * Supplies a reporting heatmap with its active map, a newly created model service that may fail
 * with InitializationException, and an initialization advisor.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.survey.model.map.Map;

public interface ReportingHeatmapInputProvider {
    Map getActiveMap();

    ModelService createModelService() throws InitializationException;

    PositioningSystemInitializationAdvisor getPositioningSystemInitializationAdvisor();
}
