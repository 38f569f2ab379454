/*
 * Maps the format value of a visualization-statistics tag to one of two enum constants and raises
 * template errors for a missing or unknown value.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;

public enum DocxVisualizationStatisticsFormat {

    BAR("bar"),
    CIRCLE("circle");

    private final String tagName;

    private DocxVisualizationStatisticsFormat(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }
    
    /**
     * Null raises a required-field error. Otherwise the match is exact and case-sensitive, so
     * "bar" gives BAR but "Bar" raises an unknown-value error that names it.
     */
    public static DocxVisualizationStatisticsFormat getByTagName(DocxTagSegment tagSeg, String tagName) {
        if (tagName == null) {
            throw DocxException.createRequiredFieldMissing(tagSeg, "visualization-statistics", "format");
        }
        for (int i = 0; i < values().length; i++) {
            DocxVisualizationStatisticsFormat format = values()[i];
            if (tagName.equals(format.getTagName())) {
                return format;
            }
        }
        throw DocxException.createUnknownFieldValue(tagSeg, "visualization-statistics", "format", tagName);
    }

}
