/*
 * Lists the two inspect versions, MAP and SURVEY.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

public enum InspectVersion {
    MAP,
    SURVEY
}
