/*
 * Keeps an action's disabled flag equal to an observable boolean. The constructor copies the
 * current value once, then a listener copies it again on each change.
 */
package com.sellenia.ui.util;

import javafx.beans.value.ObservableBooleanValue;

public abstract class DisableableAction extends BaseAction {

    private final ObservableBooleanValue disabled;

    public DisableableAction(String name, ObservableBooleanValue disabled) {
        super(name);
        this.disabled = disabled;

        disabled.addListener(((observable, oldValue, newValue) -> updateEnabledState()));
        updateEnabledState();
    }

    protected void updateEnabledState() {
        setDisabled(disabled.get());
    }

    protected ObservableBooleanValue actionDisabledProperty() {
        return disabled;
    }
}
