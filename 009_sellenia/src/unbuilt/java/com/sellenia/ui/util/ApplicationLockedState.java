/*
 * Mirrors an activation service into a JavaFX boolean that is true only while the state is
 * NOT_ACTIVATED. followActivationService registers a listener and also syncs once right away. Each
 * update reads the current state and posts the write to the JavaFX thread, so lockedProperty
 * changes only there.
 */
package com.sellenia.ui.util;

import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.ActivationService;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import com.sellenia.support.ActivationState;

public class ApplicationLockedState {

    private final BooleanProperty locked = new SimpleBooleanProperty(false);

    public void followActivationService(ActivationService activationService) {
        activationService.activationStateProperty().addListener((observable, oldValue, newValue) -> updateLockedState(activationService));
        updateLockedState(activationService);
    }

    private void updateLockedState(ActivationService activationService) {
        boolean isLocked = activationService.getActivationState() == ActivationState.NOT_ACTIVATED;
        JavaFXUtil.runLaterInJfxThread(() -> locked.set(isLocked));
    }

    public ReadOnlyBooleanProperty lockedProperty() {
        return locked;
    }
}
