/*
 * Stand-in for the visualization engine's builder of the survey measurement spatial index (com.sellenia.x.bi, in
 * no part). Not rebuilt: it builds an empty index.
 */
package com.sellenia.x;

import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.quantity.service.SignalStrengthQuantitySupport;
import com.sellenia.visualization.RadioTechnology;

import java.util.Optional;

public class bi<T> {

    public bi(RadioTechnology radioTechnology, SignalStrengthQuantitySupport signalSupport, ModelService modelService,
            SurveyModelService surveyModelService, el slotModel, ValueStorageType storageType, boolean includeSecondarySurveyData,
            boolean rawRssiBased, Optional<T> filter) {
    }

    public bJ a() {
        return new bJ();
    }
}
