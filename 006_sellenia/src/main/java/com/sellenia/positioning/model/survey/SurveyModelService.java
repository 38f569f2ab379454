package com.sellenia.positioning.model.survey;

import com.sellenia.modelservice.ModelService;

import java.util.Iterator;
import java.util.UUID;

/**
 * The surveys of a model, each with a local id in [0, getSurveyCount()), found by global id, local
 * id, name or survey track id.
 */
public interface SurveyModelService {

    /**
     * Builds the survey models and their routes from the model service.
     */
    void initialize(ModelService modelService);

    short getSurveyCount();

    /**
     * @return the SurveyModels in local-id order.
     */
    Iterator<SurveyModel> surveyIterator();

    SurveyModel getSurveyByGlobalId(long surveyId);

    SurveyModel getSurveyByLocalId(short surveyId);

    SurveyModel getSurveyByName(String name);

    /**
     * @return the survey recorded on the given track, or null when there is none.
     */
    SurveyModel getSurveyBySurveyTrackId(UUID surveyTrackId);
}
