/*
 * Parses a picture-notes tag into description and number flags and an optional filter, then
 * selects map note containers through the data context. Both flags are read with false as their
 * last argument, and the filter entry is removed from the caller's map.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.DataContext;
import com.sellenia.sitesurvey.report.template.reporting.InclusionExclusionFilterSpecification;
import com.sellenia.sitesurvey.report.template.reporting.MapNoteFilter;

import java.util.Iterator;
import java.util.Map;

public class DocxVisuPictureNotes {

    public static final String TAG = "picture-notes";
    public static final String SHOW_DESCRIPTION_TAG = "show-description";
    public static final String SHOW_NUMBER_TAG = "show-number";
    public static final String FILTER_TAG = "filter";

    private final DocxTagSegment tagSeg;
    private final boolean showDescription;
    private final boolean showNumbers;
    private final DocxFilter filter;

    public DocxVisuPictureNotes(DocxTagSegment tagSeg, Map<String, Object> properties) {
        this.tagSeg = tagSeg;
        showDescription = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_DESCRIPTION_TAG, false);
        showNumbers = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_NUMBER_TAG, false);
        if (properties.containsKey(FILTER_TAG)) {
            // A filter value that is not a map causes ClassCastException from the unchecked cast.
            filter = new DocxFilter((Map<String, Object>) properties.remove(FILTER_TAG));
        } else {
            filter = null;
        }
    }

    public boolean isShowDescription() {
        return showDescription;
    }

    public boolean isShowNumbers() {
        return showNumbers;
    }

    public Iterator<MapNoteContainer> getIncludedPictureNotes(DataContext context) {
        // The tag segment and an inclusion/exclusion specification built from two MapNoteFilter
        // objects go to the data context. With no filter both get null criteria, with true marking
        // the include side and false the exclude side.
        return context.getMapNotesMatchingContext(tagSeg, new InclusionExclusionFilterSpecification<MapNoteContainer>(
                new MapNoteFilter(context, filter == null ? null : filter.getInclude(), true),
                new MapNoteFilter(context, filter == null ? null : filter.getExclude(), false)));
    }
}
