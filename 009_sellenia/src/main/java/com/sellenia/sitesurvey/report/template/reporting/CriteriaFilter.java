/*
 * One side of an include/exclude filter over requirement criteria, driven by the config's "band"
 * entry, which is matched against the criterion's frequency band name. When that entry is absent
 * or the config is null, the result is matchByDefault.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.wifi.FrequencyBand;

import java.util.Map;

class CriteriaFilter implements Specification<RequirementCriterion<?>> {
    private final boolean matchByDefault;
    private final StringFilter bandFilter;

    public CriteriaFilter(CriteriaReportLoop criteriaReportLoop, Map<String, String> config, boolean matchByDefault) {
        this.matchByDefault = matchByDefault;

        String filter = config == null ? null : config.get("band");
        bandFilter = filter == null ? null : new StringFilter(filter);
    }

    @Override
    public boolean matches(RequirementCriterion<?> candidate) {
        boolean hasFilter = false;

        if (bandFilter != null) {
            hasFilter = true;
            // Criteria whose band is UNKNOWN skip the name test and count as matching. A
            // configured band therefore keeps them on the include side and removes them on the
            // exclude side.
            if (!FrequencyBand.UNKNOWN.equals(candidate.getFrequencyBand())
                    && !bandFilter.matches(candidate.getFrequencyBand().getName())) {
                return false;
            }
        }

        return hasFilter ? true : matchByDefault;
    }
}
