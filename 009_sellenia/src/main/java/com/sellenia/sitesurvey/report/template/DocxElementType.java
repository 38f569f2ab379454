/*
 * Kinds of segment tree entries: an opened element or its end marker.
 */
package com.sellenia.sitesurvey.report.template;

public enum DocxElementType {
    START, END
}
