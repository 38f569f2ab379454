/*
 * Shows the survey note dialog and, when closing is approved, passes the edited name to a
 * NotesUpdateListener and then disposes the dialog. A new dialog and controller are built on each
 * show, on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.survey.SurveyNote;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

public class EditSurveyNotesView extends EditNotesView {
    private final WindowContext parent;
    private final String title;
    private final NotesUpdateListener listener;
    private final NoteImageHandler imageHandler;
    private ContextDialog<EditSurveyNotesController> contextDialog;
    private EditSurveyNotesController controller;

    public EditSurveyNotesView(WindowContext parent, String title, NotesUpdateListener listener, NoteImageHandler imageHandler) {
        this.parent = parent;
        this.title = title;
        this.listener = listener;
        this.imageHandler = imageHandler;
    }

    @Override
    public void show(CustomNote note, ProjectService projectService) {
        // Notes of other types are ignored and no dialog opens.
        if (!(note instanceof SurveyNote)) {
            return;
        }

        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialog.ContextDialogBuilder(parent)
                    .setDialogTitle(title)
                    .setFxmlName(getClass().getResource("EditSurveyNotesView.fxml"))
                    .setCloseDialogAction(() -> close())
                    .setNoFooter()
                    .build();
            controller = contextDialog.getContentController();
            SurveyNote surveyNotes = (SurveyNote) note;
            // Filled before show() so the name field holds the model value when the dialog opens.
            controller.initData(surveyNotes, imageHandler, projectService);
            contextDialog.show();
        });
    }

    @Override
    public void close() {
        // Bound as the dialog's close action; it depends on show() having set controller. If the
        // input controller declines, nothing is sent and the dialog stays open.
        if (controller.getNoteInputController().userApprovesClosing()) {
            listener.surveyNoteUpdated(controller.getNameFieldText());
            contextDialog.dispose();
        }
    }
}
