/*
 * Combines an exclude filter and an include filter for interferers into one specification in which
 * exclusion takes precedence over inclusion.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.report.template.reporting.InterfererFilter;

class DocxVisuInterferersSpecification implements Specification<Interferer> {

    final InterfererFilter excludeFilter;
    final InterfererFilter includeFilter;
    final DocxVisuInterferers owner;
    
    DocxVisuInterferersSpecification(
            DocxVisuInterferers owner,
            InterfererFilter excludeFilter, 
            InterfererFilter includeFilter) {
        this.owner = owner;
        this.excludeFilter = excludeFilter;
        this.includeFilter = includeFilter;
    }

    /**
     * Rejects any interferer the exclude filter matches, and otherwise lets the include filter
     * decide. Both filters are called directly, so both must be non-null.
     */
    @Override
    public boolean matches(Interferer interferer) {
        if (excludeFilter.matches(interferer)) {
            return false;
        }
        return includeFilter.matches(interferer);
    }
}
