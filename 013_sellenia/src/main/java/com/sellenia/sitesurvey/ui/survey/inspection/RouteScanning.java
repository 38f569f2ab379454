package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.survey.model.map.Position;

/**
 * A scanning of a survey placed on the survey's route.
 */
public interface RouteScanning {

    Position position();
}
