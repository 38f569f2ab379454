/*
 * Opens a context dialog on the JavaFX thread for editing the notes of an access point. It
 * disposes the dialog only if the note input controller agrees to close.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

public class EditAccessPointNotesView extends EditNotesView {

    private final String title;
    private final WindowContext parent;
    private final NoteImageHandler imageHandler;
    private ContextDialog<EditAccessPointNotesController> contextDialog;

    public EditAccessPointNotesView(WindowContext parent, String windowTitle, NoteImageHandler imageHandler) {
        this.imageHandler = imageHandler;
        this.title = windowTitle;
        this.parent = parent;

    }

    @Override
    public void show(CustomNote note, ProjectService projectService) {
        // Notes that are not AccessPointNote instances are ignored without opening anything.
        if(!(note instanceof AccessPointNote)) {
            return;
        }
        JavaFXUtil.runLaterInJfxThread(() -> {
            final AccessPointNote apNote = ((AccessPointNote)note);
            // Each call builds a new dialog and replaces the one stored in the field, which
            // close() then acts on.
            contextDialog = new ContextDialogBuilder(parent)
                    .setDialogTitle(title)
                    .setFxmlName(getClass().getResource("EditAccessPointNotesView.fxml"))
                    .setCloseDialogAction(() -> close())
                    .setNoFooter()
                    .build();
            contextDialog.show();
            // The content controller gets its data only after the dialog has been shown.
            contextDialog.getContentController().initApNoteData(apNote, imageHandler, projectService);
        });
    }

    @Override
    public void close() {
        // If the user does not approve, the dialog stays open. close() depends on show() having
        // set contextDialog first.
        if(contextDialog.getContentController().getNoteInputController().userApprovesClosing()) {
            contextDialog.dispose();
        }
    }

}
