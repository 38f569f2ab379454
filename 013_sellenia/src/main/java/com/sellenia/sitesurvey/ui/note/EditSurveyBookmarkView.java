/*
 * Edit dialog for a survey bookmark, with a delete button and a close button. The constructor
 * builds the dialog and, when both an inspector and a bookmark are given, points the survey
 * inspector at the bookmark: it activates the inspector if needed, applies the bookmark's band and
 * duration, and inspects its position. initController fills the content on the JavaFX thread and
 * show opens the dialog. Deletion asks for confirmation and enqueues the removal on the survey
 * tracker; closing needs the note input controller's approval.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.accesspoint.CommandSurveyTracker;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class EditSurveyBookmarkView {

    final SurveyBookmark surveyBookmark;
    private final ProjectService projectService;
    private final CommandSurveyTracker surveyBookmarkService;
    final CustomNoteRepository customNoteRepository;
    private final WindowContext parent;
    ContextDialog<EditSurveyBookmarkController> contextDialog;

    public EditSurveyBookmarkView(WindowContext parent, SurveyInspector surveyInspector, SurveyBookmark surveyBookmark, ProjectService projectService, CommandSurveyTracker surveyBookmarkService, CustomNoteRepository customNoteRepository) {
        this.surveyBookmark = surveyBookmark;
        this.projectService = projectService;
        this.surveyBookmarkService = surveyBookmarkService;
        this.customNoteRepository = customNoteRepository;
        this.parent = parent;
        // The window's close action and the right button both go through close(), so both respect
        // the input controller's veto.
        contextDialog = new ContextDialog.ContextDialogBuilder(parent)
                .setDialogTitle(Messages.getString("EditSurveyBookmarkAction.Title"))
                .setFxmlName(getClass().getResource("EditSurveyBookmarkView.fxml"))
                .setCloseDialogAction(() -> close())
                .setLeftButtonText(Messages.getString("EditSurveyBookmarkView.DeleteBookmark"))
                .setLeftButtonAction(() -> deleteAction())
                .setRightButtonText(Messages.getString("CloseAction.Name"))
                .setRightButtonAction(() -> close())
                .build();

        // Without an inspector or a bookmark the dialog is still built, but no inspection is set
        // up.
        if (surveyInspector == null || surveyBookmark == null) {
            return;
        }

        // Activates only when inactive, so an inspector that is already active is not activated
        // again.
        if (!surveyInspector.activeProperty().get()) {
            surveyInspector.activate();
        }

        surveyInspector.setBookmarkProperties(surveyBookmark.getFrequencyBandSelection(), surveyBookmark.getDurationSelection());
        surveyInspector.inspect(surveyBookmark.getPosition());
    }


    /**
     * Goes ahead only on an explicit YES; NO, or a dismissed alert that yields an empty Optional,
     * leaves the bookmark in place. Removal and disposal run together inside the task enqueued for
     * the bookmark's survey, not directly here.
     */
    public void deleteAction() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, Messages.getString("EditSurveyBookmarkView.DeletionAlertContent"));
        alert.setHeaderText(Messages.getString("EditSurveyBookmarkView.DeletionAlertHeader"));
        alert.getButtonTypes().setAll(ButtonType.NO, ButtonType.YES);
        final Optional<ButtonType> buttonType = parent.showAlert(alert);
        if (buttonType.isPresent() && ButtonType.YES.equals(buttonType.get())) {
            surveyBookmarkService.enqueue(surveyBookmark.getSurvey(), new Runnable() {
                @Override
                public void run() {
                    customNoteRepository.remove(surveyBookmark);
                    contextDialog.dispose();
                }
            });
        }
    }

    public void initController(NoteImageHandler imageHandler) {
        final EditSurveyBookmarkController contentController = contextDialog.getContentController();
        // The band description is computed on the calling thread; only the controller update is
        // deferred to the JavaFX thread.
        final String frequency = surveyBookmark.getFrequencyBandSelection().describe();

        JavaFXUtil.runLaterInJfxThread(() -> {
            contentController.initData(surveyBookmark, frequency, imageHandler, projectService);
        });
    }

    public void show() {
        contextDialog.show();
    }

    /**
     * Disposes only when the input controller approves; otherwise the dialog stays open.
     */
    private void close() {
        if (contextDialog.getContentController().getNoteInputController().userApprovesClosing()) {
            contextDialog.dispose();
        }
    }
}
