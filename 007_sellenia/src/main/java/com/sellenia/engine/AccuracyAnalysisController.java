/*
 * Declares how accuracy analysis is driven: it receives a positioning system and a set of survey
 * data ids with their service, can be reset, accepts cache listeners, and iterates results for a
 * given confidence value.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.SurveyService;
import com.sellenia.positioning.system.PositioningSystem;

import java.util.Iterator;
import java.util.Set;

public interface AccuracyAnalysisController {
    void setPositioningSystem(PositioningSystem positioningSystem);

    void setSurveyData(Set surveyDataIds, SurveyService surveyService);

    void reset();

    void addCacheListener(MapCallback callback);

    Iterator iterateResults(int confidence);
}
