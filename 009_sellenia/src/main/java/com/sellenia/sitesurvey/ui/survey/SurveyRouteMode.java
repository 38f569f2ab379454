/*
 * Two route recording modes, automatic and sampling, carrying no data.
 */
package com.sellenia.sitesurvey.ui.survey;

public enum SurveyRouteMode {
    
    AUTO,
    
    SAMPLING;

}
