/*
 * Holds the optional filter of an exclusion-areas tag and uses it to ask the data context for the
 * exclusion areas to draw. Unlike its sibling tags, its constructor takes no tag segment and reads
 * no display flags.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.report.template.reporting.DataContext;
import com.sellenia.sitesurvey.report.template.reporting.ExclusionAreaFilter;
import com.sellenia.sitesurvey.report.template.reporting.InclusionExclusionFilterSpecification;

import java.util.Iterator;
import java.util.Map;

public class DocxVisuExclusionAreas {

    public static final String TAG = "exclusion-areas";
    public static final String FILTER_TAG = "filter";

    private final DocxFilter filter;

    public DocxVisuExclusionAreas(Map<String, Object> properties) {
        if (properties.containsKey(FILTER_TAG)) {
            // This consumes the filter entry from the caller's map; a value that is not a map
            // causes ClassCastException.
            filter = new DocxFilter((Map<String, Object>) properties.remove(FILTER_TAG));
        } else {
            filter = null;
        }
    }

    public Iterator<ExclusionArea> getIncludedExclusionAreas(DataContext context) {
        // A new pair of ExclusionAreaFilter objects is built on each call, and both get null
        // criteria when the tag gave no filter.
        return context.getExclusionAreasMatchingContext(
                new InclusionExclusionFilterSpecification<ExclusionArea>(
                        new ExclusionAreaFilter(context, filter == null ? null : filter.getInclude(), true),
                        new ExclusionAreaFilter(context, filter == null ? null : filter.getExclude(), false)));
    }
    
}
