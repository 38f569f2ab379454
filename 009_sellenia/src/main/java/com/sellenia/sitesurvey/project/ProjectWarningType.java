/*
 * The kinds of warning a ProjectWarning can carry.
 */
package com.sellenia.sitesurvey.project;

public enum ProjectWarningType {

    HAS_RTLS,
    INVALID_SURVEYS

}
