/*
 * Builds the header bar of the survey inspector: a left group of mode, band, duration, filter,
 * zoom, time-slider and adapter-view controls, and a right group of star and resize buttons. The
 * controls share the inspector state property and the live/recorded toggle model. Each change to
 * either one runs stateChanged, which enables or disables the left controls and rebuilds the right
 * group. The resize buttons step the shared state from one value to the next and report the new
 * state, with the selected live or recorded option name, to project analytics. The star button
 * opens the bookmark edit dialog, creating a bookmark first when none matches the current
 * settings.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandSurveyTracker;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.note.EditSurveyBookmarkView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkStatusHandler;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import java.awt.event.ActionEvent;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableSet;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import javax.swing.AbstractAction;

public class SurveyInspectorHeader {

    private final static Image DISABLED_ICON = IconManager
            .getIconAsJfxImage("ic_star_border_black_disabled_24dp_1x.png");
    private final static Image UP_ARROW_ICON = IconManager.getIconAsJfxImage("up_arrow_black_24x24.png");
    private final static Image DOWN_ARROW_ICON = IconManager.getIconAsJfxImage("down_arrow_black_24x24.png");
    private final static Image POP_OUT_ICON = IconManager.getIconAsJfxImage("pop_out_24x24.png");
    private final static Image POP_IN_ICON = IconManager.getIconAsJfxImage("pop_in_24x24.png");

    /**
     * Gap in pixels between controls; also used as the outer left padding of the left group and
     * the outer right padding of the right group.
     */
    private final static double SPACING = 5;

    private final BorderPane panel;

    /**
     * Its children are rebuilt from scratch on every stateChanged call, so never add nodes to it
     * anywhere else.
     */
    private final HBox rightPanel;

    private final Label durationLabel;
    private final SurveyInspectorDurationComponent durationComp;

    private final Label filterLabel;
    private final SurveyInspectorSsidFilterComponent ssidFilterComp;

    final SurveyInspector surveyInspector;
    private final SurveyInspectorTimeSliderView timeSlider;
    private final SurveyInspectorViewAsAdapterView viewAsAdapterView;
    private final ObjectProperty<SurveyInspectorState> inspectorState;

    private final Button upLabel;
    private final Button downLabel;
    private final Button popOutLabel;
    private final Button popInLabel;

    /**
     * Enabled or disabled by the bookmark status handler's answer on each state change.
     */
    final Button starButton;

    private final SurveyInspectorLiveToggleButtonModel liveToggleModel;
    private final SurveyInspectorBandToggleButtonModel bandToggleModel;

    final SurveyBookmarkStatusHandler surveyBookmarkStatusHandler;
    final NoteImageHandler imageHandler;
    final ProjectService projectService;
    final CommandSurveyTracker surveyBookmarkService;

    final CustomNoteRepository customNoteRepository;

    private final SurveyInspectorZoomToggleView zoomToggleButton;

    private final ViewOffsetManager viewOffsetManager;

    public SurveyInspectorHeader(
            WindowContext wc,
            ObservableSet<FrequencyBand> frequencyBands,
            BooleanProperty isRecorded,
            ObjectProperty<SurveyInspectorState> inspectorState,
            SurveyRepository surveyRepo,
            SInspectorModel inspectorModel,
            CustomNoteRepository customNoteRepository,
            SurveyInspector inspector,
            CommandSurveyTracker surveyBookmarkService,
            NoteImageHandler ih,
            ProjectService projectService,
            AnalyticsHandler analyticsHandler,
            ViewOffsetManager viewOffsetManager) {
        this.inspectorState = inspectorState;

        this.surveyInspector = inspector;
        this.imageHandler = ih;
        this.projectService = projectService;
        this.surveyBookmarkService = surveyBookmarkService;
        this.customNoteRepository = customNoteRepository;
        this.viewOffsetManager = viewOffsetManager;

        // The left group holds the mode and content controls, the right group holds the star and
        // resize buttons.
        panel = new BorderPane();
        panel.getStyleClass().add("survey-inspector-header");

        rightPanel = new HBox(SPACING);
        rightPanel.setPadding(new Insets(0, SPACING, 0, 0));
        rightPanel.setAlignment(Pos.CENTER_RIGHT);
        panel.setRight(rightPanel);

        HBox box = new HBox(SPACING);
        box.setPadding(new Insets(0, 0, 0, SPACING));
        box.setAlignment(Pos.CENTER_LEFT);
        panel.setLeft(box);

        this.liveToggleModel = new SurveyInspectorLiveToggleButtonModel(
                isRecorded,
                inspectorState,
                surveyRepo,
                analyticsHandler);
        // The time slider and the closures below read this same model, so the slider's enabled
        // state follows the live/recorded choice.
        SurveyInspectorToggleButtonPairView toggleView = new SurveyInspectorToggleButtonPairView(liveToggleModel);
        box.getChildren().add(toggleView.getContent());

        this.bandToggleModel = new SurveyInspectorBandToggleButtonModel(frequencyBands);
        box.getChildren().add(new SurveyInspectorToggleButtonPairView(bandToggleModel).getContent());

        durationLabel = new Label(Messages.getString("SurveyInspectorHeader.Duration"));
        box.getChildren().add(durationLabel);
        durationComp = new SurveyInspectorDurationComponent(inspectorModel);
        durationComp.getContent().setCursor(Cursor.DEFAULT);
        box.getChildren().add(durationComp.getContent());

        filterLabel = new Label(Messages.getString("SurveyInspectorHeader.RadioFilter"));
        box.getChildren().add(filterLabel);
        ssidFilterComp = new SurveyInspectorSsidFilterComponent(inspectorModel);
        box.getChildren().add(ssidFilterComp.getNode());

        zoomToggleButton = new SurveyInspectorZoomToggleView(inspectorModel.zoomEnabledProperty());
        box.getChildren().add(zoomToggleButton.getComponent());

        timeSlider = new SurveyInspectorTimeSliderView(inspectorModel, liveToggleModel);
        box.getChildren().add(timeSlider.getContent());

        viewAsAdapterView = new SurveyInspectorViewAsAdapterView(isRecorded, viewOffsetManager);
        // Places the adapter-view pane now and moves it again whenever the recorded flag changes.
        bindViewAsAdapterViewToPanel(viewAsAdapterView.getPane(), box, isRecorded);

        upLabel = createHeaderButton(UP_ARROW_ICON);
        // Steps one size up: MINIMIZED becomes VISIBLE and VISIBLE becomes MAXIMIZED; other states
        // stay as they are. The analytics call runs after the change, so it reports the new state
        // name.
        upLabel.setOnAction((e) -> {
            if (SurveyInspectorState.MINIMIZED.equals(inspectorState.get())) {
                inspectorState.set(SurveyInspectorState.VISIBLE);
            } else if (SurveyInspectorState.VISIBLE.equals(inspectorState.get())) {
                inspectorState.set(SurveyInspectorState.MAXIMIZED);
            }
            if (liveToggleModel.firstOptionSelectedProperty().getValue()) {
                projectService.trackUsageForAnalytics(
                        AnalyticsToolUsage.OPEN_RTFM.getTypeAsString(),
                        inspectorState.get().name(),
                        liveToggleModel.getFirstOptionName(), null, null, null);
            }
            else {
                projectService.trackUsageForAnalytics(
                        AnalyticsToolUsage.OPEN_RTFM.getTypeAsString(),
                        inspectorState.get().name(),
                        liveToggleModel.getSecondOptionName(), null, null, null);
            }
        });
        downLabel = createHeaderButton(DOWN_ARROW_ICON);
        // Steps one size down: VISIBLE becomes MINIMIZED and MAXIMIZED becomes VISIBLE. Unlike the
        // up button, this one records no analytics.
        downLabel.setOnAction((e) -> {
            if (SurveyInspectorState.VISIBLE.equals(inspectorState.get())) {
                inspectorState.set(SurveyInspectorState.MINIMIZED);
            } else if (SurveyInspectorState.MAXIMIZED.equals(inspectorState.get())) {
                inspectorState.set(SurveyInspectorState.VISIBLE);
            }
        });
        popOutLabel = createHeaderButton(POP_OUT_ICON);
        // Popping out always records analytics with the POPPED state and the option name that is
        // currently selected.
        popOutLabel.setOnAction((e) -> {
            inspectorState.set(SurveyInspectorState.POPPED);
            if (liveToggleModel.firstOptionSelectedProperty().getValue()) {
                projectService.trackUsageForAnalytics(
                        AnalyticsToolUsage.OPEN_RTFM.getTypeAsString(),
                        inspectorState.get().name(),
                        liveToggleModel.getFirstOptionName(), null, null, null);
            }
            else {
                projectService.trackUsageForAnalytics(
                        AnalyticsToolUsage.OPEN_RTFM.getTypeAsString(),
                        inspectorState.get().name(),
                        liveToggleModel.getSecondOptionName(), null, null, null);
            }
        });
        popInLabel = createHeaderButton(POP_IN_ICON);
        popInLabel.setOnAction((e) -> {
            inspectorState.set(SurveyInspectorState.VISIBLE);
        });

        starButton = SurveyInspectorHeader.createHeaderButton(DISABLED_ICON);
        starButton.setOnAction(e -> {
            inspectorState.set(SurveyInspectorState.VISIBLE);
        });
        starButton.setTooltip(new Tooltip(Messages.getString("SurveyInspectorHeader.SurveyBookmarksTooltip")));
        // The handler reads surveyBookmarkStatusHandler when the button is clicked, not now, so it
        // sees the field assigned just below.
        addStarButtonActionListener();

        this.surveyBookmarkStatusHandler = new SurveyBookmarkStatusHandler(inspectorModel,
                inspector,
                customNoteRepository,
                liveToggleModel,
                starButton,
                inspectorState,
                surveyBookmarkService);
        // Registers the handler with the bookmark repository so it can follow bookmark changes.
        this.surveyBookmarkStatusHandler.addSurveyBookmarkRepositoryListener();

        liveToggleModel.secondOptionSelectedProperty().addListener((observableValue, aBoolean, t1) -> {
            // Deferred to the JavaFX thread, so the header refreshes after the live/recorded
            // switch has finished.
            JavaFXUtil.runLaterInJfxThread(() -> stateChanged());
        });

        // State changes refresh the header at once, on whichever thread sets the state.
        inspectorState.addListener((a, b, c) -> {
            stateChanged();
        });

        // Initial refresh, so the buttons and enabled flags match the starting state before any
        // change fires.
        stateChanged();
    }

    private void bindViewAsAdapterViewToPanel(Pane pane, HBox box, BooleanProperty isRecorded) {
        // Live mode (not recorded) puts the pane before the last control; recorded mode puts it at
        // the very end.
        addViewToPanel(pane, box, !isRecorded.get());

        isRecorded.addListener((a, b, c) -> {
            addViewToPanel(pane, box, !c);
        });
    }

    private void addViewToPanel(Pane pane, HBox box, boolean beforeMainToolbarEnd) {
        // Removing the pane first means it is never added twice; it only moves. Any index taken
        // below is counted without it.
        box.getChildren().remove(pane);
        // Example: after the constructor's eight controls, size is 8. In live mode the pane goes
        // in at index 7, just before the time slider. In recorded mode it goes in at index 8,
        // after the slider. If the box is empty, index 0 is used in both modes.
        int lastItemIndex = box.getChildren().size();
        int addIndex = lastItemIndex;
        if (beforeMainToolbarEnd && lastItemIndex > 0) {
            addIndex = lastItemIndex - 1;
        }
        box.getChildren().add(addIndex, pane);
    }

    /**
     * Shared look for all header buttons: toolbar styling, an icon-only graphic and the default
     * cursor.
     */
    private static Button createHeaderButton(Image image) {
        Button button = new Button();
        button.getStyleClass().add("toolbar-button");
        button.setGraphic(new ImageView(image));
        button.setCursor(Cursor.DEFAULT);
        return button;
    }

    private void addStarButtonActionListener() {
        starButton.setOnAction(e -> {
            // If no bookmark matches the current settings, one is created first, so the dialog
            // always has a bookmark to edit.
            if (surveyBookmarkStatusHandler.getBookmarkForCurrentSettings() != null) {
                openEditBookmarkDialog();
            } else {
                surveyBookmarkStatusHandler.createNewBookmark();
                openEditBookmarkDialog();
            }
        });
    }

    /**
     * Wraps the dialog in a Swing action and calls it right away with a null event, so the dialog
     * is built and shown on the calling thread.
     */
    private void openEditBookmarkDialog() {
        AbstractAction openDialogAction = new AbstractAction() {
            private static final long serialVersionUID = 6765370964925370419L;

            @Override
            public void actionPerformed(ActionEvent actionevent) {
                EditSurveyBookmarkView view = new EditSurveyBookmarkView(
                        WindowContext.getWindowParentForNode(starButton),
                        surveyInspector,
                        surveyBookmarkStatusHandler.getSurveyBookmarForCurrentSettings(),
                        projectService,
                        surveyBookmarkService,
                        customNoteRepository);

                view.initController(imageHandler);
                view.show();
            }
        };
        openDialogAction.setEnabled(true);
        openDialogAction.actionPerformed(null);
    }

    public SurveyInspectorBandToggleButtonModel getBandToggleModel() {
        return this.bandToggleModel;
    }

    public Region getPanel() {
        return this.panel;
    }

    public void stateChanged() {
        // The time slider needs both conditions: the inspector is not minimized and the recorded
        // option is selected. Live mode or the minimized state disables it.
        this.timeSlider.setEnabled(!isSurveyInspectorMinimized()
                && liveToggleModel.secondOptionSelectedProperty().get());
        durationLabel.setDisable(isSurveyInspectorMinimized());
        durationComp.setEnabled(!isSurveyInspectorMinimized());

        // Filter is needed by popped too.
        filterLabel.setDisable(isSurveyInspectorMinimized());
        ssidFilterComp.setEnabled(!isSurveyInspectorMinimized());

        this.zoomToggleButton.setEnabled(!isSurveyInspectorMinimized());
        this.viewAsAdapterView.setEnabled(!isSurveyInspectorMinimized());

        rightPanel.getChildren().clear();

        // The star is always first. Examples: MINIMIZED gives star, up, pop-out; MAXIMIZED gives
        // star, down, pop-out; POPPED gives star, pop-in with no up or down.
        rightPanel.getChildren().add(this.starButton);
        starButton.setDisable(!surveyBookmarkStatusHandler.shouldStarButtonBeEnabled());

        if (this.isSurveyInspectorMinimized()) {
            rightPanel.getChildren().add(upLabel);
        }
        if (SurveyInspectorState.VISIBLE.equals(inspectorState.get())
                || SurveyInspectorState.MAXIMIZED.equals(inspectorState.get())) {
            rightPanel.getChildren().add(downLabel);
        }
        if (!SurveyInspectorState.POPPED.equals(inspectorState.get())) {
            rightPanel.getChildren().add(popOutLabel);
        } else {
            rightPanel.getChildren().add(popInLabel);
        }
    }

    /**
     * Uses equals on the constant, so a null state counts as not minimized.
     */
    private boolean isSurveyInspectorMinimized() {
        return SurveyInspectorState.MINIMIZED.equals(inspectorState.get());
    }
}
