/*
 * Stand-in for the visualization engine's model info (com.sellenia.x.wA, in no part): what the slot builders know
 * of a model service.
 */
package com.sellenia.x;

import com.sellenia.modelservice.ModelService;

public class wA {

    private final ModelService modelService;

    public wA(ModelService modelService) {
        this.modelService = modelService;
    }
}
