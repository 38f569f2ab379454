/*
 * Shows a progress dialog over a parent window while TaskService tasks run. start registers a
 * TaskListener whose callbacks hop onto the JavaFX thread via Platform.runLater. taskStarted opens
 * the dialog, taskMessageUpdated and totalUpdated update the labels and bar, and taskCompleted
 * closes it once no task is current. Closing goes through closeEvent: stopShowingProgress fires
 * it, which disposes the open dialog. When that dialog turns invisible, it unregisters its
 * listener and clears dialogVisible, so the next task can open a new one.
 */
package com.sellenia.survey.ui.util.progress;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskListener;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.commons.string.StringUtils.EllipsizeMode;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;

public class ProgressDialogController {

    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------

    private static final int MAX_NUM_OF_MESSAGE_CHARACTERS = 45;
    private static final int PROGRESS_BAR_WIDTH = 300;
    private static final int MAIN_PANEL_WIDTH = PROGRESS_BAR_WIDTH + 50;
    private static final int MAIN_PANEL_HEIGHT = 78;

    //------------------------------------------------------------------------
    // Variables
    //------------------------------------------------------------------------

    private final WindowContext parent;
    final TaskService taskService;
    private final Label messageLabel;
    private final Label titleLabel;
    private final ProgressBar progressBar;
    private final VBox mainPanel;
    private final UpdateSupport closeEvent = new UpdateSupport();

    /**
     * Written from stopShowingProgress and startShowingProgress; dialogVisible tracks whether a
     * dialog window is actually open.
     */
    private final AtomicBoolean shouldBeVisible = new AtomicBoolean(false);
    private boolean dialogVisible = false;

    //------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------

    public ProgressDialogController(WindowContext parent, TaskService taskService) {
        this.parent = parent;
        this.taskService = taskService;

        messageLabel = new Label(" ");
        titleLabel = new Label(" ");
        progressBar = new ProgressBar();
        progressBar.setPrefWidth(PROGRESS_BAR_WIDTH);
        mainPanel = new VBox();
        mainPanel.setAlignment(Pos.CENTER);
        mainPanel.setPrefWidth(MAIN_PANEL_WIDTH);
        mainPanel.setPrefHeight(MAIN_PANEL_HEIGHT);
        mainPanel.getStyleClass().add("progressbar-background");
        mainPanel.getChildren().add(titleLabel);
        mainPanel.getChildren().add(messageLabel);
        mainPanel.getChildren().add(progressBar);

    }

    void startShowingProgress(String description) {
        // Only one dialog at a time: a task starting while the dialog is open does not change its
        // title.
        if (dialogVisible)
            return;

        dialogVisible = true;
        shouldBeVisible.set(true);

        if (!shouldBeVisible.get())
            return;

        // A negative progress puts the JavaFX ProgressBar into indeterminate mode until
        // totalUpdated reports real values.
        progressBar.setProgress(-1);
        messageLabel.setText("");
        titleLabel.setText(description);

        final WindowContext dialog = parent.createWindow(Optional.of(Messages.getString("ProgressDialogController.DialogTitle")), true, false);
        // Registering dispose on closeEvent is how stopShowingProgress reaches this particular
        // dialog.
        UpdateListener updateListener = dialog::dispose;
        closeEvent.addUpdateListener(updateListener);
        dialog.visible().addListener(((observable, oldValue, newValue) -> {
            // Unregistering on hide keeps later close events away from a disposed dialog and
            // allows a new dialog to be opened.
            if (!newValue) {
                closeEvent.removeUpdateListener(updateListener);
                dialogVisible = false;
            }
        }));

        dialog.setResizable(false);
        dialog.setAlwaysOnTop(true);
        dialog.setRootNode(mainPanel, true);
        dialog.pack();
        dialog.setLocationRelativeToParent();

        // A parent resize recentres the dialog after 100 ms, and is skipped if either window has
        // been hidden by then.
        final ChangeListener<Object> positionChangeListener = (observable, oldValue, newValue) -> {
            // Reposition after a short delay.
            DefaultUiScheduler.getJfxInstance().schedule(() -> {
                if (!dialog.visible().get() || !parent.visible().get())
                    return;
                dialog.setLocationRelativeToParent();
            }, 100);
        };
        // Hiding the parent disposes the dialog too, so it does not outlive its window.
        final ChangeListener<Boolean> visibleChangeListener = (observable, oldValue, newValue) -> {
            if (!newValue)
                dialog.dispose();
        };
        parent.widthProperty().addListener(positionChangeListener);
        parent.heightProperty().addListener(positionChangeListener);
        parent.visible().addListener(visibleChangeListener);

        // These parent listeners are added anew for each dialog, so the callback given to show
        // detaches all three of them.
        dialog.show(Optional.of(() -> {
            parent.widthProperty().removeListener(positionChangeListener);
            parent.heightProperty().removeListener(positionChangeListener);
            parent.visible().removeListener(visibleChangeListener);
        }));
    }

    void stopShowingProgress() {
        shouldBeVisible.set(false);
        closeEvent.stateUpdated();
    }

    void updateProgress(int min, int max, int value, String message) {

        // Degenerate or out-of-range input falls back to indeterminate and avoids dividing by
        // zero; for example min 10, max 20, value 15 gives (15-10)/(20-10) = 0.5.
        if (max == min || value < min || value > max) {
            progressBar.setProgress(-1);
        } else {
            progressBar.setProgress((double) (value - min) / (double) (max - min));
        }
        // Unlike updateMessage, this text is not shortened.
        messageLabel.setText(message);
    }

    void updateMessage(String message) {
        // Messages longer than 45 characters are cut in the middle so both the start and the end
        // stay readable.
        messageLabel.setText(StringUtils.ellipsize(message, MAX_NUM_OF_MESSAGE_CHARACTERS, EllipsizeMode.MIDDLE));
    }

    public void start() {
        taskService.addListener(new TaskListener() {

            @Override
            public void taskCompleted(Task task) {
                // While another task is still current, the dialog stays open, so back-to-back
                // tasks share one dialog.
                if (taskService.current() != null)
                    return;
                Platform.runLater(() -> stopShowingProgress());
            }

            @Override
            public void taskStarted(Task task) {
                Platform.runLater(() -> startShowingProgress(task.getDescription()));
            }

            // Per-task progress is ignored; the bar follows only the overall totals from
            // totalUpdated.
            @Override
            public void taskUpdated(Task task, int min, int max, int value, String message) {
                // Nothing to do here.
            }

            @Override
            public void taskMessageUpdated(Task task, String message) {
                Platform.runLater(() -> updateMessage(message));
            }

            @Override
            public void totalUpdated(int min, int max, int value, String message) {
                Platform.runLater(() -> updateProgress(min, max, value, message));
            }
        });
    }
}
