/*
 * Shows the project notes dialog and, when the user closes it with approval, passes the four
 * edited field values to a NotesUpdateListener before disposing the dialog. A new dialog and
 * controller are created on each show, on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

public class EditProjectNotesView extends EditNotesView {
    private final WindowContext parent;
    private final String title;
    private final NotesUpdateListener listener;
    private final NoteImageHandler imageHandler;
    private ContextDialog<EditProjectNotesController> contextDialog;
    private EditProjectNotesController controller;

    public EditProjectNotesView(WindowContext parent, String title, NotesUpdateListener listener, NoteImageHandler imageHandler) {
        this.parent = parent;
        this.title = title;
        this.listener = listener;
        this.imageHandler = imageHandler;
    }

    @Override
    public void show(CustomNote note, ProjectService projectService) {
        // Other note types are ignored, so no dialog opens.
        if (!(note instanceof ProjectNotes)) {
            return;
        }

        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialog.ContextDialogBuilder(parent)
                    .setDialogTitle(title)
                    .setFxmlName(getClass().getResource("EditProjectNotesView.fxml"))
                    .setCloseDialogAction(() -> close())
                    .setNoFooter()
                    .build();
            // Filled before show() so the dialog opens with the model values.
            controller = contextDialog.getContentController();
            ProjectNotes notes = (ProjectNotes) note;
            controller.initData(notes, imageHandler, projectService);
            contextDialog.show();
        });
    }

    @Override
    public void close() {
        // Bound as the dialog's close action; it depends on show() having run, since controller is
        // set there. If the input controller declines, the dialog stays open and nothing is
        // written.
        if (controller.getNoteInputController().userApprovesClosing()) {
            listener.projectNoteUpdated(controller.getNameFieldText(), controller.getCustomerFieldText(), controller.getLocationFieldText(), controller.getResponsiblePersonFieldText());
            contextDialog.dispose();
        }
    }
}
