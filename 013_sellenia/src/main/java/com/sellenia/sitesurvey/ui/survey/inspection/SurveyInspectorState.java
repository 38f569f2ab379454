/*
 * States the inspector split pane switches between: inspector hidden, split, inspector only,
 * separate window.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

public enum SurveyInspectorState {
    MINIMIZED,
    VISIBLE,
    MAXIMIZED,
    POPPED;
}
