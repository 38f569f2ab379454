/*
 * Shows a notes panel for any NoteContainer and reports when the panel closes. show passes the
 * current user name, plus close as the close handler, to the static showNotes. showNotes loads
 * EditNotesView.fxml, initialises the note input controller, sizes it to the closeable pane and
 * asks the settings panel to display it with a focus callback. close signals closeUpdateSupport
 * and then removes the listener last passed to addNotesClosedListener, so that listener hears a
 * single closing.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.SettingsPanelController;

import javafx.scene.layout.BorderPane;

public class EditMapNotesView {

    public static final String EDIT_NOTES_TEXT = Messages.getString("EditPictureNoteView.Title");

    private final NoteImageHandler imageHandler;
    private final UpdateSupport closeUpdateSupport = new UpdateSupport();
    private final ProjectService projectService;
    /**
     * Only the most recently added listener is kept here, and it is the one close removes.
     */
    private UpdateListener closeListener;

    public EditMapNotesView(NoteImageHandler imageHandler, ProjectService projectService) {
        this.imageHandler = imageHandler;
        this.projectService = projectService;
    }

    public void show(NoteContainer noteContainer) {
        showNotes(noteContainer, imageHandler, projectService.getCurrentUserName(), this::close);
    }

    private void close() {
        closeUpdateSupport.stateUpdated();
        // The listener is removed after being notified, so a later show and close does not notify
        // it again.
        closeUpdateSupport.removeUpdateListener(closeListener);
    }

    public void addNotesClosedListener(UpdateListener updateListener) {
        closeListener = updateListener;
        closeUpdateSupport.addUpdateListener(closeListener);
    }

    /**
     * Static, so a caller without an instance can open the panel with its own close handler.
     */
    public static void showNotes(NoteContainer noteContainer, NoteImageHandler imageHandler, String userName, Runnable onCloseHandler) {
        FXViewAndController noteInputsFXViewAndController = UIUtil.loadView(EditMapNotesView.class.getResource("EditNotesView.fxml"));
        NoteInputController inputController = (NoteInputController) noteInputsFXViewAndController.getController();
        inputController.initNoteFlowController(noteContainer, imageHandler, userName);

        // The closing check is a method reference on this panel's own controller, so each opened
        // panel asks its own note input.
        BorderPane noteInputsPane = SettingsPanelController.createCloseableSettingsPaneWithTitle(EDIT_NOTES_TEXT, inputController::userApprovesClosing);
        inputController.setSizeListening(noteInputsPane.widthProperty(), noteInputsPane.heightProperty().subtract(43.0));

        noteInputsPane.setCenter(noteInputsFXViewAndController.getNode());

        // Focus is passed as a callback for the settings panel to run, rather than being requested
        // here as EditCableView does.
        SettingsPanelController.INSTANCE.showSettingsNode(noteInputsPane, inputController::focusTextArea, onCloseHandler);
    }
}
