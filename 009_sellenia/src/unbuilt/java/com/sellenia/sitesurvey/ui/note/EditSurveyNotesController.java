/*
 * Controller for the FXML survey-notes editor, which pairs an editable name field with a note
 * input. FXML calls initialize after injection to set the localized label, styling and size
 * bindings. initData then fills the name and starts the note input for the container. The owning
 * view reads the edited name back through getNameFieldText.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.SurveyNoteContainer;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class EditSurveyNotesController {

    @FXML private Label nameLabel;
    @FXML private TextField nameField;
    @FXML private NoteInputController noteInputController;
    @FXML private VBox container;
    @FXML private VBox noteContainer;

    @FXML
    private void initialize() {
        nameLabel.setText(Messages.getString("EditSurveyNotesView.Name"));
        initStyling();
        setupContentSizeListening();
    }

    private void initStyling() {
        // A minimum width of 250 stops the name field from shrinking below that size.
        nameField.setMinWidth(250);
        JavaFXStyle.styleTextField(nameField);
    }

    /**
     * Copies the container's current name into the field. The note input receives the container
     * and the current user name.
     */
    void initData(SurveyNoteContainer container,
                  NoteImageHandler imageHandler,
                  ProjectService projectService) {
        nameField.setText(container.getName());
        noteInputController.initNoteFlowController(container, imageHandler, projectService.getCurrentUserName());
    }

    /**
     * Returns whatever the field currently holds, including unsaved edits, so callers get the
     * user's latest text.
     */
    String getNameFieldText() {
        return nameField.getText();
    }

    NoteInputController getNoteInputController() {
        return noteInputController;
    }

    /**
     * The note area gets the container's width and its height minus 45, so a 500-pixel container
     * gives 455. The note input is given the same bindings.
     */
    private void setupContentSizeListening() {
        ReadOnlyDoubleProperty widthProperty = container.widthProperty();
        DoubleBinding heightProperty = container.heightProperty().subtract(45);
        LayoutUtil.bindPaneSize(noteContainer, widthProperty, heightProperty);
        noteInputController.setSizeListening(widthProperty, heightProperty);
    }

    /**
     * The view calls this to bind the root container to its settings pane, which drives the
     * bindings set above.
     */
    public void setForcedSizeListening(DoubleExpression widthProperty,
                                       DoubleExpression heightProperty) {
        LayoutUtil.bindPaneSize(container, widthProperty, heightProperty);
    }
}
