/*
 * Interface for producing model services and for updating existing ones for a given initialization
 * mode.
 */
package com.sellenia.sitesurvey.heatmap.modelservice;

import com.sellenia.modelservice.ModelService;
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;

/**
 * Creates model services and updates existing ones.
 */
public interface ModelServiceFactory {
    ModelService create();

    void updateModelService(ModelService modelService, VisualizationDataModelInitializationMode mode);

}
