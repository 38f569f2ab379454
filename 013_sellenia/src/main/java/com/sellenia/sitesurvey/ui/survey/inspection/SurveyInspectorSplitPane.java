/*
 * Splits a vertical area between a main component and a survey inspector pane, with a header bar
 * between them that serves as a drag handle. The controller's state property decides which of the
 * three nodes sit in the content box, and a fraction property decides how the remaining height is
 * shared. stateChanged rebuilds the children and resets the fraction, and doLayout turns the
 * fraction into preferred heights. Dragging or double-clicking the header changes the fraction or
 * the state. The popped state moves the header and a full-screen view into a separate window, and
 * closing that window falls back to minimized.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorAllComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.fullscreen.SInspectorAllComponentsFullScreenView;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandSurveyTracker;

import java.io.IOException;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

import org.apache.log4j.Logger;

public class SurveyInspectorSplitPane {

    private static final String STYLE_PATH = "/com/sellenia/sitesurvey/ui/survey/sinspector/survey-inspector-ui.css";
    /**
     * Fractions checked after a drag in the visible state: above 0.85 the main component gets
     * nearly everything, so the inspector is minimized; below 0.20 it is maximized instead.
     */
    private static final double FORCE_MINIMIZE_THRESHOLD = 0.85;
    private static final double FORCE_MAXIMIZE_THRESHOLD = 0.20;

    private final WindowContext parent;
    private final Region mainComp;
    private final SurveyInspectorHeader header;
    private final SInspectorAllComponentsView surveyInspectorView;
    private final SInspectorAllComponentsFullScreenView surveyInspectorPoppedOutView;
    /**
     * Holds the separate window only while the state is popped; stateChanged disposes it before
     * applying any new state.
     */
    private WindowContext poppedDialog = null;
    /**
     * Track whether each node is currently a child of content, so stateChanged adds or removes a
     * node only when its visibility actually flips.
     */
    private boolean mainCompAdded = false;
    private boolean headerAdded = false;
    private boolean inspectorCompAdded = false;
    /**
     * Share of the available height given to mainComp, from 0 (inspector only) to 1 (main only);
     * any change re-runs doLayout.
     */
    private DoubleProperty mainComponentPercentage = new SimpleDoubleProperty(1d);
    private final SInspectorSiteSurveyController controller;
    /**
     * Pointer Y at press in the header's parent coordinates, or -1 when no drag is in progress.
     */
    private double dragStartAt = -1d;
    /**
     * Pointer Y within the header at press; it is subtracted while dragging so the preview keeps
     * the grab point under the pointer.
     */
    private double dragOffset = -1d;

    private final StackPane stackPane;
    /**
     * Lies over content in the stack pane and holds the translucent drag preview only while a drag
     * is active.
     */
    private final Group overlayGroup;
    private final VBox content;
    private final Rectangle dragRect;
    /**
     * Task identifiers reported to the analytics handler when the docked or popped-out inspector
     * is shown or hidden.
     */
    private final String taskIdView = "Task_RTFM";
    private final String taskIdPopoutView = "Task_POPUPRTFM";

    private final ViewOffsetManager viewOffsetManager;

    public SurveyInspectorSplitPane(WindowContext parent, Region mainComp, SInspectorSiteSurveyController controller,
                                    SInspectorAllComponentsView surveyInspectorView,
                                    SInspectorAllComponentsFullScreenView surveyInspectorPoppedOutView,
                                    SurveyRepository surveyRepository, SInspectorModel inspectorModel,
                                    CustomNoteRepository customNoteRepository, SurveyInspector surveyInspector,
                                    CommandSurveyTracker surveyTracker, NoteImageHandler noteImageHandler,
                                    ProjectService projectService, AnalyticsHandler analyticsHandler,
                                    ViewOffsetManager viewOffsetManager) {
        this.parent = parent;
        this.mainComp = mainComp;
        this.controller = controller;
        this.surveyInspectorView = surveyInspectorView;
        this.surveyInspectorPoppedOutView = surveyInspectorPoppedOutView;
        this.viewOffsetManager = viewOffsetManager;

        stackPane = new StackPane();
        content = new VBox();
        // Applies the inspector stylesheet to each scene that content is attached to.
        content.sceneProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                newValue.getStylesheets().add(getClass().getResource(STYLE_PATH).toExternalForm());
            }
        });

        dragRect = new Rectangle();
        // Mouse-transparent so the preview never takes drag and release events away from the
        // header.
        dragRect.setMouseTransparent(true);
        dragRect.setOpacity(0.5);

        stackPane.getChildren().add(content);
        overlayGroup = new Group();
        overlayGroup.setMouseTransparent(true);

        Pane overlay = new Pane(overlayGroup);
        overlay.setMouseTransparent(true);
        overlayGroup.setStyle("-fx-border-color: green; -fx-border-style: solid; -fx-border-width: 1;");
        stackPane.getChildren().add(overlay);

        header = new SurveyInspectorHeader(parent, surveyInspectorView.visibleBandsProperty(),
                controller.surveyInspectorActiveProperty(), controller.stateProperty(), surveyRepository, inspectorModel,
                customNoteRepository, surveyInspector, surveyTracker, noteImageHandler, projectService, analyticsHandler, viewOffsetManager);

        // All three nodes follow the content width, so doLayout only has to manage their heights.
        surveyInspectorView.getPane().prefWidthProperty().bind(content.widthProperty());
        mainComp.prefWidthProperty().bind(content.widthProperty());
        header.getPanel().prefWidthProperty().bind(content.widthProperty());

        dragRect.widthProperty().bind(stackPane.widthProperty());
        dragRect.heightProperty().bind(header.getPanel().heightProperty());

        // Layout is recomputed both when the fraction changes and when the box itself is resized.
        mainComponentPercentage.addListener((observable, oldValue, newValue) -> doLayout());
        content.heightProperty().addListener((observable, oldValue, newValue) -> doLayout());

        // A primary double-click collapses a visible or maximized inspector and restores a
        // minimized one to visible; the popped state is left alone.
        header.getPanel().setOnMouseClicked(event -> {
            if (MouseButton.PRIMARY.equals(event.getButton()) && event.getClickCount() == 2) {
                if (SurveyInspectorState.VISIBLE.equals(controller.stateProperty().get())
                        || SurveyInspectorState.MAXIMIZED.equals(controller.stateProperty().get())) {
                    controller.stateProperty().set(SurveyInspectorState.MINIMIZED);
                } else if (SurveyInspectorState.MINIMIZED.equals(controller.stateProperty().get())) {
                    controller.stateProperty().set(SurveyInspectorState.VISIBLE);
                }
            }
        });

        header.getPanel().setOnMousePressed(event -> {
            // Drags start only in the visible state; in any other state the press does nothing and
            // dragStartAt stays at -1.
            if (MouseButton.PRIMARY.equals(event.getButton()) && SurveyInspectorState.VISIBLE.equals(controller.stateProperty().get())) {
                dragStartAt = header.getPanel().localToParent(new Point2D(event.getX(), event.getY())).getY();
                dragRect.setX(0);
                double dragY = header.getPanel().localToParent(new Point2D(0, 0)).getY();
                dragRect.setY(dragY);
                dragOffset = event.getY();
                overlayGroup.getChildren().add(dragRect);
            }
        });

        header.getPanel().setOnMouseReleased(event -> {
            // Applies the drag as a change of fraction: the pointer's travel divided by the height
            // left after the header, with the result clamped to 0..1.
            if (dragStartAt >= 0d) {
                double headerHeight = header.getPanel().getHeight();
                double parentHeight = stackPane.getHeight();
                headerHeight = headerAdded ? headerHeight : 0;
                // Example: stack pane 600 high, header 40, pointer moved down 112 gives 112 / 560
                // = 0.2, so a fraction of 0.5 becomes 0.7; moving 224 down gives 0.9, which trips
                // the minimize threshold.
                double percentage = (header.getPanel().localToParent(new Point2D(event.getX(), event.getY())).getY() - dragStartAt) / (parentHeight - headerHeight);
                if (mainComponentPercentage.get() + percentage > 1.0) {
                    mainComponentPercentage.set(1.0);
                } else if (mainComponentPercentage.get() + percentage < 0.0) {
                    mainComponentPercentage.set(0.0);
                } else {
                    mainComponentPercentage.set(mainComponentPercentage.get() + percentage);
                }
                // Crossing a threshold switches state, and stateChanged then overrides the
                // fraction with 1.0 or 0.0.
                if (SurveyInspectorState.VISIBLE.equals(controller.stateProperty().get())) {
                    if (mainComponentPercentage.get() > FORCE_MINIMIZE_THRESHOLD) {
                        controller.stateProperty().set(SurveyInspectorState.MINIMIZED);
                    } else if (mainComponentPercentage.get() < FORCE_MAXIMIZE_THRESHOLD) {
                        controller.stateProperty().set(SurveyInspectorState.MAXIMIZED);
                    }
                }
            }
            // Cleared on every release, so a release that did not begin a drag leaves nothing
            // behind.
            dragStartAt = -1d;
            dragOffset = -1d;
            overlayGroup.getChildren().remove(dragRect);
        });

        header.getPanel().setOnMouseDragged(event -> {
            // Moves only the preview rectangle; the real split changes once, on release.
            if (dragStartAt != -1d) {
                double dragY = header.getPanel().localToParent(new Point2D(event.getX(), event.getY())).getY();
                dragRect.setY(dragY - dragOffset);
            }
        });

        // Load the popped-out view from FXML with the given view as its controller.
        FXMLLoader loader = new FXMLLoader(
                SInspectorAllComponentsFullScreenView.class.getResource("SInspectorAllComponentsFullScreen.fxml"));
        // Binding the full-screen view as controller lets the loader fill its fields; a load
        // failure is only logged and construction goes on.
        loader.setController(surveyInspectorPoppedOutView);
        try {
            loader.load();
        } catch (IOException e) {
            Logger.getLogger(SurveyInspectorSplitPane.class).error("Error while loading SInspectorAllComponentsPoppedOut.fxml", e);
        }

        // Both panes start hidden before the visibility listeners below exist, so these initial
        // hides send no analytics events.
        surveyInspectorView.getPane().setVisible(false);
        surveyInspectorPoppedOutView.getPane().setVisible(false);

        controller.stateProperty().addListener((observable, oldValue, newValue) -> stateChanged());

        // Each show or hide of a pane is reported under its own task identifier: shown through
        // onSelectionChanged, hidden through onLabelChanged.
        surveyInspectorPoppedOutView.getPane().visibleProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue) {
                analyticsHandler.onSelectionChanged(taskIdPopoutView);
            } else {
                analyticsHandler.onLabelChanged(taskIdPopoutView);
            }
        });

        surveyInspectorView.getPane().visibleProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue) {
                analyticsHandler.onSelectionChanged(taskIdView);
            } else {
                analyticsHandler.onLabelChanged(taskIdView);
            }
        });

        // Applies the controller's current state once, then lays out the result.
        stateChanged();
        doLayout();
    }

    /**
     * The shared height excludes the header whenever it sits in content, which is every state
     * except popped. Example: content 600, header 40, fraction 0.5 gives 280 to each region; with
     * fraction 0 the inspector gets all 560.
     */
    private void doLayout() {
        double mainHeight;
        double inspectorHeight;
        double percentage = mainComponentPercentage.get();
        double height = content.getHeight();
        if (!SurveyInspectorState.POPPED.equals(controller.stateProperty().get())) {
            height -= header.getPanel().getHeight();
        }
        mainHeight = height * percentage;
        inspectorHeight = height * (1 - percentage);
        mainComp.setPrefHeight(mainHeight);
        surveyInspectorView.getPane().setPrefHeight(inspectorHeight);
    }

    /**
     * Reconciles content with the current state: mainComp is shown unless maximized, the header
     * unless popped, and the docked inspector only when visible or maximized. Any popped window is
     * disposed first, so leaving the popped state closes it.
     */
    private void stateChanged() {
        if (poppedDialog != null) {
            poppedDialog.dispose();
            poppedDialog = null;
        }
        SurveyInspectorState state = controller.stateProperty().get();
        boolean mainCompVisible = !SurveyInspectorState.MAXIMIZED.equals(state);
        boolean headerVisible = !SurveyInspectorState.POPPED.equals(state);
        boolean inspectorCompVisible = !SurveyInspectorState.MINIMIZED.equals(state) && !SurveyInspectorState.POPPED.equals(state);
        // Insert positions keep the order mainComp, header, inspector: mainComp at 0, the header
        // after it when present, and the inspector appended last.
        if (mainCompVisible && !mainCompAdded) {
            content.getChildren().add(0, mainComp);
        } else if (!mainCompVisible && mainCompAdded) {
            content.getChildren().remove(mainComp);
        }
        mainCompAdded = mainCompVisible;
        if (headerVisible && !headerAdded) {
            content.getChildren().add(mainCompAdded ? 1 : 0, header.getPanel());
        } else if (!headerVisible && headerAdded) {
            content.getChildren().remove(header.getPanel());
        }
        headerAdded = headerVisible;
        if (inspectorCompVisible && !inspectorCompAdded) {
            content.getChildren().add(surveyInspectorView.getPane());
            // Visibility follows membership, so the analytics listeners see the docked inspector
            // appear and disappear.
            surveyInspectorView.getPane().setVisible(true);
        } else if (!inspectorCompVisible && inspectorCompAdded) {
            content.getChildren().remove(surveyInspectorView.getPane());
            surveyInspectorView.getPane().setVisible(false);
        }
        inspectorCompAdded = inspectorCompVisible;
        // Each state sets a fixed fraction, header cursor and band toggle options; entering
        // visible always resets the split to half and discards any earlier drag.
        if (SurveyInspectorState.VISIBLE.equals(state)) {
            mainComponentPercentage.set(0.5);
            header.getPanel().setCursor(Cursor.N_RESIZE);
            header.getBandToggleModel().enabledProperty().set(true);
            header.getBandToggleModel().canSelectBothProperty().set(false);
            surveyInspectorPoppedOutView.getPane().setVisible(false);
        } else if (SurveyInspectorState.MAXIMIZED.equals(state)) {
            mainComponentPercentage.set(0.0);
            header.getPanel().setCursor(Cursor.DEFAULT);
            header.getBandToggleModel().enabledProperty().set(true);
            header.getBandToggleModel().canSelectBothProperty().set(false);
            surveyInspectorPoppedOutView.getPane().setVisible(false);
        } else if (SurveyInspectorState.MINIMIZED.equals(state)) {
            mainComponentPercentage.set(1.0);
            header.getPanel().setCursor(Cursor.DEFAULT);
            header.getBandToggleModel().enabledProperty().set(false);
            header.getBandToggleModel().canSelectBothProperty().set(false);
            surveyInspectorPoppedOutView.getPane().setVisible(false);
        } else if (SurveyInspectorState.POPPED.equals(state)) {
            mainComponentPercentage.set(1.0);
            header.getPanel().setCursor(Cursor.DEFAULT);
            header.getBandToggleModel().enabledProperty().set(true);
            header.getBandToggleModel().canSelectBothProperty().set(false);
            // The window is built before the full-screen view is shown and the window opened;
            // building it places the header at the top of the window.
            poppedDialog = createPopupDialog();
            surveyInspectorPoppedOutView.getPane().setVisible(true);
            poppedDialog.show(Optional.empty());
        }
    }

    private WindowContext createPopupDialog() {
        WindowContext dialog = parent
                .createSeparateWindow(Optional.of(Messages.getString("SurveyInspectorSplitPane.DialogTitle")), false,
                        true);
        // Sized to 80% of the parent and truncated to whole pixels: a 1000 by 700 parent gives 800
        // by 560.
        dialog.setWidth((int) (parent.getWidth() * 0.8));
        dialog.setHeight((int) (parent.getHeight() * 0.8));
        dialog.setLocationRelativeToParent();
        BorderPane content = new BorderPane();
        content.setCenter(surveyInspectorPoppedOutView.getPane());
        content.setTop(header.getPanel());
        dialog.setRootNode(content, true, getClass().getResource(STYLE_PATH).toExternalForm());
        // When the window becomes hidden, the state becomes minimized, and stateChanged then docks
        // the header back into content.
        dialog.visible().addListener((observable, oldValue, newValue) -> {
            if (newValue == false) {
                controller.stateProperty().set(SurveyInspectorState.MINIMIZED);
            }
        });
        dialog.disposeWhenClosed();
        return dialog;
    }

    /**
     * Root node to embed: the stack of content and the drag overlay.
     */
    public Pane getContent() {
        return stackPane;
    }
}
