/*
 * Tree list item that stands for either a survey or, through the inherited constructors, a map or
 * blank entry. The survey field stays null unless the survey constructor sets it, and that null
 * check decides both isSurvey and which name getName reports.
 */
package com.sellenia.sitesurvey.ui.survey.list;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.lists.ListTreeItem;
import com.sellenia.survey.model.map.Map;

import java.util.Objects;

public class SurveyTreeItem extends ListTreeItem {

    private Survey survey = null;

    public SurveyTreeItem() {
        super();
    }

    public SurveyTreeItem(Map map) {
        super(map);
    }

    public SurveyTreeItem(Survey survey) {
        super();
        // requireNonNull rejects a null survey at once, so isSurvey is true for every item built
        // by this constructor.
        this.survey = Objects.requireNonNull(survey);
    }

    public boolean isSurvey() {
        return this.survey != null;
    }

    public Survey getSurvey() {
        return survey;
    }

    @Override
    public String getName() {
        if (isSurvey()) {
            return survey.getSurveyNote().getName();
        } else {
            return super.getName();
        }
    }

}
