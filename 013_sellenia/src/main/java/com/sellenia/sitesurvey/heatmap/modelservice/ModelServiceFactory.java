package com.sellenia.sitesurvey.heatmap.modelservice;

import com.sellenia.modelservice.ModelService;

/**
 * Creates the model service the heatmaps are computed from.
 */
public interface ModelServiceFactory {

    ModelService create();
}
