/*
 * Contract for reporting user activity and named interactions, and for observing session activity
 * through a read-only JavaFX property.
 */
package com.sellenia.support;

import javafx.beans.property.ReadOnlyBooleanProperty;

public interface UserSessionMonitor {

    void onUserActivity();

    void startUserInteraction(String sessionName);

    void endUserInteraction(String sessionName);

    void resetSession();

    ReadOnlyBooleanProperty sessionActiveProperty();

    boolean isUserInteractionActive(String unit);
}
