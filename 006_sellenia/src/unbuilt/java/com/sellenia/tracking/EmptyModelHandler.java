package com.sellenia.tracking;

import com.sellenia.modelservice.ModelService;

/**
 * Answers ModelOption.DEFAULT for every id and loads nothing.
 */
final class EmptyModelHandler implements ModelLoader {

    public ModelOption getMap(long id) {
        return ModelOption.DEFAULT;
    }

    public void load(ModelService ctx) {
    }

}
