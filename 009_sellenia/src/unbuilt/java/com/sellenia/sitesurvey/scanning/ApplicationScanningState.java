/*
 * Default methods describe a scanning state that is always on, ignores mode requests and keeps no
 * listeners; the factory returns exactly that.
 */
package com.sellenia.sitesurvey.scanning;

public interface ApplicationScanningState {

    default void setScanningModeActive(boolean active) {}

    default boolean getState() {
        return true;
    }

    default void addStateListener(Runnable runnable) {}
    default void removeStateListener(Runnable runnable) {}

    static ApplicationScanningState newAlwaysEnabledInstance() {
        return new ApplicationScanningState() {};
    }
}
