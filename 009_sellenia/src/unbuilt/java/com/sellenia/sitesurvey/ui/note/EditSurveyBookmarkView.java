/*
 * Opens the bookmark editor in the settings panel. The constructor points the survey inspector at
 * the bookmark right away, using its frequency band, duration and position. show then loads the
 * FXML view, gives the controller the bookmark and services, binds its size to a closeable titled
 * pane, and displays it with the note text area focused. Closing is allowed only when the note
 * input controller approves.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.support.SurveyCommandTracker;

import java.util.function.BooleanSupplier;

import javafx.scene.layout.BorderPane;

public class EditSurveyBookmarkView {

    public static final String EDIT_TITLE = Messages.getString("EditSurveyBookmarkAction.Title");
    private final NoteImageHandler imageHandler;
    private final SurveyInspector surveyInspector;
    private final SurveyBookmark surveyBookmark;
    private final ProjectService projectService;
    private final SurveyCommandTracker surveyBookmarkService;
    private final NoteContainerRepository noteContainerRepository;

    private EditSurveyBookmarkController notesController;

    public EditSurveyBookmarkView(NoteImageHandler imageHandler,
                                  SurveyInspector surveyInspector,
                                  SurveyBookmark bookmark,
                                  ProjectService projectService,
                                  SurveyCommandTracker surveyBookmarkService,
                                  NoteContainerRepository noteContainerRepository) {
        this.imageHandler = imageHandler;
        this.surveyInspector = surveyInspector;
        this.surveyBookmark = bookmark;
        this.projectService = projectService;
        this.surveyBookmarkService = surveyBookmarkService;
        this.noteContainerRepository = noteContainerRepository;

        // Runs during construction, so the inspector is set up even if show is never called. A
        // null bookmark skips this step.
        if (bookmark != null) {
            surveyInspector.setBookmarkProperties(bookmark.getFrequencyBandSelection(), bookmark.getDurationSelection());
            surveyInspector.inspect(bookmark.getPosition());
        }
    }

    /**
     * Shows nothing when either the inspector or the bookmark is null.
     */
    public void show() {
        if (surveyInspector == null || surveyBookmark == null) {
            return;
        }
        BorderPane settingsPane = SettingsPanelController.createCloseableSettingsPaneWithTitle(
                EDIT_TITLE, createCanCloseNotesSupplier());
        FXViewAndController viewAndController =
                UIUtil.loadView(this.getClass().getResource("EditSurveyBookmarkView.fxml"));
        notesController = (EditSurveyBookmarkController) viewAndController.getController();
        // The band selection's describe() text becomes the frequency label in the controller.
        String frequencyBand = surveyBookmark.getFrequencyBandSelection().describe();
        notesController.initData(surveyBookmark, frequencyBand, imageHandler, projectService,
                noteContainerRepository, surveyBookmarkService);
        // The controller's container height is the pane height minus 43.
        notesController.setForcedSizeListening(settingsPane.widthProperty(),
                settingsPane.heightProperty().subtract(43.0));
        settingsPane.setCenter(viewAndController.getNode());
        // Passes null as the last argument, so no close handler is registered.
        SettingsPanelController.INSTANCE.showSettingsNode(settingsPane,
                () -> notesController.getNoteInputController().focusTextArea(), null);
    }

    /**
     * The lambda reads notesController only when it is called, after show has assigned it.
     */
    private BooleanSupplier createCanCloseNotesSupplier() {
        return () -> notesController.getNoteInputController().userApprovesClosing();
    }
}
