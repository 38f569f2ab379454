/*
 * Shows one settings node at a time in the settings area of the design or inspect tab view, fading
 * it in on show and out on close. setup must run before showSettingsNode, which also returns early
 * until setupContainers has supplied both tab views. One FadeTransition serves both directions, so
 * isShowing and the transition's rate tell which phase is running. Each node's close callback runs
 * once, either when the fade-out ends or when another node replaces it.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.jfx.SiteSurveyLayoutController;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.ui.TabbedView;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WorkspaceModel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javafx.animation.FadeTransition;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.util.Duration;

public class SettingsPanelController {

    /**
     * Close labels from createCloseableSettingsHeader close through this shared instance.
     */
    public static SettingsPanelController INSTANCE = new SettingsPanelController();

    private final FadeTransition transition;
    /**
     * Becomes true only when a fade-in finishes, and false after a fade-out or when a new node
     * cuts a fade-out short.
     */
    private final AtomicBoolean isShowing = new AtomicBoolean();

    private TabbedView designContainer;
    private TabbedView inspectContainer;
    private UpdateListener closeSettingsNodeListener;
    private SiteSurveyLayoutController mainLayoutController;
    private WorkspaceModel workspaceModel;
    private Node currentlyShownNode = null;
    private Runnable runWhenSettingsClosed = null;

    public static BorderPane createCloseableSettingsPaneWithTitle(String title, BooleanSupplier beforeClosing) {
        return createCloseableSettingsPaneWithHeader(createCloseableSettingsHeader(title, beforeClosing));
    }

    public static BorderPane createCloseableSettingsPaneWithHeader(InspectorHeader header) {
        BorderPane result = new BorderPane();
        result.getStyleClass().add("color-default");
        result.setTop(header);

        return result;
    }

    /**
     * A non-null beforeClosing is asked on each mouse press, and a false answer keeps the panel
     * open.
     */
    public static InspectorHeader createCloseableSettingsHeader(String title, BooleanSupplier beforeClosing) {
        InspectorHeader header = new InspectorHeader(title);
        Label closeLabel = UIUtil.createCloseLabel();
        if (beforeClosing != null) {
            closeLabel.setOnMousePressed(event -> {
                if (beforeClosing.getAsBoolean()) {
                    INSTANCE.closeSettings();
                }
            });
        } else {
            closeLabel.setOnMousePressed(event -> INSTANCE.closeSettings());
        }
        header.addToControlsBox(closeLabel);
        return header;
    }

    public SettingsPanelController() {
        this.transition = new FadeTransition(Duration.millis(500));
    }

    public void setup(SiteSurveyLayoutController mainLayoutController, SiteSurveyApplication siteSurvey) {
        this.mainLayoutController = mainLayoutController;
        this.workspaceModel = siteSurvey.getWorkSpaceController().getWorkspaceModel();
        // One listener serves both length unit changes and project switches, so either event
        // closes an open node.
        this.closeSettingsNodeListener = createCloseSettingsNodeListener();

        siteSurvey.getLengthUnitSelection().addUpdateListener(closeSettingsNodeListener);
        siteSurvey.getProjectService().addProjectSwitchListener(closeSettingsNodeListener);
    }

    public void setupContainers(TabbedView designContainer, TabbedView inspectContainer) {
        this.designContainer = designContainer;
        this.inspectContainer = inspectContainer;
    }

    private UpdateListener createCloseSettingsNodeListener() {
        //noinspection Convert2Lambda
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                if (currentlyShownNode != null) {
                    Node nodeToRemoveFromCenter = currentlyShownNode;
                    // Cleared before the fade-out starts, so further close requests during the
                    // animation do nothing.
                    currentlyShownNode = null;

                    transition.setNode(nodeToRemoveFromCenter);
                    // Plays the fade backward to the start value left by the fade-in; the negative
                    // rate is also how showSettingsNode detects a running fade-out.
                    transition.setRate(-1.0);
                    // Once the fade-out ends, both tab views hide their panels, the side panel is
                    // refreshed for the current workspace, and the pending close callback runs and
                    // is cleared.
                    transition.setOnFinished(event -> {
                        designContainer.hideSettingsPanel();
                        mainLayoutController.refreshSidePanelContentShown(workspaceModel.getWorkspace());
                        inspectContainer.hideSettingsPanel();
                        isShowing.set(false);
                        if (runWhenSettingsClosed != null) {
                            runWhenSettingsClosed.run();
                            runWhenSettingsClosed = null;
                        }
                    });
                    transition.play();
                }
            }
        };
    }

    public void showSettingsNode(Node newSettingsNode) {
        showSettingsNode(newSettingsNode, null, null);
    }

    public void showSettingsNode(Node newSettingsNode, Runnable whenClosed) {
        showSettingsNode(newSettingsNode, null, whenClosed);
    }

    public void showSettingsNode(Node newSettingsNode, Runnable afterFadeIn, Runnable whenClosed) {
        if (designContainer == null || inspectContainer == null) {
            return;
        }
        if (workspaceModel.isLive()) {
            workspaceModel.setWorkspace(WorkSpace.SURVEY);
        }
        // Replacing a node skips the fade-out, so the previous node's close callback runs here
        // instead.
        if (runWhenSettingsClosed != null) {
            runWhenSettingsClosed.run();
            runWhenSettingsClosed = null;
        }

        if (newSettingsNode != null) {
            this.mainLayoutController.ensureSettingsPanelShows();
            this.currentlyShownNode = newSettingsNode;
            runWhenSettingsClosed = whenClosed;
            (workspaceModel.isInspect() ? inspectContainer : designContainer).populateSettingsPanel(newSettingsNode);
            // A fade-out still running is stopped, so its finish handler cannot hide the new node,
            // and the panel counts as not showing, which forces a fade-in.
            if (transition.getRate() < 0) {
                transition.stop();
                isShowing.set(false);
            }
            // If the panel is already shown, the new node swaps in without animation and
            // afterFadeIn is not run.
            if (!isShowing()) {
                startFadeInTransition(newSettingsNode, afterFadeIn);
            }
        }
    }

    private void startFadeInTransition(Node nodeToRemoveFromCenter, Runnable afterFadeIn) {
        transition.setRate(1.0);
        // Fades over 500 ms; the panel is marked showing before afterFadeIn runs.
        transition.setFromValue(0.1);
        transition.setToValue(1.0);
        transition.setNode(nodeToRemoveFromCenter);
        transition.setOnFinished(event -> {
            isShowing.set(true);
            if (afterFadeIn != null) {
                afterFadeIn.run();
            }
        });
        transition.play();
    }

    public UpdateListener closeSettingsNodeListener() {
        return this.closeSettingsNodeListener;
    }

    public boolean isShowing() {
        return isShowing.get();
    }

    public void closeSettings() {
        if (this.closeSettingsNodeListener != null) {
            this.closeSettingsNodeListener.stateUpdated();
        }
    }

    public WindowContext getParent() {
        // Null until setupContainers has supplied the design tab view.
        return designContainer != null ? WindowContext.getWindowParentForNode(designContainer) : null;
    }
}
