/*
 * Specification over interferers for one include or exclude map. When the band key is present, the
 * interferer's band must pass a FrequencyBandFilter; otherwise matches returns matchByDefault.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.interferer.Interferer;

import java.util.Map;

public class InterfererFilter implements Specification<Interferer> {
    
    public static final String FILTER_BAND = "band";

    private final FrequencyBandFilter bandFilter; 
    private final boolean matchByDefault;
    
    public InterfererFilter(DataContext dataContext, Map<String, String> map, boolean matchByDefault) {
        this.matchByDefault = matchByDefault;
        String filter = map == null ? null : map.get(FILTER_BAND);
        if (filter != null) {
            // A value other than 2.4, 5 or 6 gives a FrequencyBandFilter that accepts every band,
            // so the key then matches every interferer.
            bandFilter = new FrequencyBandFilter(filter);
        } else {
            bandFilter = null;
        }
    }

    @Override
    public boolean matches(Interferer value) {
        boolean hasMatchingFilter = false;
        if (bandFilter != null) {
            hasMatchingFilter = true;
            if (!bandFilter.matches(value.getBand())) {
                return false;
            }
        } 
        if (hasMatchingFilter) {
            return true;
        }
        return matchByDefault;
    }

}
