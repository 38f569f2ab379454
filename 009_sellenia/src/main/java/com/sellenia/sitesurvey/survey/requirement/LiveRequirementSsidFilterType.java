/*
 * Names the three modes for choosing which measured networks a live SSID filter accepts.
 */
package com.sellenia.sitesurvey.survey.requirement;

public enum LiveRequirementSsidFilterType {
    DISABLED, ASSOCIATED, CUSTOM;
}
