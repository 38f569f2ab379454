/*
 * Controller for the FXML bookmark editor. It shows the bookmark's frequency band, hosts a note
 * input for the bookmark, and offers a delete button. FXML calls initialize after injection to set
 * up text, styling and size bindings. The view must then call initData to supply the bookmark and
 * services before deleteBookmark can work. Deletion asks for confirmation, then closes the
 * settings panel and removes the bookmark from the repository as one tracked operation on its
 * survey.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.support.SurveyCommandTracker;

import java.util.Optional;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class EditSurveyBookmarkController {
    /**
     * These localized strings are looked up once, when the class loads.
     */
    public static final String BAND_TEXT = Messages.getString("EditSurveyBookmarkView.Band");
    public static final String DELETE_BOOKMARK_TEXT =
            Messages.getString("EditSurveyBookmarkView.DeleteBookmark");
    public static final String DELETION_ALERT_DESC =
            Messages.getString("EditSurveyBookmarkView.DeletionAlertContent");
    public static final String DELETION_ALERT_HEADER_TEXT =
            Messages.getString("EditSurveyBookmarkView.DeletionAlertHeader");

    /**
     * These three fields stay null until initData runs. deleteBookmark needs all of them.
     */
    private SurveyBookmark surveyBookmark;
    private NoteContainerRepository noteContainerRepository;
    private SurveyCommandTracker surveyBookmarkService;

    @FXML private NoteInputController noteInputController;
    @FXML private Label frequencyLabel;
    @FXML private Label frequency;
    @FXML private Button deleteButton;
    @FXML private VBox container;
    @FXML private VBox noteContainer;

    @FXML
    private void initialize() {
        frequencyLabel.setText(BAND_TEXT);
        deleteButton.setText(DELETE_BOOKMARK_TEXT);
        deleteButton.setOnAction(event -> deleteBookmark());

        initStyling();
        setupContentSizeListening();
    }

    private void initStyling() {
        JavaFXStyle.styleLabel(frequencyLabel);
        JavaFXStyle.styleLabel(frequency);
        JavaFXStyle.styleButton(deleteButton);
    }

    /**
     * The frequency band arrives as display text that the view has already built. The note input
     * receives the bookmark together with the current user name from the project service.
     */
    void initData(SurveyBookmark bookmark,
                  String frequencyBand,
                  NoteImageHandler imageHandler,
                  ProjectService projectService,
                  NoteContainerRepository noteContainerRepository,
                  SurveyCommandTracker surveyBookmarkService) {
        this.surveyBookmark = bookmark;
        this.noteContainerRepository = noteContainerRepository;
        this.surveyBookmarkService = surveyBookmarkService;
        this.frequency.setText(frequencyBand);
        noteInputController.initNoteFlowController(bookmark, imageHandler, projectService.getCurrentUserName());
    }

    NoteInputController getNoteInputController() {
        return noteInputController;
    }

    /**
     * The note area matches the container's width and gets its height minus 62, so a 500-pixel
     * container gives 462. The same bindings are passed to the note input.
     */
    private void setupContentSizeListening() {
        ReadOnlyDoubleProperty widthProperty = container.widthProperty();
        DoubleBinding heightProperty = container.heightProperty().subtract(62);
        LayoutUtil.bindPaneSize(noteContainer, widthProperty, heightProperty);
        noteInputController.setSizeListening(widthProperty, heightProperty);
    }

    /**
     * Lets the owning view bind this controller's root container to its pane, which drives the
     * inner bindings set in setupContentSizeListening.
     */
    public void setForcedSizeListening(DoubleExpression widthProperty,
                                       DoubleExpression heightProperty) {
        LayoutUtil.bindPaneSize(container, widthProperty, heightProperty);
    }

    /**
     * If the settings panel has no parent window context, nothing happens: no alert and no
     * deletion.
     */
    public void deleteBookmark() {
        WindowContext windowContext = SettingsPanelController.INSTANCE.getParent();
        if (windowContext != null) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, DELETION_ALERT_DESC);
            alert.setHeaderText(DELETION_ALERT_HEADER_TEXT);
            // Replaces the default OK and Cancel buttons with NO and YES.
            alert.getButtonTypes().setAll(ButtonType.NO, ButtonType.YES);
            Optional<ButtonType> userSelection = windowContext.showAlert(alert);
            // An empty result, such as a dismissed dialog, or a NO answer leaves the bookmark
            // untouched.
            if (userSelection.isPresent() && ButtonType.YES.equals(userSelection.get())) {
                // The panel closes before the bookmark is removed. Both steps run inside one
                // atomic operation tracked against the bookmark's survey.
                surveyBookmarkService.runAtomicOperation(
                        surveyBookmark.getSurvey(),
                        () -> {
                            SettingsPanelController.INSTANCE.closeSettings();
                            noteContainerRepository.remove(surveyBookmark);
                        }
                );
            }
        }
    }
}
