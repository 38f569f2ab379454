package com.sellenia.engine;

import com.sellenia.modelservice.ModelService;

/**
 * A planning module capable of transforming Map coordinates ot slot
 * points.
 */
public interface ModelAwareModule {

    /**
     * Same methods as ModelAwareComponent, but implementing one type does not satisfy the other.
     */
    void loadMaps(PlanningContext planningContext, ModelService modelService);

    void addPoints(AreaListener listener);

}
