/*
 * FXML controller for the project notes dialog content. It has four length-capped text fields, for
 * name, customer, location and responsible person, plus an embedded note input controller. The
 * view fills it with initData after loading and reads the edited texts back through the getters
 * when the dialog closes.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.project.ProjectService;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class EditProjectNotesController {
    /**
     * Cap passed to LimitedTextField.setMaxLength for each of the four text fields.
     */
    private static final int MAX_LENGTH = 256;

    @FXML
    private Label nameLabel;

    @FXML
    private Label customerLabel;

    @FXML
    private Label locationLabel;

    @FXML
    private Label responsiblePersonLabel;

    @FXML
    private LimitedTextField nameField;

    @FXML
    private LimitedTextField customerField;

    @FXML
    private LimitedTextField locationField;

    @FXML
    private LimitedTextField responsiblePersonField;


    /**
     * Controller of the included note input section, injected by the FXML loader; the view asks it
     * whether closing is allowed.
     */
    @FXML
    private NoteInputController noteInputController;

    /**
     * Called by the FXML loader after field injection, so labels and length caps are in place
     * before initData runs.
     */
    @FXML
    private void initialize() {
        nameLabel.setText(Messages.getString("EditProjectNotesView.ProjectName"));
        customerLabel.setText(Messages.getString("EditProjectNotesView.Customer"));
        locationLabel.setText(Messages.getString("EditProjectNotesView.Location"));
        responsiblePersonLabel.setText(Messages.getString("EditProjectNotesView.ResponsiblePerson"));
        nameField.setMaxLength(MAX_LENGTH);
        customerField.setMaxLength(MAX_LENGTH);
        locationField.setMaxLength(MAX_LENGTH);
        responsiblePersonField.setMaxLength(MAX_LENGTH);
    }

    /**
     * Copies the model values into the fields and starts the note flow for the current user; the
     * model itself is not changed here.
     */
    void initData(ProjectNotes projectNotes, NoteImageHandler imageHandler, ProjectService projectService) {
        nameField.setText(projectNotes.getName());
        customerField.setText(projectNotes.getCustomer());
        locationField.setText(projectNotes.getLocation());
        responsiblePersonField.setText(projectNotes.getResponsiblePerson());
        noteInputController.initNoteFlowController(projectNotes, imageHandler, projectService.getCurrentUserName());
    }

    String getNameFieldText() {
        return nameField.getText();
    }

    String getCustomerFieldText() {
        return customerField.getText();
    }

    String getLocationFieldText() {
        return locationField.getText();
    }

    String getResponsiblePersonFieldText() {
        return responsiblePersonField.getText();
    }

    NoteInputController getNoteInputController() {
        return noteInputController;
    }
}
