/*
 * An FXML controller for project notes. It has four length-limited fields for project name,
 * customer, location and responsible person, plus an embedded NoteInputController for free-form
 * notes. initialize localises the labels, caps and styles the fields, and binds the note area to
 * the container size minus 150 pixels. initData fills the fields from the ProjectNotes and
 * registers a focus listener on each one. Whenever any field loses focus, the current values of
 * all four fields go together to projectNoteUpdated, so the receiver always gets a complete set
 * rather than just the edited field.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.List;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class EditProjectNotesController {

    /**
     * The per-field character cap applied through LimitedTextField.setMaxLength; for example, a
     * 300-character paste into any field is limited to 256.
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

    @FXML
    private NoteInputController noteInputController;

    @FXML
    private VBox container;

    @FXML
    private VBox noteContainer;

    @FXML
    private void initialize() {
        nameLabel.setText(Messages.getString("EditProjectNotesView.ProjectName"));
        customerLabel.setText(Messages.getString("EditProjectNotesView.Customer"));
        locationLabel.setText(Messages.getString("EditProjectNotesView.Location"));
        responsiblePersonLabel.setText(Messages.getString("EditProjectNotesView.ResponsiblePerson"));

        initStyling();

        setupContentSizeListening();
    }

    private void initStyling() {
        nameField.setMaxLength(MAX_LENGTH);
        customerField.setMaxLength(MAX_LENGTH);
        locationField.setMaxLength(MAX_LENGTH);
        responsiblePersonField.setMaxLength(MAX_LENGTH);

        JavaFXStyle.styleTextField(nameField);
        JavaFXStyle.styleTextField(customerField);
        JavaFXStyle.styleTextField(locationField);
        JavaFXStyle.styleTextField(responsiblePersonField);
    }

    /**
     * Field values are loaded before the focus listeners are attached, and those listeners react
     * only to focus changes, so loading sends no update.
     */
    void initData(ProjectNotes projectNoteContainer, NoteImageHandler imageHandler, ProjectService projectService, NotesUpdateListener notesUpdateListener) {
        nameField.setText(projectNoteContainer.getName());
        customerField.setText(projectNoteContainer.getCustomer());
        locationField.setText(projectNoteContainer.getLocation());
        responsiblePersonField.setText(projectNoteContainer.getResponsiblePerson());

        // The ProjectNotes object also serves as the note container for the free-form notes,
        // alongside its four named fields.
        noteInputController.initNoteFlowController(projectNoteContainer, imageHandler, projectService.getCurrentUserName());

        List<LimitedTextField> fieldList = List.of(nameField, customerField, locationField, responsiblePersonField);
        fieldList.forEach(field -> setupFocusLostListening(field, notesUpdateListener));
    }

    private void setupFocusLostListening(LimitedTextField limitedTextField, NotesUpdateListener notesUpdateListener) {
        limitedTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            // A false value means focus was lost; gaining focus sends nothing. For example,
            // tabbing from the name field to the customer field sends one update holding all four
            // values.
            if (!newValue) {
                notesUpdateListener.projectNoteUpdated(nameField.getText(), customerField.getText(), locationField.getText(), responsiblePersonField.getText());
            }
        });
    }

    NoteInputController getNoteInputController() {
        return noteInputController;
    }

    private void setupContentSizeListening() {
        ReadOnlyDoubleProperty widthProperty = container.widthProperty();
        // The note area gets the container's width and its height minus a fixed 150 pixels; for
        // example, a container 600 high leaves 450 for the notes.
        DoubleBinding heightPropertyShrunk = container.heightProperty().subtract(150);
        LayoutUtil.bindPaneSize(noteContainer, widthProperty, heightPropertyShrunk);
        noteInputController.setSizeListening(widthProperty, heightPropertyShrunk);
    }

    /**
     * Only the outer container is bound here; the note area follows through the bindings made in
     * setupContentSizeListening.
     */
    public void setForcedSizeListening(DoubleExpression width, DoubleExpression height) {
        LayoutUtil.bindPaneSize(container, width, height);
    }
}
