package com.sellenia.sitesurvey.scanning;

/**
 * Defines if the application is in a state where it runs periodic network scanning.
 */
public interface ApplicationScanningState {

    default void setSurveyModeSelected(boolean surveyModeSelected) {
        // Intentionally empty
    }
    
    default void setSurveyInspectorOpen(boolean surveyInspectorOpen) {
        // Intentionally empty
    }
    
    default boolean getState() {
        return true;
    }
    
    default void addStateListener(Runnable listener) {
        // Intentionally empty
    }
    
    default void removeStateListener(Runnable listener) {
        // Intentionally empty
    }
    
    /**
     * With only the default methods, this instance always reports scanning enabled and ignores
     * every setter and listener.
     */
    static ApplicationScanningState newAlwaysEnabledInstance() {
        return new ApplicationScanningState() { };
    }

}
