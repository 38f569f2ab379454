/*
 * Keeps the active surveys in one observable list that getActiveSurveys hands out directly, so its
 * listeners see each later setAll or clear.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.sitesurvey.model.survey.NullSurvey;
import com.sellenia.sitesurvey.model.survey.Survey;

import java.util.Collection;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ActiveSurveySelection {
    private final ObservableList<Survey> activeSurveys = FXCollections.observableArrayList();

    public void setActiveSurveys(Collection<Survey> surveys) {
        activeSurveys.setAll(surveys);
    }

    public Survey getFirst() {
        // An empty list yields the shared NullSurvey instance instead of failing on get(0).
        return activeSurveys.isEmpty() ? NullSurvey.getInstance() : activeSurveys.get(0);
    }

    public void clearActiveSurveys() {
        activeSurveys.clear();
    }

    public ObservableList<Survey> getActiveSurveys() {
        return activeSurveys;
    }
}
