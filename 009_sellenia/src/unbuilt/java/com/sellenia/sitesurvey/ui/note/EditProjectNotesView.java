/*
 * Opens a project's notes editor inside the settings panel. On each show call it builds a
 * closeable titled pane and loads the FXML view. It then passes the notes, image handler, project
 * service and update listener to the controller, binds the view's size to the pane, and displays
 * it with the note text area focused. Closing asks the note input controller for user approval.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.SettingsPanelController;

import java.util.function.BooleanSupplier;

import javafx.scene.layout.BorderPane;

public class EditProjectNotesView {

    private final ProjectService projectService;
    private final String title;
    private final NotesUpdateListener listener;
    private final NoteImageHandler imageHandler;

    private ContextDialog<EditProjectNotesController> contextDialog;

    /**
     * Assigned only in show, and the close supplier reads it when it runs.
     */
    private EditProjectNotesController notesController;

    public EditProjectNotesView(ProjectService projectService,
                                String title,
                                NotesUpdateListener listener,
                                NoteImageHandler imageHandler) {
        this.projectService = projectService;
        this.title = title;
        this.listener = listener;
        this.imageHandler = imageHandler;
    }

    public void show(ProjectNotes container) {
        BorderPane settingsPane = SettingsPanelController.createCloseableSettingsPaneWithTitle(title,
                createCanCloseNotesSupplier());
        FXViewAndController viewAndController = UIUtil.loadView(getClass().getResource("EditProjectNotesView.fxml"));
        notesController = (EditProjectNotesController) viewAndController.getController();
        notesController.initData(container, imageHandler, projectService, listener);
        // The view's height is bound to the pane's height minus 43, so a 600-pixel pane gives a
        // 557-pixel view.
        notesController.setForcedSizeListening(settingsPane.widthProperty(),
                settingsPane.heightProperty().subtract(43.0));
        settingsPane.setCenter(viewAndController.getNode());
        // Passes null as the last argument, while EditSurveyNotesView passes a close handler
        // there.
        SettingsPanelController.INSTANCE.showSettingsNode(settingsPane,
                () -> notesController.getNoteInputController().focusTextArea(), null);

    }

    /**
     * Created before show assigns notesController. The lambda reads the field only when called, so
     * the approval check uses the controller that show installs.
     */
    private BooleanSupplier createCanCloseNotesSupplier() {
        return () -> notesController.getNoteInputController().userApprovesClosing();
    }
}
