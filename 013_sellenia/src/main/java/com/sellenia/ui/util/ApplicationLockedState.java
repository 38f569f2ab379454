/*
 * Tracks whether the application is locked, meaning the activation manager reports NOT_ACTIVATED,
 * and exposes that as a read-only JavaFX property. The state is read on every activation change
 * and once at subscription. The property itself is written only on the JavaFX thread.
 */
package com.sellenia.ui.util;

import com.sellenia.accesspoint.ActivationManager;
import com.sellenia.accesspoint.ActivationState;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class ApplicationLockedState {
    
    private final BooleanProperty locked = new SimpleBooleanProperty(false);

    public void followActivationService(ActivationManager activationManager) {
        activationManager.activationStateProperty().addListener((obsValue, oldState, newState) -> updateLockedState(activationManager));
        // The immediate call sets the starting value; the listener alone would leave the property
        // false until the first change.
        updateLockedState(activationManager);
    }

    private void updateLockedState(ActivationManager activationManager) {
        boolean isLocked = activationManager.getActivationState() == ActivationState.NOT_ACTIVATED;
        JavaFXUtil.runLaterInJfxThread(() -> locked.set(isLocked));
    }

    public ReadOnlyBooleanProperty lockedProperty() {
        return locked;
    }
}
