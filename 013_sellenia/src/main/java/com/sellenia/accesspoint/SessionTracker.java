package com.sellenia.accesspoint;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * Tracks whether a user session is active. Activity and running interactions keep the property
 * true. It turns false when the session ends by timeout or through endSession.
 */
public interface SessionTracker {

    /**
     * Call this when the user interacts with the application.
     */
    void onUserActivity();

    /**
     * Starts an interaction that keeps the session active while it is in
     * progress.
     *
     * The interaction must be ended by calling the endInteraction() method.
     *
     * @param interaction string identifying the interaction
     */
    void beginInteraction(String interaction);

    /**
     * Ends the specified user interaction.
     *
     * @param interaction string identifying the interaction to end
     */
    void endInteraction(String interaction);

    /**
     * End the current session.
     */
    void endSession();

    /**
     * A property that contains a boolean to which UI can bind to.
     *
     * If this property is true, there is an active session. If the property
     * is false, the user session is over.
     *
     * @return property that notifies the UI about session state.
     */
    ReadOnlyBooleanProperty activeProperty();

    /**
     * Checks if there is an active user interaction in progress.
     *
     * @param interaction string identifying the interaction to check.
     * @return true if the interaction is active.
     */
    boolean hasInteraction(String interaction);
}
