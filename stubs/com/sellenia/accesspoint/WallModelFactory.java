/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.WallModelFactory,
 * in no part; the engine's obfuscated classes are its internals). Builds the wall model of a model service;
 * without the engine the model is empty.
 */
package com.sellenia.accesspoint;

import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;

public class WallModelFactory {

    public WallModel create(ModelService environment, ModelService maps, DefaultModelServiceInfo info) {
        return new WallModel() {
        };
    }
}
