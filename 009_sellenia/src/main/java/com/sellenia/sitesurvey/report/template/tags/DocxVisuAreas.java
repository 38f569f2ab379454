/*
 * Reads the options of an areas tag from its property map and later selects the user-defined areas
 * to draw. The constructor takes the filter entry out of the map. getIncludedAreas wraps the
 * filter's include and exclude parts in two AreaFilter objects, joins them in an
 * inclusion/exclusion specification, and hands that to the data context to do the matching.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.AreaFilter;
import com.sellenia.sitesurvey.report.template.reporting.DataContext;
import com.sellenia.sitesurvey.report.template.reporting.InclusionExclusionFilterSpecification;

import java.util.Iterator;
import java.util.Map;

public class DocxVisuAreas {

    public static final String TAG = "areas";
    public static final String SHOW_NAME_TAG = "show-name";
    public static final String FILTER_TAG = "filter";

    private final boolean showName;
    private final DocxFilter filter;

    public DocxVisuAreas(DocxTagSegment tagSeg, Map<String, Object> properties) {
        showName = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_NAME_TAG, false);
        if (properties.containsKey(FILTER_TAG)) {
            // remove takes the filter entry out of the caller's map, so later readers of that map
            // no longer see it; the unchecked cast throws ClassCastException if the value is not a
            // Map.
            filter = new DocxFilter((Map<String, Object>) properties.remove(FILTER_TAG));
        } else {
            filter = null;
        }
    }

    public boolean isShowName() {
        return showName;
    }

    public Iterator<UserDefinedArea> getIncludedAreas(DataContext context) {
        // A fresh pair of filters is built on each call; with no filter both get null criteria,
        // and true goes with the include side while false goes with the exclude side.
        return context.getAreasMatchingContext(
                new InclusionExclusionFilterSpecification<UserDefinedArea>(
                        new AreaFilter(context, filter == null ? null : filter.getInclude(), true),
                        new AreaFilter(context, filter == null ? null : filter.getExclude(), false)));
    }
}
