/*
 * Supplies requirement criteria for a criteria loop. getIterator builds include and exclude
 * CriteriaFilters from the DocxFilter and asks the DataContext for criteria in context that pass
 * both. Items keep the context's order, and each one becomes the context's current criterion.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Iterator;
import java.util.List;

public class CriteriaReportLoop extends ReportLoop<RequirementCriterion<?>> {
    public static final String TYPE = "criteria";
    public static final String TYPE_ALIAS = "requirements";

    private final DataContext dataContext;
    private final DocxFilter filter;

    public CriteriaReportLoop(DataContext dataContext, DocxFilter filter) {
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<RequirementCriterion<?>> getIterator() {
        // With no DocxFilter, or no band key, include defaults to true and exclude to false, so
        // every criterion from the context is kept.
        final CriteriaFilter includeFilter = new CriteriaFilter(this, filter == null ? null : filter.getInclude(), true);
        final CriteriaFilter excludeFilter = new CriteriaFilter(this, filter == null ? null : filter.getExclude(), false);

        return dataContext.getRequirementCriterionMatchingContext(new Specification<RequirementCriterion<?>>()
        {
            @Override
            public boolean matches(RequirementCriterion<?> candidate) {
                // The exclude side is tested first and overrides inclusion. A criterion that
                // matches both is dropped.
                if (excludeFilter.matches(candidate)) {
                    return false;
                }
                else {
                    return includeFilter.matches(candidate);
                }
            }
        });
    }

    /**
     * Criteria remain in the order that the DataContext iterator returns them.
     */
    @Override
    protected void sort(List<RequirementCriterion<?>> loopItems) {
        // nothing to do
    }

    @Override
    protected void updateContext(RequirementCriterion<?> item) {
        dataContext.setRequirementCriterion(item);
    }
}
