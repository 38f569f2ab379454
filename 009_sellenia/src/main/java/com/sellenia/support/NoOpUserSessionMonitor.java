/*
 * Implements the session monitor contract without tracking anything: every activity, interaction
 * and reset call does nothing, and no interaction is ever reported active.
 */
package com.sellenia.support;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class NoOpUserSessionMonitor implements UserSessionMonitor {

    private final BooleanProperty activeProperty;

    public NoOpUserSessionMonitor() {
        // Starts false and nothing here changes it, so listeners on sessionActiveProperty never
        // fire.
        this.activeProperty = new SimpleBooleanProperty();
    }

    @Override
    public void onUserActivity() {
        // NoOp
    }

    @Override
    public void startUserInteraction(String sessionName) {
        // NoOp
    }

    @Override
    public void endUserInteraction(String sessionName) {
        // NoOp
    }

    @Override
    public void resetSession() {
        // NoOp
    }

    @Override
    public ReadOnlyBooleanProperty sessionActiveProperty() {
        return activeProperty;
    }

    @Override
    public boolean isUserInteractionActive(String sessionId) {
        return false;
    }
}
