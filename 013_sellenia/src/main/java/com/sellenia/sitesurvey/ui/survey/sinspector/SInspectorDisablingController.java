/*
 * Wraps a given pane in a StackPane and covers it in two stages while the model's locked property
 * is true. On lock, the pane is first covered by a transparent rectangle that catches the mouse. A
 * task on the UI scheduler then re-checks after the delay. If the model is still locked, it fills
 * the rectangle and adds a spinning progress indicator. Unlocking cancels the pending task and
 * removes both overlays. The lock listener and the delayed task both call one update method, which
 * compares the new state with the last one applied.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.util.DefaultUiScheduler;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;

public class SInspectorDisablingController {
    
    private static final double PROGRESS_INDICATOR_SIZE = 40d;
    private static final long SHOW_DISABLED_AFTER_MILLIS = 500L;
    /**
     * Same 500 ms delay as SHOW_DISABLED_AFTER_MILLIS, in nanoseconds so it can be compared with
     * differences of System.nanoTime.
     */
    private static final long SHOW_DISABLED_AFTER_NANOS = 500L * 1000L * 1000L;
    private static final String DISABLED_TASK_PREFIX = "SInspectorDisablingController.Disabler.";
    private static final AtomicInteger instanceIdCtr = new AtomicInteger(0);

    /**
     * ENABLED shows no overlay. LOCKED blocks input with an invisible rectangle. DISABLED also
     * grays the pane and shows the progress indicator.
     */
    enum DisableState {
        ENABLED,
        LOCKED,
        DISABLED
    }

    private final SInspectorModel model;

    private final StackPane rootPane;
    private final Rectangle disableRect;
    private final ProgressIndicator progressIndicator;
    private final String taskId;

    /**
     * State the last updateGrayout call applied to the scene graph; transitions are computed
     * against it, so each node is added or removed once per change.
     */
    private DisableState disableState = DisableState.ENABLED;

    private long lastLockTimeNanos = -1L;
    
    public SInspectorDisablingController(
            SInspectorModel model,
            Pane parentPane) {
        
        this.model = model;
        // Unique per instance, so each controller schedules and cancels its delayed update under
        // its own key.
        this.taskId = DISABLED_TASK_PREFIX + Integer.toString(instanceIdCtr.incrementAndGet());

        rootPane = initRootPane(parentPane);
        disableRect = initDisableRect(rootPane);
        progressIndicator = initProgressInticator();

        model.lockedProperty().addListener(
                (ChangeListener<Boolean>) 
                (ov, oldLocked, newLocked) -> {
                    if (newLocked) {
                        lastLockTimeNanos = System.nanoTime();
                        // The extra 10 ms makes the elapsed time at firing exceed the 500 ms
                        // threshold, so the delayed call yields DISABLED rather than LOCKED; e.g.
                        // lock at t=0, call at about 510 ms, and 510 > 500.
                        DefaultUiScheduler.getJfxInstance().schedule(
                                taskId, 
                                this::updateGrayout, 
                                SHOW_DISABLED_AFTER_MILLIS + 10L);
                    } else {
                        // Drops the pending delayed update; the updateGrayout call below already
                        // removes the overlays.
                        DefaultUiScheduler.getJfxInstance().cancel(taskId);
                    }
                    // Runs at once on both edges: on lock almost no time has passed, so it yields
                    // LOCKED; on unlock it yields ENABLED.
                    updateGrayout();
                });

    }
    
    private StackPane initRootPane(Pane parentPane) {
        StackPane rootPane = new StackPane();
        rootPane.setAlignment(Pos.CENTER);
        rootPane.getChildren().add(parentPane);
        // Hiding the returned root pane also hides the wrapped pane through this binding.
        parentPane.visibleProperty().bind(rootPane.visibleProperty());
        return rootPane;
    }
    
    private Rectangle initDisableRect(StackPane rootPane) {
        Rectangle disableRect = new Rectangle();
        // Not mouse transparent, so while the rectangle is on top it swallows clicks meant for the
        // wrapped pane, even with a transparent fill.
        disableRect.setMouseTransparent(false);
        disableRect.setOpacity(0.5);
        disableRect.setX(0);
        disableRect.setY(0);
        // Bound to the root's size so the overlay keeps covering the whole pane on resize.
        disableRect.widthProperty().bind(rootPane.widthProperty());
        disableRect.heightProperty().bind(rootPane.heightProperty());
        return disableRect;
    }

    private ProgressIndicator initProgressInticator() {
        ProgressIndicator progressIndicator = new ProgressIndicator();
        // A progress of -1 makes the indicator indeterminate.
        progressIndicator.setProgress(-1);
        progressIndicator.setMaxSize(PROGRESS_INDICATOR_SIZE, PROGRESS_INDICATOR_SIZE);
        progressIndicator.setStyle("-fx-progress-color: black");
        return progressIndicator;
    }
    
    private void updateGrayout() {

        // lastLockTimeNanos is read only in the locked branch; the lock listener sets it before
        // calling here.
        final DisableState newDisableState = 
                model.lockedProperty().get() ? 
                        (System.nanoTime() - lastLockTimeNanos) > SHOW_DISABLED_AFTER_NANOS ? 
                                DisableState.DISABLED : DisableState.LOCKED : DisableState.ENABLED;

        // the disabled rect
        if (newDisableState != DisableState.ENABLED &&
                disableState == DisableState.ENABLED) {
            // Added after the wrapped pane, so the StackPane draws it on top; the indicator is
            // added after it and sits above the rectangle.
            rootPane.getChildren().add(disableRect);
        } else if (newDisableState == DisableState.ENABLED &&
                disableState != DisableState.ENABLED) {
            rootPane.getChildren().remove(disableRect);
        }
        
        // the progress indicator
        if (newDisableState == DisableState.DISABLED &&
                disableState != DisableState.DISABLED) {
            rootPane.getChildren().add(progressIndicator);
        } else if (newDisableState != DisableState.DISABLED &&
                disableState == DisableState.DISABLED) {
            rootPane.getChildren().remove(progressIndicator);
        }

        // update fill
        if (newDisableState == DisableState.LOCKED) {
            // ENABLED leaves the style alone because the rectangle is detached then; the next lock
            // sets the style again.
            disableRect.setStyle("-fx-fill: transparent");
        } else if (newDisableState == DisableState.DISABLED) {
            disableRect.setStyle("-fx-fill: -fx-base");
        }

        disableState = newDisableState;
    }
    
    public Pane getComponent() {
        // Callers place this root in the layout instead of the pane passed in, which is now its
        // child.
        return rootPane;
    }
    
}
