/*
 * Separates copied document content segments from segments holding one parsed tag.
 */
package com.sellenia.sitesurvey.report.template;

public enum DocxSegmentType {

    DOCUMENT,
    TAG

}
