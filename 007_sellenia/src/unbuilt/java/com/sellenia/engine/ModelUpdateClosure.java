package com.sellenia.engine;

import org.apache.commons.collections.Closure;

class ModelUpdateClosure implements Closure {
    final SurveyDataManager model;

    ModelUpdateClosure(SurveyDataManager model) {
        this.model = model;
    }
    /**
     * The argument must be a MapCallback. Every callback receives the same model instance.
     */
    public void execute(Object callbackObject) {
        ((MapCallback)callbackObject).onMapReady(model);
    }
}
