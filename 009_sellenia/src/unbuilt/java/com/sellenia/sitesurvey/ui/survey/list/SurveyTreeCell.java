/*
 * Cell for survey rows that renders a survey through one SurveyBox. The box is created on first
 * use and then reused as the cell is recycled for other items. Each render passes whether the
 * survey is in the active selection. A selection made from inside the box makes that survey the
 * only active one.
 */
package com.sellenia.sitesurvey.ui.survey.list;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.lists.ListTreeCell;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.survey.ActiveSurveySelection;
import com.sellenia.support.LengthUnitSetting;

import java.util.Collections;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;

public class SurveyTreeCell extends ListTreeCell<SurveyTreeItem> {

    private final LengthUnitSetting lengthUnitSelection;
    private final NoteImageHandler noteImageHandler;

    private final ProjectService projectService;
    private final ActiveSurveySelection surveySelection;
    /**
     * Cached reference to the active-survey list, read on every render to mark selection.
     */
    private final ObservableList<Survey> activeSurveys;

    private SurveyBox surveyBox;

    public SurveyTreeCell(LengthUnitSetting lengthUnitSelection,
                          NoteImageHandler noteImageHandler,
                          ProjectService projectService,
                          ActiveSurveySelection surveySelection) {
        this.lengthUnitSelection = lengthUnitSelection;
        this.noteImageHandler = noteImageHandler;
        this.projectService = projectService;
        this.surveySelection = surveySelection;
        this.activeSurveys = surveySelection.getActiveSurveys();
    }

    @Override
    protected void updateItem(SurveyTreeItem item, boolean empty) {
        super.updateItem(item, empty);

        // Only survey items get a SurveyBox graphic. Empty items and items that are not surveys
        // are left to the inherited updateItem.
        if (!empty && item != null && item.isSurvey()) {
            Survey survey = item.getSurvey();
            setGraphic(getSurveyNode(survey));
        }
    }

    private Node getSurveyNode(Survey survey) {
        if (surveyBox == null) {
            surveyBox = new SurveyBox(lengthUnitSelection, noteImageHandler, projectService, this::selectSurvey);
        }
        boolean selected = isSurveySelected(survey);
        surveyBox.updateItem(survey, selected);
        return surveyBox;
    }

    private void selectSurvey(Survey survey) {
        // Replaces the whole active selection with this one survey.
        surveySelection.setActiveSurveys(Collections.singleton(survey));
    }

    private boolean isSurveySelected(Survey survey) {
        return activeSurveys.contains(survey);
    }

    @Override
    public Node getRootNode() {
        // A new Label is built on every call.
        return new Label("Surveys");
    }
}
