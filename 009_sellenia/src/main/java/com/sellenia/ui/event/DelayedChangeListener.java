/*
 * Debounces property changes: each call to changed records the latest observable and values and
 * restarts a pause, so delayedChanged fires once, after the delay (300 ms by default) passes with
 * no further change.
 */
package com.sellenia.ui.event;

import javafx.animation.PauseTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.Duration;

public abstract class DelayedChangeListener<T> implements ChangeListener<T> {

    private final PauseTransition pauseTransition;
    private ObservableValue<? extends T> lastObservable;
    private T lastOldValue;
    private T lastNewValue;

    public DelayedChangeListener() {
        this(300);
    }

    public DelayedChangeListener(long delayMillis) {
        pauseTransition = new PauseTransition(Duration.millis(delayMillis));
        pauseTransition.setOnFinished(event -> {
            delayedChanged(lastObservable, lastOldValue, lastNewValue);
        });
    }

    @Override
    public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
        lastObservable = observable;
        lastOldValue = oldValue;
        lastNewValue = newValue;
        // Restarting discards the pending timer, so for changes from a to b and then b to c within
        // the delay, one callback follows with old value b and new value c.
        pauseTransition.playFromStart();
    }

    public abstract void delayedChanged(ObservableValue<? extends T> observable, T oldValue, T newValue);
}
