/*
 * Wraps an inspector pane in a StackPane with a BlockingProgressIndicator and reacts to the
 * model's locked property. A lock blocks the pane at once but keeps the indicator invisible. Only
 * a lock lasting longer than 500 ms makes the progress indicator show; a delayed re-check is
 * scheduled for this. Unlocking cancels that check and unblocks. Callers place getComponent in the
 * scene instead of the inspector pane itself.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.util.BlockingProgressIndicator;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class InspectorDisablingController {
    
    /**
     * ENABLED means unlocked, LOCKED means locked for at most the delay, and DISABLED means locked
     * for longer than the delay.
     */
    enum DisableState { ENABLED, LOCKED, DISABLED };
    
    private static final long SHOW_DISABLED_AFTER_MILLIS = 500;
    /**
     * 500 ms as nanoseconds, 500,000,000, for comparison with System.nanoTime.
     */
    private static final long SHOW_DISABLED_AFTER_NANOS = SHOW_DISABLED_AFTER_MILLIS * 1000000;
    
    private static final String DISABLED_TASK_PREFIX = "SInspectorDisablingController.Disabler.";
    
    private static final AtomicInteger instanceIdCtr = new AtomicInteger(0); 
    
    private final InspectorModel model;
    
    private final StackPane rootPane;
    
    private final BlockingProgressIndicator blockingProgressIndicator;
    
    private DisableState disableState = DisableState.ENABLED;
    
    private final String taskId;
    
    /**
     * Time of the latest lock; updateGrayout reads it only while locked.
     */
    private long lastLockTimeNanos = -1;
    
    public InspectorDisablingController(InspectorModel model, Pane inspectorComponent) {
        this.model = model;
        // The counter suffix makes each controller's task id unique, so cancelling touches only
        // its own scheduled check.
        this.taskId = DISABLED_TASK_PREFIX + Integer.toString(instanceIdCtr.incrementAndGet());
        this.rootPane = initRootPane(inspectorComponent);
        this.blockingProgressIndicator = new BlockingProgressIndicator(rootPane);
        
        model.lockedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if(newValue.booleanValue()) {
                // Nothing else fires when the delay runs out, so a re-check is scheduled 510 ms
                // later. The extra 10 ms ensures the elapsed time is then strictly above the
                // threshold.
                this.lastLockTimeNanos = System.nanoTime();
                // re-check once the delay has passed so the disabled state shows up
                DefaultUiScheduler.getJfxInstance().schedule(taskId, ()->updateGrayout(), SHOW_DISABLED_AFTER_MILLIS+10);
            } else {
                DefaultUiScheduler.getJfxInstance().cancel(taskId);
            }
            updateGrayout();
        });
    }
    
    private StackPane initRootPane(Pane inspectorComponent) {
        StackPane pane = new StackPane();
        pane.setAlignment(Pos.CENTER);
        pane.getChildren().add(inspectorComponent);
        // The inspector's visibility follows the wrapper's.
        inspectorComponent.visibleProperty().bind(pane.visibleProperty());
        return pane;
    }
    
    /**
     * Derives the new state from the locked flag and the lock's age, then compares it with the
     * previous state, so block/unBlock and show/hide are each called once per transition. Example:
     * a lock at 0 ms goes ENABLED→LOCKED (block, makeInvisible). The check at 510 ms goes
     * LOCKED→DISABLED (showProgressIndicator, makeVisible). Unlocking goes to ENABLED (unBlock,
     * hideProgressIndicator).
     */
    private void updateGrayout() {
        
        // Choose our new DisableState
        final DisableState newDisableState;
        if(!this.model.lockedProperty().get()) {
            newDisableState = DisableState.ENABLED;
        } else {
            long timeInLockState = System.nanoTime()-this.lastLockTimeNanos;
            if(timeInLockState>SHOW_DISABLED_AFTER_NANOS) {
                newDisableState = DisableState.DISABLED;
            } else {
                newDisableState = DisableState.LOCKED;
            }
        }
        
        // Block ?
        if(newDisableState!=DisableState.ENABLED && this.disableState==DisableState.ENABLED) {
            this.blockingProgressIndicator.block();
        } else if(newDisableState==DisableState.ENABLED && this.disableState!=DisableState.ENABLED) {
            this.blockingProgressIndicator.unBlock();
        }
        
        // Show progress indicator ?
        if(newDisableState==DisableState.DISABLED  && this.disableState!=DisableState.DISABLED) {
            this.blockingProgressIndicator.showProgressIndicator();
        } else if(newDisableState!=DisableState.DISABLED && this.disableState==DisableState.DISABLED) {
            this.blockingProgressIndicator.hideProgressIndicator();
        }
        
        // Actually hide/show inspector pane
        if(newDisableState==DisableState.LOCKED) {
            this.blockingProgressIndicator.makeInvisible();
        } else if(newDisableState==DisableState.DISABLED) {
            this.blockingProgressIndicator.makeVisible();
        }
        
        // Stored last, because every check above compares against the previous state.
        this.disableState = newDisableState;
    }
    
    public Pane getComponent() {
        return this.rootPane;
    }
    
}
