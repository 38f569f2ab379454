/*
 * Stand-in for the visualization engine's model info factory (com.sellenia.x.dZ, in no part).
 */
package com.sellenia.x;

import com.sellenia.modelservice.ModelService;

public final class dZ {

    private dZ() {
    }

    public static wA a(ModelService modelService) {
        return new wA(modelService);
    }
}
