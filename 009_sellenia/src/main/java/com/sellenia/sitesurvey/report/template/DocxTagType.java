/*
 * Kinds of tag a template segment can hold, including loop, data, visualization, note-image and
 * conditional markers.
 */
package com.sellenia.sitesurvey.report.template;

public enum DocxTagType {
    LOOP_START,
    LOOP_END,
    VISUALIZATION,
    DATA,
    VISUALIZATION_STATISTICS,
    VISUALIZATION_LEGEND,
    USE_REQUIREMENT,
    COUNT,
    BOOKMARK,
    PICTURE_NOTE,
    ACCESS_POINT_NOTE,
    NOTE_IMAGE,
    IF,
    ELSE,
    ENDIF
}
