package com.sellenia.accesspoint;

/**
 * What the user decided about this device's activation, set on the {@link ActivationManager}.
 */
public enum ActivationProperty {

    /**
     * Log out although the licence server did not release the activation: this device forgets it.
     */
    FORCE_LOGOUT
}
