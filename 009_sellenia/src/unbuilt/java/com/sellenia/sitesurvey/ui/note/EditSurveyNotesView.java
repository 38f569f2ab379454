/*
 * Opens the survey-notes editor in the settings panel. show builds a closeable titled pane, loads
 * the FXML view, gives the controller the container, image handler and project service, binds its
 * size, and displays it with the note text area focused. It also registers close with the panel,
 * and close reports the name field's text to the update listener. Closing requires approval from
 * the note input controller.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.survey.SurveyNoteContainer;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.SettingsPanelController;

import java.util.function.BooleanSupplier;

import javafx.scene.layout.BorderPane;

public class EditSurveyNotesView {

    private final ProjectService projectService;
    private final String title;
    private final NotesUpdateListener listener;
    private final NoteImageHandler imageHandler;

    private ContextDialog<EditSurveyNotesController> contextDialog;

    private EditSurveyNotesController notesController;

    public EditSurveyNotesView(ProjectService projectService,
                               String title,
                               NotesUpdateListener listener,
                               NoteImageHandler imageHandler) {
        this.projectService = projectService;
        this.title = title;
        this.listener = listener;
        this.imageHandler = imageHandler;
    }

    public void show(SurveyNoteContainer container) {
        BorderPane settingsPane = SettingsPanelController.createCloseableSettingsPaneWithTitle(title,
                createCanCloseNotesSupplier());
        FXViewAndController viewAndController =
                UIUtil.loadView(this.getClass().getResource("EditSurveyNotesView.fxml"));
        notesController = (EditSurveyNotesController) viewAndController.getController();
        notesController.initData(container, imageHandler, projectService);
        notesController.setForcedSizeListening(settingsPane.widthProperty(),
                settingsPane.heightProperty().subtract(43.0));
        settingsPane.setCenter(viewAndController.getNode());
        // Unlike the other note views, this passes a handler as the last argument.
        SettingsPanelController.INSTANCE.showSettingsNode(
                settingsPane,
                () -> notesController.getNoteInputController().focusTextArea(),
                this::close);
    }

    /**
     * The lambda reads notesController when it is called, so it relies on show having assigned it
     * first.
     */
    private BooleanSupplier createCanCloseNotesSupplier() {
        return () -> notesController.getNoteInputController().userApprovesClosing();
    }

    /**
     * Sends the edited name, not the container's original name, to the listener through
     * surveyNoteUpdated.
     */
    private void close() {
        listener.surveyNoteUpdated(notesController.getNameFieldText());
    }
}
