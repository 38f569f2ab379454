package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): SurveyBookmarkContainer.
 */
public class SurveyBookmarkContainer {
    private List<SurveyBookmark> surveyBookmarks = new ArrayList<>();

    public List<SurveyBookmark> getSurveyBookmarks() {
        return surveyBookmarks;
    }

    public void setSurveyBookmarks(List<SurveyBookmark> surveyBookmarks) {
        this.surveyBookmarks = surveyBookmarks;
    }
}
