package com.sellenia.sitesurvey.ui.survey.inspection;

/**
 * States of the survey inspector: hidden, shown in the main window,
 * or popped out to a separate window.
 */
public enum SurveyInspectorState {

    /**
     * Both ACTIVE and POPPED are visible states; only INACTIVE hides the inspector.
     */
    INACTIVE, ACTIVE, POPPED

}
