/*
 * Matches a survey bookmark on its frequency band selection when the filter map has a "band"
 * entry. Without that entry the result is matchByDefault: true for an include filter, so nothing
 * is dropped, and false for an exclude filter, so nothing is removed.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;

import java.util.Map;

public class SurveyBookmarkFilter implements Specification<SurveyBookmark> {
    
    private static final String FILTER_BAND = "band";
    
    private final FrequencyBandFilter bandFilter;
    private final boolean matchByDefault;

    public SurveyBookmarkFilter(DataContext dataContext, Map<String, String> filterTagValues, 
            boolean matchByDefault) {
        this.matchByDefault = matchByDefault;

        // A null map is treated like a map without the band key.
        String str = filterTagValues == null ? null : filterTagValues.get(FILTER_BAND);
        if (str != null) {
            this.bandFilter = new FrequencyBandFilter(str);
        }
        else {
            this.bandFilter = null;
        }
    }

    @Override
    public boolean matches(SurveyBookmark surveyBookmark) {
        boolean matching = false;
        if (this.bandFilter != null) {
            matching = true;
            if (!this.bandFilter.matches(surveyBookmark.getFrequencyBandSelection())) {
                return false;
            }
        }
        return matching ? true : this.matchByDefault;
    }
    
}
