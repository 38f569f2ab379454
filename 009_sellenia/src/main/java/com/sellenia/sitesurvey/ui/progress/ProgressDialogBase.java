/*
 * Shows and hides a dialog pane over the root pane with two-step fades, keeping the requested
 * state (targetState) apart from the actual one (state). open adds the darkening rectangle and the
 * pane, fades the darkening from 0 to 0.5 in 200 ms and then the pane from 0 to 1 in 300 ms; close
 * runs the same steps in reverse and then removes both nodes. A request that arrives mid-animation
 * only updates targetState, and the finish handler of that animation calls the opposite method
 * when the target no longer matches.
 */
package com.sellenia.sitesurvey.ui.progress;

import javafx.animation.FadeTransition;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class ProgressDialogBase extends ProgressBase
{
    /**
     * Built by the subclass; it must exist before open runs, because open sets its opacity and
     * adds it to the root pane.
     */
    protected StackPane pane;

    /**
     * The state that {@link ProgressDialog} should be in.
     */
    protected State targetState = State.CLOSED;

    /**
     * Current state of {@link ProgressDialog}.
     */
    State state = State.CLOSED;

    /**
     * Reports the requested state, so it is true while the dialog is still fading in and false as
     * soon as close has been called.
     */
    public synchronized boolean isVisible()
    {
        return targetState == State.OPEN;
    }

    protected synchronized void open()
    {
        // Recorded first so that a close animation already running re-opens the dialog when it
        // finishes.
        this.targetState = State.OPEN;

        // Only a CLOSED dialog starts opening; in OPENING or OPEN nothing more is needed, and in
        // CLOSING the close handler sees targetState OPEN and calls open again.
        if (state == State.CLOSED)
        {
            if (rootPane == null)
            {
                // With no root pane the request is only recorded: targetState becomes OPEN while
                // state stays CLOSED.
                return;
            }

            this.state = State.OPENING;

            // Set to transparent before it is added, so the pane cannot flash before its own fade
            // starts.
            pane.setOpacity(0.0);
            rootPane.getChildren().addAll(darkenRect, pane);

            setBusy(true);

            // fade the background dark
            FadeTransition darkenTransition = new FadeTransition(Duration
                    .millis(200), darkenRect);
            darkenTransition.setFromValue(0);
            darkenTransition.setToValue(0.5);
            darkenTransition.setCycleCount(1);
            // The pane fade starts only after the darkening has finished, so the two fades run one
            // after the other.
            darkenTransition.setOnFinished((event) -> {
                // fade the progress dialog visible
                FadeTransition transition = new FadeTransition(Duration
                        .millis(300), pane);
                transition.setFromValue(0);
                transition.setToValue(1.0);
                transition.setCycleCount(1);
                transition.setOnFinished((dialogFadeFinishedEvent) -> {

                    this.state = State.OPEN;

                    // Honours a close that was requested while the dialog was still opening.
                    if (targetState == State.CLOSED)
                    {
                        close();
                    }

                });
                transition.play();
            });
            darkenTransition.play();
        }

    }

    protected synchronized void close()
    {
        this.targetState = State.CLOSED;

        // Only an OPEN dialog starts closing; from OPENING the open handler sees the CLOSED target
        // and calls close when it reaches OPEN.
        if (state == State.OPEN)
        {
            this.state = State.CLOSING;

            // fade the progress dialog invisible
            FadeTransition transition = new FadeTransition(Duration
                    .millis(300), pane);
            transition.setFromValue(1.0);
            transition.setToValue(0);
            transition.setCycleCount(1);
            transition.setOnFinished((event) -> {
                // fade the background back to light
                FadeTransition darkenTransition = new FadeTransition(Duration
                        .millis(200), darkenRect);
                darkenTransition.setFromValue(0.5);
                darkenTransition.setToValue(0);
                darkenTransition.setCycleCount(1);
                darkenTransition.setOnFinished((darkenFinishedEvent) -> {

                    this.state = State.CLOSED;

                    // Nodes are removed only after both fades, so they stay visible during the
                    // animation.
                    rootPane.getChildren().removeAll(darkenRect, pane);
                    setBusy(false);

                    if (targetState == State.OPEN)
                    {
                        open();
                    }

                });
                darkenTransition.play();
            });
            transition.play();
        }
    }

    /**
     * The possible states that {@link ProgressDialog} can be in.
     */
    enum State
    {
        CLOSED, OPENING, OPEN, CLOSING
    }
}
