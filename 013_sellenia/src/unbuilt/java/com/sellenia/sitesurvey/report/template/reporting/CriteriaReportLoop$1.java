/*
 * Combines an exclude filter and an include filter for requirement criteria. A criterion that
 * matches the exclude filter is rejected even if the include filter would accept it. Otherwise the
 * include filter decides. Both filters must be non-null, since each is called without a check.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;

class CriteriaReportLoop$1 implements Specification<RequirementCriterion<?>> {

   final CriteriaReportLoop$CriteriaFilter excludeFilter;
   final CriteriaReportLoop$CriteriaFilter includeFilter;
   final CriteriaReportLoop loop;

   CriteriaReportLoop$1(CriteriaReportLoop loop, CriteriaReportLoop$CriteriaFilter excludeFilter, CriteriaReportLoop$CriteriaFilter includeFilter) {
      this.loop = loop;
      this.excludeFilter = excludeFilter;
      this.includeFilter = includeFilter;
   }

   @Override
   public boolean matches(RequirementCriterion<?> criterion) {
      if (this.excludeFilter.matches(criterion)) {
         return false;
      } else {
         return this.includeFilter.matches(criterion);
      }
   }
}
