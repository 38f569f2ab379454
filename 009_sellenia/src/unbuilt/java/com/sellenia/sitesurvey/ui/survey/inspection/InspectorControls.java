/*
 * Builds the inspector's toolbar strip (time slider and bookmark button), a separate holder for
 * the pop-out/pop-in button, and the options popup rows for zoom, measurement duration and a
 * spectrum FPS switch, then keeps their enabled state in step with the inspector. Two listeners
 * drive the updates. Survey inspector updates refresh the disabled state of the slider and the
 * bookmark button. Inspector state changes do that too, and also enable the popup controls and
 * swap the pop-out button for the pop-in one. Callers attach the built nodes with
 * addControlsToVisualizationToolbar and can bind to the FPS switch through
 * getShowSpectrumFpsProperty.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsToolbarController;
import com.sellenia.sitesurvey.ui.note.EditSurveyBookmarkView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkStatusHandler;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.SurveyCommandTracker;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * This is a UI element in charge of showing inspector controls like
 * the time slider, bookmark button, 'Measurement Duration', 'Zoom' and pop-out button.
 *
 */
public class InspectorControls {

    public static final double TOOLBAR_SPACING = 5;

    /**
     * Used as both the minimum and the maximum height of the strip, so the strip never grows or
     * shrinks vertically.
     */
    public static final double CONTROLS_PANE_HEIGHT = 50.0;

    public static final double POPUP_COMBOBOX_WIDTH = 160.0;

    private static final double POPUP_LABEL_SPACING = 10.0;
    /**
     * Minimum label width in every popup row, so controls in rows with shorter labels still start
     * at the same horizontal position.
     */
    private static final double POPUP_LABEL_WIDTH = 110.0;

    private static final double ICON_HEIGHT = 24.0;
    private static final Image DISABLED_ICON = ThemeIcon.STAR_DISABLED.getImage();
    private static final Image POP_OUT_ICON = ThemeIcon.POP_OUT.getImage();
    private static final Image POP_IN_ICON = ThemeIcon.POP_IN.getImage();

    private final InspectorControlsPopupController controlsPopupController;
    private final HBox toolbarControlsPanel;
    private final InspectorSiteSurveyController inspectorController;
    private final InspectorModel model;
    private final SurveyInspector surveyInspector;
    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final SurveyCommandTracker surveyBookmarkService;
    private final NoteContainerRepository noteContainerRepository;
    /**
     * These fields are filled in during construction by setupToolbarControls and addPopupControls
     * rather than being final. The listeners registered later in the constructor dereference them.
     */
    private SurveyInspectorTimeSliderView timeSlider;
    private SurveyInspectorZoomToggleView zoomToggleView;
    private SurveyBookmarkStatusHandler surveyBookmarkStatusHandler;
    /**
     * Holds either popOutLabel or popInLabel at one time, and stateChanged swaps between them.
     */
    private HBox popoutDialogControl;
    private Button popOutLabel;
    private Button popInLabel;
    private SurveyInspectorDurationComponent durationComp;
    private BooleanProperty showSpectrumFpsProperty;

    /**
     * Order matters here. The toolbar parts (slider, bookmark handler, pop-out holder) and the
     * popup controls (zoom, duration) must exist before any listener fires and before the first
     * stateChanged call, because those paths dereference them.
     */
    public InspectorControls(InspectorSiteSurveyController inspectorController,
                             InspectorModel model,
                             SiteSurveyApplication application) {
        this.inspectorController = inspectorController;
        this.model = model;
        this.surveyInspector = application.getSurveyInspector();
        this.imageHandler = application.getNoteImageHandler();
        this.projectService = application.getProjectService();
        this.surveyBookmarkService = application.getSurveyBookmarkService();
        this.noteContainerRepository = application.getNoteContainerRepository();
        this.toolbarControlsPanel = createToolbarControlsPanel();
        setupToolbarControls();
        // The refresh goes through runLaterInJfxThread so that it touches the scene graph on the
        // JavaFX thread, whichever thread fires the update.
        this.surveyInspector.addUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(this::updateToolbarControlsDisabledState));
        this.controlsPopupController = new InspectorControlsPopupController();
        addPopupControls();
        this.inspectorController.addStateListener((observable, arg1, arg2) -> stateChanged());
        // Called once directly so that the enabled states and the pop-out button match the initial
        // state, not only the state after the first change.
        stateChanged();
        // Before a project closes, the inspector is set back to ACTIVE on the JavaFX thread, and
        // the hook's continuation runnable runs only after that. Closing therefore goes on with
        // the inspector no longer in the POPPED state.
        this.projectService.addProjectClosingHook((runnable) -> {
            Platform.runLater(() -> {
                inspectorController.setState(SurveyInspectorState.ACTIVE);
                runnable.run();
            });
        });
    }

    /**
     * With pickOnBounds false, mouse picking uses the strip's shape rather than its full bounding
     * box. The default cursor is forced over the strip and its children.
     */
    private HBox createToolbarControlsPanel() {
        HBox controls = new HBox(TOOLBAR_SPACING);
        controls.getStyleClass().add("survey-inspector-controls");
        controls.setPadding(new Insets(0, 10, 0, 10));
        controls.setAlignment(Pos.CENTER_LEFT);
        controls.setMinHeight(CONTROLS_PANE_HEIGHT);
        controls.setMaxHeight(CONTROLS_PANE_HEIGHT);
        controls.setPickOnBounds(false);
        controls.setCursor(Cursor.DEFAULT);
        return controls;
    }

    private void setupToolbarControls() {
        this.timeSlider = new SurveyInspectorTimeSliderView(this.model);
        this.toolbarControlsPanel.getChildren().add(this.timeSlider.getContent());
        Button addBookmarkButton = createBookmarkButton();
        this.toolbarControlsPanel.getChildren().add(addBookmarkButton);
        this.popoutDialogControl = createPopoutDialogControl();
    }

    /**
     * Every click ends in the edit dialog. If a bookmark already exists for the current settings
     * it is edited directly; otherwise one is created first and then edited.
     */
    private Button createBookmarkButton() {
        Button button = createHeaderButton(DISABLED_ICON);
        button.setTooltip(new Tooltip(Messages.getString("SurveyInspectorHeader.SurveyBookmarksTooltip")));
        this.surveyBookmarkStatusHandler = new SurveyBookmarkStatusHandler(model,
                surveyInspector,
                noteContainerRepository,
                button,
                inspectorController,
                this.surveyBookmarkService);
        this.surveyBookmarkStatusHandler.addSurveyBookmarkRepositoryListener();
        button.setOnAction(event -> {
            if (this.surveyBookmarkStatusHandler.getBookmarkForCurrentSettings() != null) {
                openEditBookmarkDialog();
            } else {
                // Create bookmark only after user has pressed the button.
                this.surveyBookmarkStatusHandler.createNewBookmark();
                openEditBookmarkDialog();
            }
        });
        return button;
    }

    /**
     * The dialog receives whatever bookmark the status handler reports for the current settings,
     * so for a new bookmark the create step in the button handler must run before this.
     */
    private void openEditBookmarkDialog() {
        EditSurveyBookmarkView editView = new EditSurveyBookmarkView(this.imageHandler,
                                                                     surveyInspector,
                                                                     this.surveyBookmarkStatusHandler.getSurveyBookmarForCurrentSettings(),
                                                                     this.projectService,
                                                                     this.surveyBookmarkService,
                                                                     this.noteContainerRepository);
        editView.show();
    }

    /**
     * Both buttons are built once and reused. The returned container starts empty, and
     * stateChanged puts the right button into it.
     */
    private HBox createPopoutDialogControl() {
        this.popOutLabel = createHeaderButton(POP_OUT_ICON);
        // The analytics event is recorded after the state change and sends the state read back
        // from the controller. The two branches differ only in whether the live or the survey
        // inspector name is sent.
        this.popOutLabel.setOnAction(event -> {
            this.inspectorController.setState(SurveyInspectorState.POPPED);
            if (this.model.isLiveModel()) {
                this.projectService.trackUsageForAnalytics(AnalyticsToolUsage.OPEN_RTFM.getTypeAsString(),
                                                           this.inspectorController.getState().name(),
                                                           InspectorModel.LIVE_INSPECTOR_NAME,
                                                           null,
                                                           null,
                                                           null);
            } else {
                this.projectService.trackUsageForAnalytics(AnalyticsToolUsage.OPEN_RTFM.getTypeAsString(),
                                                           this.inspectorController.getState().name(),
                                                           InspectorModel.SURVEY_INSPECTOR_NAME,
                                                           null,
                                                           null,
                                                           null);
            }
        });

        this.popInLabel = createHeaderButton(POP_IN_ICON);
        this.popInLabel.setOnAction(event -> this.inspectorController.setState(SurveyInspectorState.ACTIVE));

        HBox buttonContainer = new HBox();
        buttonContainer.setAlignment(Pos.CENTER);
        return buttonContainer;
    }

    /**
     * The icon height is fixed at 24 and the width follows the image's aspect ratio; for example,
     * a 48x32 image is shown as 36x24.
     */
    private static Button createHeaderButton(Image image) {
        Button button = new Button();
        JavaFXStyle.styleActionButton(button);
        ImageView imageView = new ImageView(image);
        imageView.setFitHeight(ICON_HEIGHT);
        imageView.setPreserveRatio(true);
        button.setGraphic(imageView);
        return button;
    }

    /**
     * The zoom view is handed to the popup controller, which uses it for its button copies. The
     * duration control becomes a labelled row, the spectrum options box is added empty, and the
     * FPS switch goes into the hidden options box, which the popup controller shows only when the
     * popup is opened with meta pressed.
     */
    private void addPopupControls() {
        this.zoomToggleView = new SurveyInspectorZoomToggleView(model.zoomEnabledProperty());
        this.controlsPopupController.addZoomToggleView(this.zoomToggleView);

        durationComp = new SurveyInspectorDurationComponent(model);
        Node durationComponent = this.durationComp.getContent();
        durationComponent.setCursor(Cursor.DEFAULT);
        HBox durationPopupOption = createPopupOption(Messages.getString("SurveyInspectorHeader.Duration"), durationComponent);
        this.controlsPopupController.addToOptions(durationPopupOption);
        VBox spectrumPopupOptions = new VBox(POPUP_LABEL_SPACING);
        this.controlsPopupController.setSpectrumPopupOptionsBox(spectrumPopupOptions);
        SwitchButton showSpectrumFpsToggle = new SwitchButton();
        this.showSpectrumFpsProperty = showSpectrumFpsToggle.selectedProperty();
        HBox showFpsPopupOption = createPopupOption(Messages.getString("InspectorControls.showSpectrumFps"), showSpectrumFpsToggle);
        this.controlsPopupController.getHiddenOptionsBox().getChildren().add(showFpsPopupOption);
    }

    /**
     * Each row is a label with a minimum width of 110 followed by the control, placed 10 apart and
     * vertically centred.
     */
    public static HBox createPopupOption(String labelText,
                                         Node controlComponent) {
        HBox popupRow = new HBox(POPUP_LABEL_SPACING);
        popupRow.setAlignment(Pos.CENTER_LEFT);
        Label nameLabel = new Label(labelText);
        nameLabel.setMinWidth(POPUP_LABEL_WIDTH);
        popupRow.getChildren().add(nameLabel);
        popupRow.getChildren().add(controlComponent);
        return popupRow;
    }

    /**
     * Runs on the JavaFX thread. Duration and zoom are enabled in every state except INACTIVE. The
     * holder is cleared before one button is added, so it never holds the same node twice and
     * shows pop-in while POPPED and pop-out in any other state.
     */
    public void stateChanged() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            this.durationComp.setEnabled(isInspectorActive());
            this.zoomToggleView.setEnabled(isInspectorActive());
            updateToolbarControlsDisabledState();
            this.popoutDialogControl.getChildren().clear();
            if (this.inspectorController.getState() != SurveyInspectorState.POPPED) {
                this.popoutDialogControl.getChildren().add(this.popOutLabel);
            } else {
                this.popoutDialogControl.getChildren().add(this.popInLabel);
            }
        });
    }

    /**
     * The bookmark button and the time slider both get the same flag: whether the survey inspector
     * currently has an active selection.
     */
    private void updateToolbarControlsDisabledState() {
        boolean hasActiveSelection = this.surveyInspector.hasActiveSelection();
        this.surveyBookmarkStatusHandler.updateDisabledState(hasActiveSelection);
        this.timeSlider.updateDisabledState(hasActiveSelection);
    }

    /**
     * True for every state other than INACTIVE, for example ACTIVE or POPPED.
     */
    private boolean isInspectorActive() {
        return this.inspectorController.getState() != SurveyInspectorState.INACTIVE;
    }

    /**
     * The strip goes into the toolbar's inspect controls box, and the pop-out holder is passed to
     * the toolbar separately. A JavaFX node has only one parent, so calling this for a second
     * toolbar moves the nodes there.
     */
    public void addControlsToVisualizationToolbar(HeatmapOptionsToolbarController visualizationToolbar) {
        visualizationToolbar.getInspectControlsBox().getChildren().add(this.toolbarControlsPanel);
        visualizationToolbar.addInspectDialogPopoutControl(this.popoutDialogControl);
    }

    public InspectorControlsPopupController getControlsPopupController() {
        return this.controlsPopupController;
    }

    public BooleanProperty getShowSpectrumFpsProperty() {
        return this.showSpectrumFpsProperty;
    }
}
