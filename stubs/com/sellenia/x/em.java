/*
 * Stand-in for the visualization engine's slot model builder (com.sellenia.x.em, in no part).
 */
package com.sellenia.x;

import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;

public class em {

    public em(ModelService modelService, CoordinateSystemManager coordinateSystem) {
    }

    public el a() {
        return new el();
    }
}
