/*
 * Names horizontal text placements, plus an UNDEFINED value alongside them.
 */
package com.sellenia.sitesurvey.report.oneclick;

public enum TextAlignment {
    LEFT,
    CENTER,
    RIGHT,
    UNDEFINED
}
