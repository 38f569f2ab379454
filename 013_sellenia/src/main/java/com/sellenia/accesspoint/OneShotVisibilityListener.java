/*
 * Runs a task once, on the first change of the notifier's window-visibility property, whatever the
 * new value is. It removes itself from that property before running the task, so later changes do
 * not run it again.
 */
package com.sellenia.accesspoint;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class OneShotVisibilityListener implements ChangeListener<Boolean> {
    final Runnable runnable;
    final SupportExpirationNotifier notifier;

    OneShotVisibilityListener(SupportExpirationNotifier notifier, Runnable runnable) {
        this.notifier = notifier;
        this.runnable = runnable;
    }

    public void onVisibilityChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        notifier.windowContext.visible().removeListener(this);
        runnable.run();
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        onVisibilityChanged(observable, oldValue, newValue);
    }
}
