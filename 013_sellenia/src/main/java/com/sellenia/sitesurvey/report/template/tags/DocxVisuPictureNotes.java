/*
 * Holds the picture note overlay options of a "picture-notes" template tag: whether to show
 * descriptions and numbers, plus an optional include/exclude filter. getIncludedPictureNotes turns
 * the filter into a combined inclusion/exclusion specification. It then asks the data context for
 * the matching picture notes of this tag's segment.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.DataContext;
import com.sellenia.sitesurvey.report.template.reporting.InclusionExclusionFilterSpecification;
import com.sellenia.sitesurvey.report.template.reporting.PictureNoteFilter;

import java.util.Iterator;
import java.util.Map;

public class DocxVisuPictureNotes {

    public static final String TAG = "picture-notes";
    public static final String SHOW_DESCRIPTION_TAG  = "show-description";
    public static final String SHOW_NUMBER_TAG  = "show-number";
    public static final String FILTER_TAG       = "filter";
    
    private final DocxTagSegment tagSeg;
    private final boolean showDescription;
    private final boolean showNumbers;
    private final DocxFilter filter;
    
    public DocxVisuPictureNotes(DocxTagSegment tagSeg, Map<String, Object> cfg) {
        this.tagSeg = tagSeg;
        showDescription = DocxTag.parseBoolean(tagSeg, cfg, TAG, SHOW_DESCRIPTION_TAG, false);
        showNumbers = DocxTag.parseBoolean(tagSeg, cfg, TAG, SHOW_NUMBER_TAG, false);
        // The filter entry is removed from cfg. When it is absent the field stays null, and both
        // picture note filters later get a null config.
        if (cfg.containsKey(FILTER_TAG)) {
            filter = new DocxFilter((Map<String, String>)cfg.remove(FILTER_TAG));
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

    public Iterator<PictureNote> getIncludedPictureNotes(DataContext dataContext) {
        // The include filter gets true as its last argument and the exclude filter gets false, as
        // in the track loop. A new specification is built on each call against the given data
        // context.
        @SuppressWarnings("unchecked")
        Specification<PictureNote> spec = new InclusionExclusionFilterSpecification<PictureNote>(
                new PictureNoteFilter(dataContext, filter == null ? null : filter.getInclude(), true),
                new PictureNoteFilter(dataContext, filter == null ? null : filter.getExclude(), false));
        return dataContext.getPictureNotesMatchingContext(tagSeg, spec);
    }
}
