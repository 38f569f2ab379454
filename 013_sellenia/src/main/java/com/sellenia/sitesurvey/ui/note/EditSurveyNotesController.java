/*
 * FXML controller for the survey note dialog content, with a name field and the embedded note
 * input controller. The view fills it through initData and reads the name back when the dialog
 * closes.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.SurveyNote;
import com.sellenia.sitesurvey.project.ProjectService;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class EditSurveyNotesController {

    @FXML
    private Label nameLabel;

    @FXML
    private TextField nameField;

    @FXML
    private NoteInputController noteInputController;

    /**
     * Called by the FXML loader after injection; it only sets the label text.
     */
    @FXML
    private void initialize() {
        nameLabel.setText(Messages.getString("EditSurveyNotesView.Name"));
    }

    /**
     * Copies the note name into the field and starts the note flow for the current user name.
     */
    void initData(SurveyNote surveyNotes, NoteImageHandler imageHandler, ProjectService projectService) {
        nameField.setText(surveyNotes.getName());
        noteInputController.initNoteFlowController(surveyNotes, imageHandler, projectService.getCurrentUserName());
    }

    String getNameFieldText() {
        return nameField.getText();
    }

    NoteInputController getNoteInputController() {
        return noteInputController;
    }
}
