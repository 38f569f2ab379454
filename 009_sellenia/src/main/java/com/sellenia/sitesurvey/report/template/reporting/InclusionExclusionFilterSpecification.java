/*
 * Combines two specifications so a value passes only if the exclusion filter rejects it and the
 * inclusion filter accepts it. Exclusion is checked first, so a value both would match is dropped
 * without consulting the inclusion filter.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;

public class InclusionExclusionFilterSpecification<E> implements Specification<E> {

    private Specification<E> inclusionFilter;
    private Specification<E> exclusionFilter;

    public InclusionExclusionFilterSpecification(Specification<E> inclusionFilter, Specification<E> exclusionFilter) {
        this.inclusionFilter = inclusionFilter;
        this.exclusionFilter = exclusionFilter;
    }

    @Override
    public boolean matches(E value) {
        if (exclusionFilter.matches(value)) {
            return false;
        }
        return inclusionFilter.matches(value);
    }

}
