/*
 * Parses a survey-bookmarks tag into description and number flags and an optional filter, then
 * asks the data context for the bookmarks that match. The number flag is read with true as its
 * last argument and the description flag with false. The filter entry is removed from the caller's
 * map.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.DataContext;
import com.sellenia.sitesurvey.report.template.reporting.InclusionExclusionFilterSpecification;
import com.sellenia.sitesurvey.report.template.reporting.SurveyBookmarkFilter;

import java.util.Iterator;
import java.util.Map;

public class DocxVisuSurveyBookmarks {

    public static final String TAG = "survey-bookmarks";
    public static final String SHOW_DESCRIPTION_TAG = "show-description";
    public static final String SHOW_NUMBER_TAG = "show-number";
    public static final String FILTER_TAG = "filter";

    private final DocxTagSegment tagSeg;
    private final boolean showDescription;
    private final boolean showNumber;
    private final DocxFilter filter;

    public DocxVisuSurveyBookmarks(DocxTagSegment tagSeg, Map<String, Object> properties) {
        this.tagSeg = tagSeg;
        showDescription = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_DESCRIPTION_TAG, false);
        showNumber = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_NUMBER_TAG, true);

        if (properties.containsKey(FILTER_TAG)) {
            // This removes the filter from the caller's map; a value that is not a map throws
            // ClassCastException.
            filter = new DocxFilter((Map<String, Object>) properties.remove(FILTER_TAG));
        } else {
            filter = null;
        }
    }

    public boolean isShowDescription() {
        return showDescription;
    }

    public boolean isShowNumber() {
        return showNumber;
    }

    /**
     * Returns the same segment the constructor received, which getIncludedSurveyBookmarks also
     * passes to the data context.
     */
    public DocxTagSegment getTagSeg() {
        return tagSeg;
    }
    
    public Iterator<SurveyBookmark> getIncludedSurveyBookmarks(DataContext context) {
        // With no filter, both SurveyBookmarkFilter objects get null criteria; true goes with the
        // include side and false with the exclude side.
        return context.getSurveyBookmarksMatchingContext(tagSeg,
                new InclusionExclusionFilterSpecification<SurveyBookmark>(
                        new SurveyBookmarkFilter(context, filter == null ? null : filter.getInclude(), true),
                        new SurveyBookmarkFilter(context, filter == null ? null : filter.getExclude(), false)));
    }
}
