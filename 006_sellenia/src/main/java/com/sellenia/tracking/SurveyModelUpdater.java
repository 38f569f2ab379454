/*
 * Single operation that receives a positioning data store together with the survey model service
 * and the survey service.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.SurveyService;
import com.sellenia.positioning.model.survey.SurveyModelService;

public interface SurveyModelUpdater {
    void update(PositioningDataStore positioningDataStore, SurveyModelService surveyModelService, SurveyService surveyService);
}
