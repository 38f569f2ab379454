/*
 * Holds the optional filter of an interferers tag and turns it into a match rule. The data context
 * applies that rule, together with the tag segment, to pick the interferers to show.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.DataContext;
import com.sellenia.sitesurvey.report.template.reporting.InterfererFilter;

import java.util.Iterator;
import java.util.Map;

public class DocxVisuInterferers {

    public static final String TAG = "interferers";
    public static final String FILTER_TAG = "filter";

    private final DocxTagSegment tagSeg;
    private final DocxFilter filter;

    public DocxVisuInterferers(DocxTagSegment tagSeg, Map<String, Object> properties) {
        this.tagSeg = tagSeg;
        if (properties.containsKey(FILTER_TAG)) {
            filter = new DocxFilter((Map<String, Object>) properties.remove(FILTER_TAG));
        } else {
            filter = null;
        }
    }

    /**
     * Both filters are built once per call and captured by the anonymous Specification, which the
     * data context then applies to each candidate.
     */
    public Iterator<Interferer> getIncludedInterferers(DataContext context) {
        final InterfererFilter includeFilter = new InterfererFilter(
                context, filter == null ? null : filter.getInclude(), true);
        final InterfererFilter excludeFilter = new InterfererFilter(
                context, filter == null ? null : filter.getExclude(), false);

        return context.getInterferersMatchingContext(
                tagSeg, new Specification<Interferer>() {

            @Override
            public boolean matches(Interferer interferer) {
                // Exclusion is checked first, so an interferer matched by both filters is
                // rejected; otherwise the include filter decides.
                if (excludeFilter.matches(interferer)) {
                    return false;
                }
                return includeFilter.matches(interferer);
            }
        });
    }
}
