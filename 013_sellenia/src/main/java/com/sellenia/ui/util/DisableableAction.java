/*
 * ControlsFX action whose disabled flag mirrors an observable boolean, set once at construction
 * and again on each change of that value.
 */
package com.sellenia.ui.util;

import javafx.beans.value.ObservableBooleanValue;

public abstract class DisableableAction extends BaseAction {

    private final ObservableBooleanValue disabled;

    public DisableableAction(String text, ObservableBooleanValue disabled) {
        super(text);
        this.disabled = disabled;
        disabled.addListener((obsValue, oldValue, newValue) -> updateEnabledState());
        updateEnabledState();
    }

    /**
     * Public so callers can force a resync; it only copies the current value.
     */
    public void updateEnabledState() {
        setDisabled(disabled.get());
    }

    protected ObservableBooleanValue actionDisabledProperty() {
        return disabled;
    }

}
