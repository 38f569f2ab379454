/*
 * FXML controller for the survey bookmark dialog content; it shows the bookmark's frequency band
 * text and hosts the note input controller.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.project.ProjectService;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class EditSurveyBookmarkController {

    @FXML
    private Label frequencyLabel;

    @FXML
    private NoteInputController noteInputController;

    @FXML
    private Label frequency;

    /**
     * Called by the FXML loader after injection; it only sets the label text.
     */
    @FXML
    private void initialize() {
        frequencyLabel.setText(Messages.getString("EditSurveyBookmarkView.Band"));
    }

    /**
     * frequencyText is shown as given; the bookmark is passed to the note input controller with
     * the current user name.
     */
    void initData(SurveyBookmark surveyBookmark, String frequencyText, NoteImageHandler imageHandler, ProjectService projectService) {
        frequency.setText(frequencyText);
        noteInputController.initNoteFlowController(surveyBookmark, imageHandler, projectService.getCurrentUserName());
    }

    NoteInputController getNoteInputController() {
        return noteInputController;
    }

}
