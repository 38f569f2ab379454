package com.sellenia.positioning.model.topology;

import com.sellenia.modelservice.ModelService;

/**
 * Builds the positioning modules from a model service and hands them out by name.
 */
public interface PositioningComponentProvider {

    void initialize(ModelService modelService) throws InterruptedException;

    Object getModule(String moduleName);
}
