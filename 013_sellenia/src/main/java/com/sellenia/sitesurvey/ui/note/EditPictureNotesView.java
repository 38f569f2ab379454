/*
 * Opens and closes the dialog used to edit a picture note, and reports its lifecycle to two
 * optional listeners. A candidate listener is told when the dialog is shown and when it closes,
 * and a close listener is fired through UpdateSupport on close. The dialog is built on the JavaFX
 * thread with no footer, so it closes only through the close action, which the note input
 * controller can veto.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.picturenote.NewPictureNoteCandidateListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

public class EditPictureNotesView {
    private final NoteImageHandler imageHandler;
    private final WindowContext parent;
    /**
     * Notifies the registered close listener once the user approves closing.
     */
    private final UpdateSupport closeUpdateSupport = new UpdateSupport();
    private UpdateListener closeListener;
    private ContextDialog<NoteInputController> dialog;
    private NewPictureNoteCandidateListener newPictureNoteCandidateListener;
    private PictureNote pictureNote;

    public EditPictureNotesView(WindowContext parent, NoteImageHandler imageHandler) {
        this.parent = parent;
        this.imageHandler = imageHandler;
    }

    public void showDialog(CustomNote note, ProjectService projectService) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            pictureNote = (PictureNote) note;
            dialog = new ContextDialog.ContextDialogBuilder(parent)
                    .setFxmlName(getClass().getResource("EditNotesView.fxml"))
                    .setDialogTitle(Messages.getString("EditPictureNoteView.Title"))
                    .setCloseDialogAction(() -> closeAction())
                    .setNoFooter()
                    .build();
            dialog.show();
            // The content controller is filled after show(), using the current user name from the
            // project service.
            dialog.getContentController().initNoteFlowController(pictureNote, imageHandler, projectService.getCurrentUserName());
            // Each show of the dialog reports the note as a picture note candidate, if a candidate
            // listener is set.
            dialog.addShowUpdateListener(() -> {
                if (newPictureNoteCandidateListener != null) {
                    newPictureNoteCandidateListener.pictureNoteCandidateCreationStarted((PictureNote) note);
                }
            });
        });
    }

    /**
     * Runs only when the input controller approves; otherwise the dialog stays open and nothing is
     * reported. On approval the steps run in this order: candidate ended, close listeners
     * notified, the close listener unregistered, then the dialog disposed.
     */
    private void closeAction() {
        if (dialog.getContentController().userApprovesClosing()) {
            if (newPictureNoteCandidateListener != null) {
                newPictureNoteCandidateListener.pictureNoteCandidateCreationEnded();
            }
            closeUpdateSupport.stateUpdated();
            closeUpdateSupport.removeUpdateListener(closeListener);
            dialog.dispose();
        }
    }

    /**
     * Replaces any earlier candidate listener; passing null turns candidate events off.
     */
    public void addNewPictureCandidateListener(NewPictureNoteCandidateListener newPictureNoteCandidateListener) {
        this.newPictureNoteCandidateListener = newPictureNoteCandidateListener;
    }

    public void addCloseListener(UpdateListener closeListener) {
        this.closeListener = closeListener;
        closeUpdateSupport.addUpdateListener(this.closeListener);
    }
}
