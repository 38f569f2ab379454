/*
 * Stand-in for the visualization engine's prediction setup (com.sellenia.x.jH, in no part).
 */
package com.sellenia.x;

import com.sellenia.modelservice.ModelService;

public class jH {

    public void initialize(ModelService modelService) {
    }
}
