/*
 * Holds the current list of selected surveys as an observable value. It watches the survey
 * repository and, when a selected survey is removed, replaces the selection with a new list
 * without it. deleteSelectedSurveys deletes through SurveyService and then resets the selection to
 * the shared empty list.
 */
package com.sellenia.sitesurvey.selection;

import com.sellenia.event.ObservableReference;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.service.survey.SurveyService;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.ArrayList;
import java.util.List;

public class SurveyTableSelection extends ObservableReference<List<Survey>> {

    /**
     * A static instance shared by every selection as its initial and cleared value, so it must
     * stay unmodified.
     */
    public static final List<Survey> EMPTY_SURVEY_LIST = new ArrayList<Survey>();

    private final SurveyService surveyService;

    //----------------------------------------------------Public Constructors----------------------------------------

    public SurveyTableSelection(SurveyService surveyService, SurveyRepository surveyRepository) {
        super(EMPTY_SURVEY_LIST);
        this.surveyService = surveyService;

        surveyRepository.addListener(new BaseRepositoryListener<Survey>() {
            @Override
            public void elementRemoved(Survey removedElement) {
                List<Survey> currentSelection = getValue();
                if (currentSelection.contains(removedElement)) {
                    // Builds a new list instead of editing the current one, so setValue receives a
                    // different value. Entries are compared with equals. For example, [A, B, C]
                    // with B removed becomes [A, C].
                    List<Survey> newSelection = new ArrayList<Survey>(currentSelection.size() - 1);
                    for (Survey survey : currentSelection) {
                        if (!survey.equals(removedElement)) {
                            newSelection.add(survey);
                        }
                    }

                    select(newSelection);
                }
            }
        });
    }


    public List<Survey> getSelection() {
        return getValue();
    }

    public void select(List<Survey> surveys) {
        setValue(surveys);
    }

    public void deleteSelectedSurveys() {
        // If deleteSurveys throws, the selection stays unchanged, because the clear happens
        // afterwards.
        surveyService.deleteSurveys(getSelection());
        select(EMPTY_SURVEY_LIST);
    }
}
