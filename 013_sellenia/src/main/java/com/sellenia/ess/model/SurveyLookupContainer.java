package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): SurveyLookupContainer.
 */
public class SurveyLookupContainer {
    private List<SurveyLookup> surveyLookups = new ArrayList<>();

    public List<SurveyLookup> getSurveyLookups() {
        return surveyLookups;
    }

    public void setSurveyLookups(List<SurveyLookup> surveyLookups) {
        this.surveyLookups = surveyLookups;
    }
}
